/*
 * Row holder for an answer item. It finds the answer TextView once, at construction, so binding
 * only sets text on the cached view.
 */
package com.dornevia.falcon.features.faq.faqlist.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dornevia.falcon.R;

public class AnswerViewHolder extends RecyclerView.ViewHolder {

	private final View root;

	private final TextView answerText;

	public AnswerViewHolder(View itemView) {
		super(itemView);

		root = itemView;
		answerText = (TextView) itemView.findViewById(R.id.txt_answer);
	}

	public TextView getAnswerText() {
		return answerText;
	}


}
