/*
 * Fragment that inflates the FAQ layout and, each time that view is built, tracks a named
 * analytics event and writes a debug log line.
 */
package com.dornevia.falcon.features.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;
import com.dornevia.falcon.analytics.FalconEvent;
import com.dornevia.falcon.service.logging.Logger;

public class FaqFragment extends ScreenFragment {

	private static final String TAG = FaqFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs on every view creation, so a recreated view, such as one restored from the back
		// stack, records the event again.
		sendFaqTrackingEvent();

		return inflater.inflate(R.layout.fragment_faq, container, false);
	}

	private void sendFaqTrackingEvent() {
		FalconEvent.namedEvent("faq_shown").track();

		Logger.logDebug(TAG, "sendFaqTrackingEvent()");
	}
}
