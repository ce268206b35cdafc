/*
 * Caches the child views of a program row and exposes them through getters, so an adapter can bind
 * the row without repeated findViewById calls. Each view is looked up once by id in the
 * constructor. It has no binding logic or listeners of its own, and it reads the same layout ids
 * as ProgramItemViewHolder, so both holders can be used on the same row layout.
 */
package com.dornevia.falcon.home.programs.programlist.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornevia.falcon.R;
import com.dornevia.falcon.home.programs.programlist.SwipeLayout;

public class ProgramViewHolder extends RecyclerView.ViewHolder {
    private final View rootView;
    private final ImageView iconView;
    private final TextView nameView;
    private final ImageView checkmarkView;
    private final View itemHolderView;
    private final View actionButtonsView;
    private final RelativeLayout editActions;
    private final RelativeLayout deleteActions;
    private final SwipeLayout swipeLayout;
    private final View swipeView;

    /**
     * Each cast needs the layout to hold the expected widget type under that id; a mismatch throws
     * ClassCastException here, and a missing id leaves that field null.
     */
    public ProgramViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        this.iconView = (ImageView)rootView.findViewById(R.id.img_programIcon);
        this.nameView = (TextView)rootView.findViewById(R.id.txt_programName);
        this.checkmarkView = (ImageView)rootView.findViewById(R.id.img_checkmark);
        this.itemHolderView = rootView.findViewById(R.id.itemHolder);
        this.actionButtonsView = rootView.findViewById(R.id.itemActionButtons);
        this.editActions = (RelativeLayout)rootView.findViewById(R.id.swipe_edit);
        this.deleteActions = (RelativeLayout)rootView.findViewById(R.id.swipe_delete);
        this.swipeLayout = (SwipeLayout)rootView.findViewById(R.id.swipeLayout);
        this.swipeView = rootView.findViewById(R.id.viewSwipe);
    }

    public ImageView getCheckmarkView() {
        return this.checkmarkView;
    }

    public RelativeLayout getEditActions() {
        return editActions;
    }

    public RelativeLayout getDeleteActions() {
        return deleteActions;
    }

    public View getItemHolderView() {
        return itemHolderView;
    }

    public View getRootView() {
        return rootView;
    }

    public SwipeLayout getSwipeLayout() {
        return swipeLayout;
    }

    public View getSwipeView() {
        return swipeView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getNameView() {
        return nameView;
    }
}
