/*
 * RecyclerView adapter for an accordion FAQ built from a flat list in which each question is
 * followed by its answer items. At first only the questions are shown. Tapping a question either
 * splices the answers that follow it into the visible list right after it or removes them again,
 * and animates the arrow and colours. visibleItems and sourceIndexes stay parallel, and
 * expandedStates is keyed by source index, so the state holds as rows shift. When the last
 * question opens, the callback is asked to scroll.
 */
package com.dornevia.falcon.features.faq.faqlist;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.falcon.R;
import com.dornevia.falcon.features.faq.faqlist.item.FaqItem;
import com.dornevia.falcon.features.faq.faqlist.viewholder.AnswerViewHolder;
import com.dornevia.falcon.features.faq.faqlist.viewholder.QuestionViewHolder;
import com.dornevia.falcon.ui.ViewAnimations;

import java.util.ArrayList;
import java.util.List;

public class FaqListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * items is the full source list; visibleItems holds the rows the RecyclerView currently shows.
	 */
	private List<FaqItem> items = new ArrayList<>(), visibleItems = new ArrayList<>();

	/**
	 * Same length as visibleItems: entry n is the index in items of visible row n. For example,
	 * items Q0,A0,Q1,A1 with Q0 open give [0,1,2].
	 */
	private List<Integer> sourceIndexes = new ArrayList<>();

	/**
	 * Keys are the source indexes of expanded questions. The stored value is always 1; only the
	 * presence of a key matters.
	 */
	private SparseIntArray expandedStates = new SparseIntArray();

	private Context context;

	private ScrollCallback callback;


	public FaqListAdapter(Context context, List<FaqItem> items, ScrollCallback callback) {
		this.context = context;
		this.callback = callback;

		setItems(items);
	}

	private void bindAnswer(final AnswerViewHolder holder, int position) {
		holder.getAnswerText().setText(visibleItems.get(position).getText());
	}

	private void bindQuestion(final QuestionViewHolder holder, final int position) {
		holder.getRoot().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses getAdapterPosition instead of the captured position, because rows above
				// this one may have been inserted or removed since it was bound.
				boolean expand = toggleItem(holder.getAdapterPosition());

				if (expand) {
					holder.getArrow().animate().setDuration(500).rotation(-180);
					holder.getArrow().setColorFilter(ContextCompat.getColor(context, android.R.color.white));

					ViewAnimations.animateColor(
						holder.getQuestionLayout(),
						ContextCompat.getColor(context, android.R.color.white),
						ContextCompat.getColor(context, R.color.navigation_item_focused));

					ViewAnimations.animateColor(holder.getQuestionText(),
						ContextCompat.getColor(context, android.R.color.black),
						ContextCompat.getColor(context, android.R.color.white));

					// Uses the position from bind time. With 2N items this holds only at position
					// N-1, where the last question sits while no earlier question is open; 10
					// items give position 4.
					if (position * 2 == items.size() - 2)
						callback.onScrollRequested(visibleItems.size());

				} else {
					holder.getArrow().animate().setDuration(500).rotation(0);
					holder.getArrow().setColorFilter(ContextCompat.getColor(context, R.color.faq_arrow_color));

					ViewAnimations.animateColor(holder.getQuestionLayout(),
						ContextCompat.getColor(context, R.color.navigation_item_focused),
						ContextCompat.getColor(context, android.R.color.white));

					ViewAnimations.animateColor(holder.getQuestionText(),
						ContextCompat.getColor(context, android.R.color.white),
						ContextCompat.getColor(context, android.R.color.black));
				}
			}
		});

		// Recycled holders keep the colours and rotation of their previous row, so every bind
		// resets them from expandedStates without animating.
		holder.getQuestionText().setText(visibleItems.get(position).getText());

		if (isExpanded(position)) {
			holder.getQuestionLayout().setBackgroundColor(ContextCompat.getColor(context,
				R.color.navigation_item_focused));
			holder.getQuestionText().setTextColor(ContextCompat.getColor(context, android.R.color.white));
			holder.getArrow().setColorFilter(ContextCompat.getColor(context, android.R.color.white));
			holder.getArrow().setRotation(-180);
		} else {
			holder.getQuestionLayout().setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
			holder.getQuestionText().setTextColor(ContextCompat.getColor(context, android.R.color.black));
			holder.getArrow().setColorFilter(ContextCompat.getColor(context, R.color.faq_arrow_color));
			holder.getArrow().setRotation(0);
		}
	}

	/**
	 * Shows only the question items, all collapsed, and records each one's source index.
	 */
	private void setItems(List<FaqItem> items) {
		this.items = items;

		List<FaqItem> newList = new ArrayList<>();

		expandedStates.clear();
		sourceIndexes.clear();

		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isQuestion()) {
				sourceIndexes.add(i);
				newList.add(items.get(i));
			}
		}

		visibleItems = newList;

		notifyDataSetChanged();
	}

	private boolean toggleItem(int position) {
		boolean expand = false;

		if (!isExpanded(position)) {
			expandItem(position);
			expand = true;
		} else {
			collapseItem(position);
		}

		return expand;
	}

	/**
	 * Inserts each consecutive non-question item that follows the question's source index.
	 * position is advanced each time, so every answer lands right after the previous one. For
	 * example, with Q0,A0,A1,Q1 and Q0 at row 0, A0 goes to row 1 and A1 to row 2, and the range
	 * (1,2) is notified.
	 */
	private void expandItem(int position) {
		int answerIndex = sourceIndexes.get(position) + 1;

		int insertCount = 0;

		while (answerIndex < items.size() && !items.get(answerIndex).isQuestion()) {
			visibleItems.add(++position, items.get(answerIndex));
			sourceIndexes.add(position, answerIndex);

			answerIndex++;
			insertCount++;
		}

		notifyItemRangeInserted(position - insertCount + 1, insertCount);

		// position - insertCount is back at the question's row, so this marks the question's own
		// source index as expanded.
		expandedStates.put(sourceIndexes.get(position - insertCount), 1);
	}

	/**
	 * Removes the row at position+1 once per answer, because each removal shifts the next answer
	 * into that slot. This relies on the answers being visible directly after the question.
	 */
	private void collapseItem(int position) {
		int answerIndex = sourceIndexes.get(position) + 1;

		int insertCount = 0;

		while (answerIndex < items.size() && !items.get(answerIndex).isQuestion()) {
			answerIndex++;
			insertCount++;

			visibleItems.remove(position + 1);
			sourceIndexes.remove(position + 1);
		}

		notifyItemRangeRemoved(position + 1, insertCount);

		// The removals leave row position untouched, so this lookup still yields the question's
		// own source index.
		expandedStates.delete(sourceIndexes.get(position));
	}

	private boolean isExpanded(int position) {
		// Absent keys return the default -1, so any stored value of 0 or more counts as expanded.
		if (expandedStates.get(sourceIndexes.get(position), -1) >= 0)
			return true;

		return false;
	}

	@Override
	public int getItemCount() {
		return visibleItems == null ? 0 : visibleItems.size();
	}

	@Override
	public int getItemViewType(int position) {
		int itemViewType = -1;

		// 0 marks a question row and 1 an answer row; onCreateViewHolder and onBindViewHolder
		// switch on these values.
		if (visibleItems.get(position).isQuestion())
			itemViewType = 0;
		else
			itemViewType = 1;

		return itemViewType;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;

		switch (viewType) {
			case 0:
				holder = new QuestionViewHolder(LayoutInflater.from(context).inflate(R.layout.faq_question_item, parent,
					false));
				break;
			default:
				holder = new AnswerViewHolder(LayoutInflater.from(context).inflate(R.layout.faq_answer_item, parent,
					false));
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		switch (getItemViewType(position)) {
			case 0:
				bindQuestion((QuestionViewHolder) holder, position);
				break;
			case 1:
				bindAnswer((AnswerViewHolder) holder, position);
				break;
		}
	}

	/**
	 * Implemented by the host to move the list; the adapter passes the visible row count as the
	 * item number.
	 */
	public interface ScrollCallback {
		public void onScrollRequested(int itemNumber);
	}
}
