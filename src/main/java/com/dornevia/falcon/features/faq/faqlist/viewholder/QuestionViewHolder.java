/*
 * Row holder for a question item. It caches the arrow, the coloured question layout and the text
 * view at construction, plus the root that receives the click listener. The adapter recolours and
 * rotates these views when the question expands or collapses.
 */
package com.dornevia.falcon.features.faq.faqlist.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornevia.falcon.R;

public class QuestionViewHolder extends RecyclerView.ViewHolder {

	private final View root;

	private final RelativeLayout questionLayout;

	private final TextView questionText;

	private final ImageView arrow;

	public QuestionViewHolder(View root) {
		super(root);

		this.root = root;
		// The casts require faq_question_item to define img_arrow as an ImageView and
		// layout_question as a RelativeLayout; any other view type there throws
		// ClassCastException.
		arrow = (ImageView) root.findViewById(R.id.img_arrow);
		questionLayout = (RelativeLayout) root.findViewById(R.id.layout_question);
		questionText = (TextView) root.findViewById(R.id.txt_question);
	}

	public RelativeLayout getQuestionLayout() {
		return questionLayout;
	}

	public TextView getQuestionText() {
		return questionText;
	}

	public View getRoot() {
		return root;
	}

	public ImageView getArrow() {
		return arrow;
	}
}
