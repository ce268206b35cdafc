/*
 * Serves feedback messages from the ArrayList passed to the constructor. It keeps that reference
 * and changes the same list: a() clears it, and a(message) appends, ignoring a null message or a
 * null list. getView reuses a recycled row or builds a new FeedbackMessageView, fills it with the
 * message at that position and sets the position as its index.
 */
package net.hockeyapp.android.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import net.hockeyapp.android.objects.FeedbackMessage;
import net.hockeyapp.android.views.FeedbackMessageView;

/**
 * Adapter that shows a list of feedback message views.
 */
public class a extends BaseAdapter {

    private Context a;
    private ArrayList<FeedbackMessage> b;

    public a(Context context, ArrayList<FeedbackMessage> messages) {
        this.a = context;
        this.b = messages;
    }

    public void a() {
        if (this.b != null) {
            this.b.clear();
        }
    }

    public void a(FeedbackMessage message) {
        if ((message != null) && (this.b != null)) {
            this.b.add(message);
        }
    }

    @Override
    public int getCount() {
        return b.size();
    }

    @Override
    public Object getItem(int position) {
        return b.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so an id follows the slot, not the message, after a clear or
        // add.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FeedbackMessage feedbackMessage = b.get(position);

        final FeedbackMessageView feedbackView;

        // Reuses recycled rows. The cast expects every convertView to be a FeedbackMessageView.
        if (convertView == null) {
            feedbackView = new FeedbackMessageView(this.a, null);
        } else {
            feedbackView = (FeedbackMessageView) convertView;
        }

        // For a null entry setFeedbackMessage is skipped, so a reused row keeps the content it
        // already had.
        if (feedbackMessage != null) {
            feedbackView.setFeedbackMessage(feedbackMessage);
        }

        feedbackView.setIndex(position);

        return feedbackView;
    }
}
