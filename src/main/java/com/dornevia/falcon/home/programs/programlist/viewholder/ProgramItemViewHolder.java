/*
 * Binds one scheduled program row of a swipeable list and turns its swipes and taps into changes
 * of list state. bindProgram draws the icon, name, checkmark and background from a
 * ProgramSettings, and bindSwipeHandlers sets the row open or closed and installs click and swipe
 * listeners. Those listeners share the ProgramListAdapter's items, open position, editing flag and
 * cached contentWidth, and they set the selected flag of ScheduledProgramEntry items. Several
 * paths end in notifyDataSetChanged, so rows are redrawn by rebinding from that shared state.
 */
package com.dornevia.falcon.home.programs.programlist.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornevia.falcon.R;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.focus.ProgramResources;
import com.dornevia.falcon.home.programs.programlist.ProgramListAdapter;
import com.dornevia.falcon.home.programs.programlist.SwipeLayout;
import com.dornevia.falcon.home.programs.programlist.SwipeListener;
import com.dornevia.falcon.home.programs.programlist.model.ScheduledProgramEntry;
import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.ui.FocusDrawables;
import com.dornevia.falcon.ui.ViewAnimations;

public class ProgramItemViewHolder extends RecyclerView.ViewHolder {
    private final View rootView;
    private final ImageView iconView;
    private final TextView nameView;
    private final ImageView checkmarkView;
    private final View itemHolderView;
    private final View actionButtonsView;
    private final RelativeLayout editActions;
    private final RelativeLayout deleteActions;
    private final View swipeView;
    private final SwipeLayout swipeLayout;

    public ProgramItemViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        iconView = (ImageView)rootView.findViewById(R.id.img_programIcon);
        nameView = (TextView)rootView.findViewById(R.id.txt_programName);
        checkmarkView = (ImageView)rootView.findViewById(R.id.img_checkmark);
        itemHolderView = rootView.findViewById(R.id.itemHolder);
        actionButtonsView = rootView.findViewById(R.id.itemActionButtons);
        editActions = (RelativeLayout)rootView.findViewById(R.id.swipe_edit);
        deleteActions = (RelativeLayout)rootView.findViewById(R.id.swipe_delete);
        swipeView = rootView.findViewById(R.id.viewSwipe);
        swipeLayout = (SwipeLayout)rootView.findViewById(R.id.swipeLayout);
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

    /**
     * The listeners below read the holder's adapter position, so they follow the row when the
     * list changes without rebinding. Rows in editing mode or already selected are shown swiped
     * open.
     */
    public void bindSwipeHandlers(final Context context, final ProgramListAdapter.ItemViewListener itemViewCallback,
                                  final ProgramListAdapter.ProgramActionListener actionsCallback,
                                  final ProgramListAdapter adapter,
                                  final int position,
                                  final ProgramSettings program,
                                  final boolean editing,
                                  final ScheduledProgramEntry item) {
        // Swipe handling
        if (editing || item.isSelected())  {
            this.checkmarkView.setVisibility(View.GONE);

            // The edit actions' width is cached on the adapter once it is non-zero and shared by
            // all rows; before layout getWidth returns 0, so the value stays 0 and is read again
            // on the next bind.
            if (adapter.contentWidth == 0) {
                adapter.contentWidth = getEditActions().getWidth();
            }
            // The layout is opened by minus the cached width, which is 0 while that width is still
            // unknown.
            getSwipeLayout().open(-adapter.contentWidth);
            FocusDrawables.animateX(getItemHolderView(), ProgramListAdapter.swipeLimit);
        } else {
            // A closed row shows the checkmark only for a non-null primary program.
            if (program != null && program.isPrimaryProgram()) {
                checkmarkView.setVisibility(View.VISIBLE);
            } else {
                checkmarkView.setVisibility(View.GONE);
            }
            getSwipeLayout().close();
            FocusDrawables.animateX(getItemHolderView(), 0);
        }
        // Clicks use the position captured at bind time; the entry there must be a
        // ScheduledProgramEntry, since it is cast without a check.
        getEditActions().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // User wants to edit this program
                if (position != -1) {
                    ((ScheduledProgramEntry) adapter.getItems().get(position)).setSelected(false);
                    adapter.setOpenPosition(-1);
                }
                // The callback gets fresh default settings, not this row's program, with the flag
                // true.
                actionsCallback.onProgramOpened(ProgramSettings.createDefault(), true);
            }
        });

        // There are four paths: in editing mode, position -1 leaves editing mode; a real position,
        // editing or not, deselects that entry and clears the open row; any other case hands the
        // icon to the item callback and fades it to invisible.
        getSwipeView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss the swipe view
                if (editing) {
                    if (position == -1) {
                        // Stop editing the list
                        adapter.setEditing(false);
                        // The full refresh rebinds every row with editing off, so unselected rows
                        // close.
                        adapter.notifyDataSetChanged();
                        actionsCallback.onEditingDismissed();
                    } else {
                        // The instanceof check lets this tap clear the open row even when the item
                        // is another kind of ProgramEntry; only the deselect step is skipped then.
                        if (adapter.getItems().get(position) instanceof ScheduledProgramEntry) {
                            ((ScheduledProgramEntry) adapter.getItems().get(position)).setSelected(false);
                        }
                        adapter.setOpenPosition(-1);
                        actionsCallback.onSwipeTargetChanged(-1);
                        adapter.notifyDataSetChanged();
                    }
                } else if (position != -1) {
                    if (adapter.getItems().get(position) instanceof ScheduledProgramEntry) {
                        ((ScheduledProgramEntry) adapter.getItems().get(position)).setSelected(false);
                    }
                    adapter.setOpenPosition(-1);
                    actionsCallback.onSwipeTargetChanged(-1);
                    adapter.notifyDataSetChanged();
                } else {
                    // Hand the icon view to the item callback
                    itemViewCallback.onItemViewsReady(iconView, null);

                    // Hide the icon
                    ViewAnimations.fade(iconView, 250, View.INVISIBLE);
                }

                // Whichever path ran, the checkmark then comes back with a fade-in for a primary
                // program and is hidden otherwise.
                if (program != null && program.isPrimaryProgram()) {
                    ProgramItemViewHolder.this.checkmarkView.setVisibility(View.VISIBLE);
                    FocusDrawables.fadeIn(ProgramItemViewHolder.this.checkmarkView);
                } else {
                    ProgramItemViewHolder.this.checkmarkView.setVisibility(View.GONE);
                }
            }
        });

        getSwipeLayout().setOnSwipeListener(new SwipeListener() {
            @Override
            public void onSwipeStart(SwipeLayout layout, boolean up) {
            }

            @Override
            public void onSwipeOffset(int diff) {
                // Drags are clamped. A diff at or above swipeLimit moves the holder by diff, and
                // anything lower is pinned to swipeLimit; for example, diff = swipeLimit - 30
                // gives exactly swipeLimit.
                if (diff >= ProgramListAdapter.swipeLimit) {
                    getItemHolderView().setTranslationX(diff);
                } else {
                    getItemHolderView().setTranslationX(ProgramListAdapter.swipeLimit);
                }

                // The checkmark fades as the holder moves: alpha is 1 - x / swipeLimit, so x = 0
                // gives 1, x = swipeLimit gives 0 and halfway gives 0.5. Here x is getX, the left
                // edge plus the translation.
                if (program.isPrimaryProgram()) {
                    getCheckmarkView().setAlpha(1f - (getItemHolderView().getX() / ProgramListAdapter.swipeLimit));
                }
            }

            @Override
            public void onSwipeClosed() {
                // This only clears the selection when this row is the one open.
                if (adapter.getOpenPosition() == getAdapterPosition()) {
                    ((ScheduledProgramEntry) adapter.getItems().get(adapter.getOpenPosition())).setSelected(false);
                    // The entry is deselected before the open position is reset, because the
                    // lookup uses that position; the entry must be a ScheduledProgramEntry.
                    adapter.setOpenPosition(-1);
                    actionsCallback.onSwipeTargetChanged(-1);
                    adapter.notifyDataSetChanged();
                }

                // Closing any row in editing mode also ends editing mode.
                if (editing) {
                    adapter.setEditing(false);
                    adapter.setOpenPosition(-1);
                    actionsCallback.onSwipeTargetChanged(-1);
                    // The refresh is posted to the layout's queue, so it runs after this close
                    // callback returns rather than during it.
                    getSwipeLayout().post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onSwipeOpened(SwipeLayout view, boolean startOpen) {
                // getAdapterPosition gives the row's current place, which can differ from the
                // position captured at bind time once items move; RecyclerView returns -1 when the
                // row has no position.
                int newOpenPosition = getAdapterPosition();

                // Deselect the previously opened item, if any
                if (adapter.getOpenPosition() != -1) {
                    ((ScheduledProgramEntry) adapter.getItems().get(adapter.getOpenPosition())).setSelected(false);
                }

                // The old entry is deselected before this line, while getOpenPosition still points
                // at it, so only the new entry gets selected through this path.
                adapter.setOpenPosition(newOpenPosition);

                ((ScheduledProgramEntry) adapter.getItems().get(adapter.getOpenPosition())).setSelected(true);

                // The callback gets the entry's sequence, copied from getLegacyLevel, not its list
                // position.
                actionsCallback.onSwipeTargetChanged(((ScheduledProgramEntry) adapter.getItems().get(adapter.getOpenPosition())).getSequence());

                // Rebinding keeps the selected row open and, unless editing is on, closes the
                // previous one, which is now unselected.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Strength and rate pick a ProgramResources.Program category, which is used only for a primary
     * program; program must be non-null.
     */
    public void bindProgram(Context context, ProgramSettings program, int position, ConnectionState connectionState, ProgramListAdapter.ItemViewListener itemViewCallback) {
        ProgramResources.Program currentProgram = ProgramResources.Program.fromCategory(program.getStrength(), program.getRate());
        getItemHolderView().setTag(position);
        // Every row gets the same root id and the same name string, whatever the program.
        getRootView().setId(R.id.program_directional_focus);
        getNameView().setText(R.string.freefocus);

        // Primary programs in FrontFocus, ReverseFocus, LeftFocus or RightFocus get the selected
        // drawable and background. Other primary programs get the directional drawable on a
        // transparent background, and non-primary programs get the same without a checkmark.
        if (program.isPrimaryProgram()) {
            switch (currentProgram) {
                case FrontFocus:
                case ReverseFocus:
                case LeftFocus:
                case RightFocus:
                    // Direction based programs get the selected drawable and a highlighted background
                    iconView.setImageDrawable(FocusDrawables.getSelectedDrawable(context, program, connectionState));
                    checkmarkView.setVisibility(View.VISIBLE);
                    itemHolderView.setBackground(context.getResources().getDrawable(R.color.program_list_item_selected, null));
                    break;
                default:
                    iconView.setImageDrawable(FocusDrawables.getDirectionalFocusDrawable(context, program, connectionState));
                    checkmarkView.setVisibility(View.VISIBLE);
                    itemHolderView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent, null));
                    break;
            }
        } else {
            iconView.setImageDrawable(FocusDrawables.getDirectionalFocusDrawable(context, program, connectionState));
            checkmarkView.setVisibility(View.GONE);
            itemHolderView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent, null));
        }
        // Delete actions are hidden on every bind, so a recycled holder never shows them.
        getDeleteActions().setVisibility(View.GONE);
    }

    public TextView getNameView() {
        return nameView;
    }

    public ImageView getCheckmarkView() {
        return checkmarkView;
    }
}
