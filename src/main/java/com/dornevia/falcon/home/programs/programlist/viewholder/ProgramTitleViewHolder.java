/*
 * Holds the title TextView of a header row, looked up once by id in the constructor so binding can
 * set its text without searching again.
 */
package com.dornevia.falcon.home.programs.programlist.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dornevia.falcon.R;

public class ProgramTitleViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;

    public ProgramTitleViewHolder(View itemView) {
        super(itemView);
        this.titleView = (TextView)itemView.findViewById(R.id.programItemTitle);
    }

    public TextView getTitleView() {
        return this.titleView;
    }
}
