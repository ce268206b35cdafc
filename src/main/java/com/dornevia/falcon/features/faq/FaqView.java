/*
 * Screen controller for the FAQ list. show() binds a new FaqView to the fragment and swaps that
 * fragment into R.id.placeholder. onStartScreen later builds the question and answer items from
 * two string arrays and hands them to a FaqListAdapter on a slow-scrolling layout manager. The
 * view also acts as the adapter's scroll callback and forwards each requested position to the
 * RecyclerView.
 */
package com.dornevia.falcon.features.faq;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;
import com.dornevia.falcon.features.faq.faqlist.FaqListAdapter;
import com.dornevia.falcon.features.faq.faqlist.item.FaqItem;
import com.dornevia.falcon.features.faq.faqlist.manager.ScrollDurationLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FaqView extends BaseScreen implements FaqListAdapter.ScrollCallback {

	private Context context;
	private RecyclerView recyclerView;
	private FaqListAdapter adapter;

	public FaqView(BaseActivity host, int placeHolderId, ScreenFragment fragment) {
		super(host, placeHolderId, fragment);

		context = host.getBaseContext();
	}

	public static void show(BaseActivity host, int placeHolderId, ScreenFragment fragment) {
		fragment.setScreen(new FaqView(host, placeHolderId, fragment));

		host.getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, fragment, "vm_fragment").commit();
	}

	private List<FaqItem> createItems() {
		List<FaqItem> newList = null;

		List<String> questions = Arrays.asList(
			context.getResources().getStringArray(R.array.questions));

		List<String> answers = Arrays.asList(
			context.getResources().getStringArray(R.array.answers));

		newList = new ArrayList<FaqItem>();

		// Pairs questions[i] with answers[i], so 3 questions give Q0,A0,Q1,A1,Q2,A2. The answers
		// array needs at least as many entries as questions, or get(i) throws
		// IndexOutOfBoundsException.
		for (int i = 0; i < questions.size(); i++) {
			newList.add(new FaqItem(questions.get(i), true));
			newList.add(new FaqItem(answers.get(i), false));
		}

		return newList;
	}

	@Override
	public void onStartScreen() {
		showTitleFromResource(true, R.string.more_help_headline);

		// The lookup goes through the host activity, so the fragment's layout must already be in
		// the activity's view hierarchy, or findViewById yields null.
		recyclerView = (RecyclerView) hostActivity.findViewById(R.id.rec_faq);
		recyclerView.setLayoutManager(new ScrollDurationLinearLayoutManager(context));

		adapter = new FaqListAdapter(context, createItems(), this);

		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onStopScreen() {

	}

	@Override
	public void onScrollRequested(int itemIndex) {
		recyclerView.smoothScrollToPosition(itemIndex);
	}
}
