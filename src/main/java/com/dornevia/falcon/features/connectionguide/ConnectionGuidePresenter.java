/*
 * Opens the connection guide screen: start builds the presenter, links it to its fragment and adds
 * the fragment to the placeholder container. When the screen starts it shows its title and
 * re-blurs the host's background only if that background is not already blurred; stopping the
 * screen does nothing.
 */
package com.dornevia.falcon.features.connectionguide;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;
import com.dornevia.falcon.features.FeatureActivity;

public class ConnectionGuidePresenter extends BaseScreen {

	public ConnectionGuidePresenter(BaseActivity hostActivity, int titleBackResId, ScreenFragment fragment) {
		super(hostActivity, titleBackResId, fragment);
	}


	public static void start(BaseActivity hostActivity, int titleBackResId, ScreenFragment fragment) {

		ConnectionGuidePresenter screen = new ConnectionGuidePresenter(hostActivity, titleBackResId, fragment);
		fragment.setScreen(screen);

		hostActivity.getSupportFragmentManager().beginTransaction().add(R.id.placeholder, fragment, "vm_fragment").commitAllowingStateLoss();
	}

	@Override
	public void onStartScreen() {

		showTitleFromResource(true, R.string.more_help_connectionguide);

        // The host must be a FeatureActivity, or this cast throws.
        if(!((FeatureActivity)hostActivity).getBlurState().isBlurred()) {
            reblurBackground();
        }

	}

	@Override
	public void onStopScreen() {
	}
}
