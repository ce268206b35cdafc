/*
 * Layout manager that replaces the default smooth scroll with its own LinearSmoothScroller, so
 * every smoothScrollToPosition call, including the FAQ adapter's scroll request, runs at the
 * slowed speed.
 */
package com.dornevia.falcon.features.faq.faqlist.manager;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * Linear layout manager whose smooth scrolling takes twelve times as long per pixel as the default.
 */
public class ScrollDurationLinearLayoutManager extends LinearLayoutManager {

	public ScrollDurationLinearLayoutManager(Context context) {
		super(context);
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
		LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

			@Override
			protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
				// The value is milliseconds per pixel, so a larger value gives a slower scroll.
				return super.calculateSpeedPerPixel(displayMetrics) * 12;
			}

			@Override
			public PointF computeScrollVectorForPosition(int targetPosition) {
				// Delegates to the manager so the scroller knows which direction leads to the
				// target, taking orientation and reverse layout into account.
				return ScrollDurationLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
			}
		};

		smoothScroller.setTargetPosition(position);
		startSmoothScroll(smoothScroller);
	}
}
