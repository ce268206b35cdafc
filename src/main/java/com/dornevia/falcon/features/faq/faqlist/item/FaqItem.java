/*
 * Holds one FAQ entry's text and whether it is a question or an answer; the adapter uses the flag
 * to choose rows and row types.
 */
package com.dornevia.falcon.features.faq.faqlist.item;

public class FaqItem {

	private String text;

	private boolean isQuestion;

	public FaqItem(String text, boolean isQuestion) {
		this.text = text;
		this.isQuestion = isQuestion;
	}

	public String getText() {
		return text;
	}

	public boolean isQuestion() {
		return isQuestion;
	}
}
