/*
 * Horizontal program picker built on RecyclerView. setup installs a centering layout manager and a
 * ProgramSelectorAdapter, and the adapter reports clicks back through the SelectionListener
 * methods this view implements. The adapter is created in setup, so updateList,
 * setDirectionalFocusListener and setStartAnimation depend on setup having run first. When a
 * program is chosen, the selected listener hears of it first, then the list scrolls to that
 * program and the app-wide state is marked as adjusted.
 */
package com.dornevia.falcon.controls.programselector;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.dornevia.falcon.R;
import com.dornevia.falcon.DorneviaBeyondApp;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.home.programs.programlist.ProgramListAdapter;
import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.util.UiUtils;

import java.util.List;

/**
 * Program selector implementation.
 */
public class ProgramSelector extends RecyclerView implements ProgramSelectorAdapter.SelectionListener {
    private final static String TAG = ProgramSelector.class.getSimpleName();

    private ProgramSelectorAdapter adapter;
    private OnProgramSelectedListener selectedListener;
    private OnProgramListReadyListener listReadyListener;

    public ProgramSelector(Context context) {
        super(context);
    }

    public ProgramSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setup(Activity context, ConnectionState connectionState, ProgramListAdapter.ItemViewListener focusListener) {
        int screenWidth = UiUtils.getScreenWidth(context);
        int itemWidth = ((int) context.getResources().getDimension(R.dimen.program_selector_item_width));
        // The screen width is the container size, so each end is padded by half the screen minus
        // half an item. For a 1080 px screen and a 200 px item that is round(540 - 100) = 440 px,
        // which lets the first and last items reach the center.
        LinearLayoutManager layoutManager = new CenterItemLayoutManager(context, screenWidth, itemWidth);
        // 0 is LinearLayoutManager's horizontal orientation constant.
        layoutManager.setOrientation(0);
        layoutManager.setReverseLayout(false);

        setLayoutManager(layoutManager);
        setHasFixedSize(true);
        // The adapter has to exist before setDirectionalFocusListener below, which writes straight
        // into it.
        adapter = new ProgramSelectorAdapter(context, connectionState);
        adapter.setSelectionListener(this);
        adapter.notifyDataSetChanged();
        // The adapter never overrides getItemViewType, so 0 is its only view type. A pool size of
        // 0 keeps no detached holders for reuse at other positions.
        getRecycledViewPool().setMaxRecycledViews(0, 0);
        setAdapter(adapter);
        setDirectionalFocusListener(focusListener);
        // Only a listener registered before setup is called; one registered afterwards never gets
        // this callback.
        if (listReadyListener != null) {
            listReadyListener.onProgramListReady();
        }
    }

    /**
     * Update items in the adapter list and automatically update focus on the selected item
     *
     * @param items         - List of items
     * @param activeProgram - active program to be highlighted
     */
    public synchronized void updateList(List<ProgramSettings> items, ProgramSettings activeProgram) {
        // An empty list is ignored and the previous items stay. The animate flag is true only when
        // the active program is not primary, so for a primary active program the adapter replaces
        // its data without a refresh.
        if (items.size() != 0) {
            adapter.updateItems(items, activeProgram, !activeProgram.isPrimaryProgram());
        }
    }

    /**
     * Get the custom adapter
     *
     * @return - ProgramSelectorAdapter
     */
    @Override
    public ProgramSelectorAdapter getAdapter() {
        return adapter;
    }

    /**
     * The adapter calls this after it has already moved its selected index. The interface's
     * smoothScrollToPosition(int) is satisfied by RecyclerView's own inherited method.
     */
    @Override
    public void onProgramChosen(int programLevel) {
        if (selectedListener != null) {
            selectedListener.onProgramSelected(programLevel);
        }
        // indexOfProgram gives the first item with this level. The scroll goes through
        // CenterItemLayoutManager, whose scroller moves at a fixed speed per pixel.
        smoothScrollToPosition(adapter.indexOfProgram(programLevel));
        DorneviaBeyondApp.getInstance().getFalconState().setAdjustmentsMade(true);
    }

    public void setDirectionalFocusListener(ProgramListAdapter.ItemViewListener listener) {
        adapter.setFocusListener(listener);
    }

    public void setOnProgramListReadyListener(OnProgramListReadyListener listener) {
        this.listReadyListener = listener;
    }

    public void setOnProgramSelectedListener(OnProgramSelectedListener listener) {
        this.selectedListener = listener;
    }

    public void setStartAnimation(boolean isAnimate) {
        adapter.setStartAnimation(isAnimate);
    }

    /**
     * Receives the legacy level of the clicked program, not its list position.
     */
    public interface OnProgramSelectedListener {
        void onProgramSelected(int programLevel);
    }

    public interface OnProgramListReadyListener {
        void onProgramListReady();
    }
}
