/*
 * Dispatcher that FalconEvent.track() hands LIVE events to, adding only a name constant.
 */
package com.dornevia.falcon.analytics;

import com.dornevia.report.impl.ListenerDispatcher;

public class FalconEventTags extends ListenerDispatcher {
	public static final String TAG12 = FalconEventTags.class.getSimpleName();
}
