/*
 * Runs an A/B rating screen over numbered iterations. Tapping A or B applies the matching
 * three-value setting from the RateSettings returned by getPersonalizationEvents().b() through
 * host.applyValues, and choosing B unlocks the slider and reset button. Continue builds a
 * RateSettings one iteration higher and passes it to the personalization events. iterationListener
 * turns the iteration count into the progress label and enables Done after iteration 1.
 * onStartScreen binds views and adds three listeners that onStopScreen removes; ParentFragment
 * calls both from its own onStart and onStop.
 */
package com.dornevia.falcon.interactivepersonalization.ui;

import android.a.g;
import android.a.h;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;
import com.dornevia.falcon.controls.ipslider.IpRateSlider;
import com.dornevia.falcon.interactivepersonalization.InteractivePersonalizationView;
import com.dornevia.falcon.interactivepersonalization.model.RateSettings;
import com.dornevia.falcon.service.Logging;
import com.dornevia.falcon.service.ProgramSettings;

import java.util.Arrays;

/**
 * A screen that compares two settings, A and B, across numbered iterations; the activity passed in
 * must implement InteractivePersonalizationView or the constructor's cast fails.
 */
public class RateFragment extends BaseScreen {
	private final String tag = getClass().getSimpleName();
	/**
	 * Which option shows as selected; starts true, and resetSlider puts it back to true.
	 */
	private boolean optionASelected = true;
	/**
	 * Set true only by selectOptionB and false by resetSlider; onStartScreen reads it to enable or
	 * disable the slider group.
	 */
	private boolean sliderEnabled = false;
	private InteractivePersonalizationView host;
	private LinearLayout optionA;
	private LinearLayout optionB;
	private SeekBar seekBar;
	private IpRateSlider rateSlider;
	private TextView resetButton;
	private Button continueButton;
	private TextView progressIndicator;
	private RelativeLayout sliderLayout;

	private ImageView closeImage;
	private TextView doneText;

	public RateFragment(BaseActivity activity, int layout, ScreenFragment fragment) {
		super(activity, layout, fragment);
		host = (InteractivePersonalizationView) activity;
	}

	/**
	 * Reads the observable's b() result as ProgramSettings and forwards the same observable and
	 * property to blurResultListener only when that result is non-null.
	 */
	private g.a forwardingListener = new g.a() {
		@Override
		public void a(g observable, int property) {
			ProgramSettings newValue = (ProgramSettings) ((h) observable).b();
			if (newValue != null) {
				blurResultListener.a(observable, property);
			}
		}
	};

	private g.a emptyListener = new g.a() {
		@Override
		public void a(g observable, int property) {
			//do nothing
		}
	};

	private g.a iterationListener = new g.a() {
		@Override
		public void a(g observable, int property) {
			// For example, iteration 7 shows ("7", "20") and iteration 21 shows ("21", "-"); Done
			// is disabled only at iteration 1.
			RateSettings newestValue = (RateSettings) ((h) observable).b();
			int however = newestValue.getIterations();
			if (however <= Integer.valueOf("20")) {
				setProgressIndicator2(Integer.toString(however), "20");
			} else if (however > Integer.valueOf("20")) {
				setProgressIndicator2(Integer.toString(however), "-");
			}

			if (however == 1) {
				doneText.setEnabled(false);
			} else {
				doneText.setEnabled(true);
			}
		}
	};

	/**
	 * Any id other than itemHolder_a applies the second setting.
	 */
	private void onOptionClicked(int id) {
		if (id == R.id.itemHolder_a) {
			int[] firstSetting = host.getPersonalizationEvents().b().getFirstSetting();
			Logging.Logger.logDebug(tag, "Option A clicked | firstSetting = " + Arrays.toString(firstSetting));
			host.applyValues(firstSetting);
		} else {
			int[] secondSetting = host.getPersonalizationEvents().b().getSecondSetting();
			Logging.Logger.logDebug(tag, "Option B clicked | secondSetting = " + Arrays.toString(secondSetting));
			host.applyValues(secondSetting);
		}
	}

	/**
	 * Recurses into nested groups so every descendant, not just the direct children, gets the same
	 * enabled state.
	 */
	private void setGroupEnabled(ViewGroup viewGroup, boolean isEnabled) {
		viewGroup.setEnabled(isEnabled);
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			child.setEnabled(isEnabled);
			if (child instanceof ViewGroup) {
				setGroupEnabled((ViewGroup) child, isEnabled);
			}
		}
	}

	/**
	 * The screen is set before the fragment is added, so ParentFragment.onStart finds it;
	 * commitAllowingStateLoss lets the commit go through even after the activity has saved its
	 * state.
	 */
	public static void show(BaseActivity activity, int layout, ScreenFragment fragment) {
		fragment.setScreen(new RateFragment(activity, layout, fragment));
		activity.getSupportFragmentManager().beginTransaction().add(R.id.placeholder, fragment, "vm_fragment").commitAllowingStateLoss();
	}

	/**
	 * rate and increment for next iteration
	 */
	private void rate2(Double rateValue) {
		// Only the iteration count is copied from the current settings, and the new object keeps
		// its default A and B arrays, so current iteration 3 produces a RateSettings at 4.
		RateSettings rateSettings = new RateSettings();
		rateSettings.setIterations(host.getPersonalizationEvents().b().getIterations());
		rateSettings.incrementIterations();
		rateSettings.setRate(rateValue);
		Logging.Logger.logDebug(tag, "rate() | rateValue = " + rateValue + "; iterations = " + rateSettings.getIterations());
		// The slider goes back to option A, progress 5 and a ("1", "20") label before the new
		// settings are handed on.
		resetSlider();
		host.getPersonalizationEvents().a(rateSettings);
	}

	private void setProgressIndicator2(String a, String b) {
		// progressIndicator stays null until onStartScreen binds it, so earlier calls do nothing;
		// the ip_indicator_pattern string receives both arguments in order.
		if (progressIndicator != null) {
			String indicator = String.format(progressIndicator.getContext().getString(R.string.ip_indicator_pattern), a, b);
			Logging.Logger.logDebug(tag, "setProgressIndicator() | indicator = " + indicator);
			progressIndicator.setText(indicator);
		}
	}

	private void selectOptionA() {
		optionASelected = true;
		updateOptionSelection();
	}

	/**
	 * The only path that enables the slider group and the reset button.
	 */
	private void selectOptionB() {
		optionASelected = false;
		sliderEnabled = true;
		updateOptionSelection();
		setGroupEnabled(sliderLayout, true);
		resetButton.setEnabled(true);

	}

	private void updateOptionSelection() {
		if (optionASelected) {
			optionA.setSelected(true);
			optionB.setSelected(false);
		} else {
			optionB.setSelected(true);
			optionA.setSelected(false);
		}

	}


	/**
	 * Logs the old count, then hands on a fresh RateSettings at iteration 1; reset stays disabled
	 * until option B is chosen again.
	 */
	private void restart() {
		int iterations = host.getPersonalizationEvents().b().getIterations();
		Logging.Logger.logDebug(tag, "Restart! iterations before restart = " + iterations);
		resetSlider();
		resetButton.setEnabled(false);
		host.getPersonalizationEvents().a(new RateSettings());
	}

	private void resetSlider() {
		// With Continue's scaling, progress 5 corresponds to a rate of 0.5.
		seekBar.setProgress(5);
		optionASelected = true;
		sliderEnabled = false;
		updateOptionSelection();
		setGroupEnabled(sliderLayout, false);
		setProgressIndicator2("1", "20");
	}

	@Override
	public void onStartScreen() {
		// These three registrations must match the removals in onStopScreen, which use the same
		// listener instances.
		host.getDeviceQueue().a(forwardingListener);
		host.getConnectionEvents().a(emptyListener);
		host.getPersonalizationEvents().a(iterationListener);
		host.getDeviceQueue().a();


		sliderLayout = (RelativeLayout) host.findViewById(R.id.rootSliderLayout);
		// Uses the stored flag, so a screen restarted after option B keeps its slider enabled.
		setGroupEnabled(sliderLayout, sliderEnabled);

		optionA = (LinearLayout) host.findViewById(R.id.itemHolder_a);
		optionA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectOptionA();
				onOptionClicked(R.id.itemHolder_a);
			}
		});
		optionB = (LinearLayout) host.findViewById(R.id.itemHolder_b);
		optionB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectOptionB();
				onOptionClicked(R.id.itemHolder_b);
			}
		});
		updateOptionSelection();

		seekBar = (SeekBar) host.findViewById(R.id.rateSettingSeekBar);
		rateSlider = (IpRateSlider) host.findViewById(R.id.rateBackground);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				rateSlider.setSliderGradient(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				//do nothing
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				//do nothing
			}
		});

		// The gradient is drawn for the current progress only if the seek bar starts enabled;
		// otherwise it waits for the first progress change.
		if (seekBar.isEnabled()) {
			rateSlider.setSliderGradient(seekBar.getProgress());
		}
		resetButton = (TextView) host.findViewById(R.id.btnReset);
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restart();
			}
		});

		continueButton = (Button) host.findViewById(R.id.btnContinue);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Progress is scaled by 0.1, so a progress of 5 is rated 0.5.
				rate2((seekBar.getProgress() * 0.1));
			}
		});

		closeImage = (ImageView) host.findViewById(R.id.ip_close_image_view);
		closeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFragmentClose2();
			}
		});

		doneText = (TextView) host.findViewById(R.id.ip_done_text_view);
		doneText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDone();
			}
		});

		progressIndicator = (TextView) host.findViewById(R.id.ip_progress_indicator_text_view);
		setProgressIndicator2("1", "20");
		// Called directly with property 0 so the label and Done state match the current iteration
		// at once; it must follow the doneText and progressIndicator lookups it relies on.
		iterationListener.a(host.getPersonalizationEvents(), 0);
	}

	@Override
	public void onStopScreen() {
		host.getDeviceQueue().b(forwardingListener);
		host.getConnectionEvents().b(emptyListener);
		host.getPersonalizationEvents().b(iterationListener);
	}

	/**
	 * Closing goes through the activity's back handling rather than removing the fragment
	 * directly.
	 */
	public void onFragmentClose2() {
		Logging.Logger.logDebug(tag, "onFragmentClose() ");
		((Activity) host).onBackPressed();
	}

	/**
	 * Ends the personalization; the setting last applied to the aids stays as its result.
	 */
	public void onDone() {
		Logging.Logger.logDebug(tag, "onInteractivePersonalizationDone() ");
		((Activity) host).finish();
	}
}
