/*
 * Feeds the program selector. It keeps a list of ProgramSettings plus the active program, a
 * selected index and a highlighted (scaled-up) program. updateItems replaces the list and selected
 * index. bindItem draws each cell as active or inactive and attaches its click handler. A click on
 * the free-focus entry (legacy level -100) or on a primary program hands the cell's views to the
 * focus listener and fades the icon. A click on any other program moves the selection, reports it
 * through SelectionListener and, if the previously selected entry was primary, rewrites the list
 * after a delay. filterPrograms is a separate helper that builds a display list from GeoFence
 * flags.
 */
package com.dornevia.falcon.controls.programselector;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornevia.falcon.R;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.focus.ProgramResources;
import com.dornevia.falcon.home.programs.programlist.ProgramListAdapter;
import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.location.model.GeoFence;
import com.dornevia.falcon.ui.FocusDrawables;
import com.dornevia.falcon.ui.ViewAnimations;

import java.util.ArrayList;
import java.util.List;

public class ProgramSelectorAdapter extends RecyclerView.Adapter<ProgramSelectorAdapter.ProgramSelectorViewHolder> {
    /**
     * Receives the icon and title views of a clicked free-focus or primary cell. It must be set
     * before such a click happens.
     */
    ProgramListAdapter.ItemViewListener focusListener;
    private final Context context;
    /**
     * Program currently drawn scaled up. The first bind of the active item fills it, and bindItem
     * moves it to items[selectedIndex] once it scales the old one down.
     */
    private ProgramSettings highlightedProgram;
    private ProgramSettings activeProgram;
    private ConnectionState iconTheme;
    private SelectionListener selectionListener;
    /**
     * Index into items of the selected entry. Clicks, updateItems and the delayed removal all keep
     * it in step with the list.
     */
    private int selectedIndex = 0;
    private List<ProgramSettings> items;
    /**
     * While false, the next bind of the active item applies the 1.5 scale directly and then sets
     * this to true. Later binds animate the scale instead.
     */
    private boolean startAnimation = false;
    /**
     * Views of the last clicked free-focus or primary cell. A click on any other program clears
     * them.
     */
    private TextView selectedTitle;
    private ImageView selectedIcon;

    public ProgramSelectorAdapter(Context context, ConnectionState iconTheme) {
        this.context = context;
        items = new ArrayList<ProgramSettings>();
        this.iconTheme = iconTheme;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ProgramSelectorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Filters the programs that need to be shown in the menu
     *
     * @return List of programs to show
     */
    public List<ProgramSettings> filterPrograms(List<ProgramSettings> items, ProgramSettings activeProgram) {
        List<ProgramSettings> filteredItems = new ArrayList<ProgramSettings>();
        ProgramSettings p;
        boolean foundPrimary = false;
        for (int i = 0; i < items.size(); i++) {
            p = items.get(i);
            // When the active program is primary, it takes the place of any primary or level -100
            // entry, so the active settings are what get listed.
            if ((p.isPrimaryProgram() || p.getLegacyLevel() == -100) && activeProgram.isPrimaryProgram()) {
                p = activeProgram;
            }
            // secondary programs are only listed while the active program is a secondary one
            if (!activeProgram.isSecondaryProgram() && p.isSecondaryProgram()) {
                continue;
            }

            // Entries whose GeoFence is flagged are always kept. Unflagged ones are kept only if
            // they share the active program's legacy level. For example, with active level 2,
            // unflagged entries at levels 2 and 4 leave only the level 2 one.
            if (GeoFence.load(p).isFlagged()) {
                if (p.isPrimaryProgram() || p.getLegacyLevel() == -100) {
                    // foundPrimary records that a primary or free-focus entry made it into the
                    // output. The two fallbacks below depend on it.
                    foundPrimary = true;
                }
                filteredItems.add(p);
            } else {
                if (activeProgram.getLegacyLevel() == p.getLegacyLevel()) {
                    if (p.isPrimaryProgram() || p.getLegacyLevel() == -100) {
                        foundPrimary = true;
                    }
                    filteredItems.add(p);
                }
            }
        }
        ProgramSettings freeFocus = ProgramSettings.createDefault();

        GeoFence geofence = GeoFence.load(freeFocus);
        // If no primary entry survived, a default program is appended, but only when its own
        // GeoFence is flagged and the active program is not primary.
        if (!foundPrimary && geofence.isFlagged() && !activeProgram.isPrimaryProgram()) {
            filteredItems.add(freeFocus);
        }

        // A primary active program is always represented, even when no item in the input matched
        // it.
        if (activeProgram != null && activeProgram.isPrimaryProgram() && !foundPrimary) {
            filteredItems.add(activeProgram);
        }
        return filteredItems;
    }

    @Override
    public void onBindViewHolder(ProgramSelectorViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Set selection listener for the adapter items
     *
     * @param listener - Listener callback
     */
    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Binds the program at the given position to the view holder.
     *
     * @param holder   - View holder to fill
     * @param position - Position of the program in the list
     */
    public void bindItem(final ProgramSelectorViewHolder holder, final int position) {
        // Level -100 marks the free-focus entry. It gets fixed ids and the free-focus title
        // instead of resources looked up from the program.
        final ProgramSettings program = items.get(position);
        boolean isFreeFocus;
        if (program.getLegacyLevel() == -100) {
            isFreeFocus = true;
        } else {
            isFreeFocus = false;
        }

        if (isFreeFocus) {
            holder.getItemView().setId(-100);
            holder.getIconView().setTag(-100, -100);
            holder.getTitleView().setText(R.string.freefocus);
        } else {
            final int color = ProgramResources.getIconRes(program);
            holder.getItemView().setId(ProgramResources.getImageRes(program));
            holder.getIconView().setTag(color, color);
            holder.getTitleView().setText(ProgramResources.getProgramDescription(context, program));
        }
        // If the current program is the active program then make focus on that
        if (program.getLegacyLevel() == activeProgram.getLegacyLevel()) {
            // Set the selected program to highlighted program
            if (highlightedProgram == null) {
                highlightedProgram = program;
            }

            // Show the selected drawable
            if (isFreeFocus) {
                final Drawable selectedDrawable = FocusDrawables.getSelectedDrawable(context, null, iconTheme);
                holder.getIconView().setImageDrawable(selectedDrawable);
            } else {
                final Drawable selectedDrawable = FocusDrawables.getProgramDrawable(context, program, iconTheme);
                holder.getIconView().setImageDrawable(selectedDrawable);
            }

            // On the first bind show the item scaled up directly, afterwards animate it.
            if (startAnimation) {
                // Animation
                FocusDrawables.animateScaleUp(holder.getItemHolder());
            } else {
                holder.getItemHolder().setScaleX(1.5f);
                holder.getItemHolder().setScaleY(1.5f);
                startAnimation = true;
            }
            // Set text color
            holder.getTitleView().setTextColor(context.getResources().getColor(R.color.selector_connection_screen_pressed, null));
        } else {
            if (isFreeFocus) {
                final Drawable selectedDrawable = FocusDrawables.getDirectionalFocusDrawable(context, null, iconTheme);
                holder.getIconView().setImageDrawable(selectedDrawable);
            } else {
                final Drawable selectedDrawable = FocusDrawables.getUnselectedDrawable(context, program, iconTheme);
                holder.getIconView().setImageDrawable(selectedDrawable);
            }


            // The cell that was highlighted but is no longer active shrinks back. The highlight
            // then moves to items[selectedIndex], which the click handler already moved to the new
            // choice.
            if (highlightedProgram != null && program.getLegacyLevel() == highlightedProgram.getLegacyLevel()) {
                FocusDrawables.animateScaleDown(holder.getItemHolder());
                highlightedProgram = items.get(selectedIndex);
            }

            holder.getTitleView().setTextColor(context.getResources().getColor(R.color.selector_connection_screen_text_color, null));
        }

        // The handler captures the position from bind time. Every path that changes the list calls
        // notifyDataSetChanged, which rebinds the cells, so each handler gets its current position
        // again.
        holder.getIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Free-focus and primary cells do not change the program here. They scroll to the
                // cell, pass its views to the focus listener and fade the icon out over 250 ms.
                if (items.get(position).getLegacyLevel() == -100 || items.get(position).isPrimaryProgram()) {
                    selectedIcon = holder.getIconView();
                    selectedTitle = holder.getTitleView();
                    selectedTitle.setVisibility(View.INVISIBLE);
                    selectionListener.smoothScrollToPosition(position);
                    focusListener.onItemViewsReady(holder.getIconView(), holder.getTitleView());
                    ViewAnimations.fade(holder.getIconView(), 250, View.INVISIBLE);
                } else {
                    selectedIcon = null;
                    selectedTitle = null;
                    // if the selection listener is not set or the program is same then don't do anything
                    if (selectionListener != null && items.get(position).getLegacyLevel() != activeProgram.getLegacyLevel()) {

                        // The previous selection is captured before selectedIndex moves to the
                        // clicked position.
                        final int index = selectedIndex;
                        // A primary entry that loses the selection is rewritten 400 ms later. If
                        // the default program's GeoFence is not flagged, the entry is removed;
                        // otherwise it turns into the free-focus entry (level -100). For example,
                        // with items [P, A, B], selectedIndex 0 and a click on B, selectedIndex
                        // becomes 2. If P is then removed, the list is [A, B] and selectedIndex
                        // drops to 1, still on B.
                        if (items.get(index).isPrimaryProgram()) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    final GeoFence geofence = GeoFence.load(ProgramSettings.createDefault());

                                    // The list may have shrunk or been replaced during the delay,
                                    // so the captured index is checked again.
                                    if (index < items.size()) {
                                        if (!geofence.isFlagged()) {
                                            items.remove(index);
                                            if (selectedIndex > index) {
                                                selectedIndex--;
                                            }
                                        } else {
                                            items.get(index).setLegacyLevel(-100);
                                        }
                                        // Resetting startAnimation makes the rebound active cell
                                        // appear scaled at once instead of animating.
                                        startAnimation = false;
                                        notifyDataSetChanged();
                                    }

                                }
                            }, 400);

                        }
                        // selectedIndex moves before the listener runs, so the rebind triggered
                        // below scales the old highlight down and moves the highlight to the new
                        // choice.
                        selectedIndex = position;
                        selectionListener.onProgramChosen(program.getLegacyLevel());
                        notifyDataSetChanged();
                    }
                }
            }
        });
    }


    public void setIconTheme(ConnectionState iconTheme) {
        this.iconTheme = iconTheme;
    }

    public void setFocusListener(ProgramListAdapter.ItemViewListener focusListener) {
        this.focusListener = focusListener;
    }

    /**
     * Replaces the items shown by the adapter
     *
     * @param items         - New list of items
     * @param activeProgram - Active program
     * @param animate       - Whether to refresh the views
     */
    public synchronized void updateItems(List<ProgramSettings> items, ProgramSettings activeProgram, boolean animate) {
        this.activeProgram = activeProgram;
        // The loop does not stop at a match, so the last item with the active level wins. If none
        // matches, the index stays at 0.
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getLegacyLevel() == this.activeProgram.getLegacyLevel()) {
                index = i;
            }
        }

        // if the active program is a secondary program, show only the active program
        if (activeProgram.isSecondaryProgram()) {
            // A secondary active program replaces the list with a single-item list, ignores the
            // input and always refreshes.
            this.items = new ArrayList<ProgramSettings>();
            this.items.add(activeProgram);
            selectedIndex = 0;
            notifyDataSetChanged();
            return;
        } else if (highlightedProgram != null && this.items.size() != 0) {
            // do not update the list if the selected and highlighted programs are the active program and the item count is unchanged
            if (this.items.get(selectedIndex).getLegacyLevel() == activeProgram.getLegacyLevel() &&
                    activeProgram.getLegacyLevel() == highlightedProgram.getLegacyLevel() &&
                    this.items.size() == items.size()) {
                return;
            }
        }
        // The caller's list object is kept as is. The delayed removal in the click handler can
        // later remove entries from it.
        this.items = items;
        selectedIndex = index;
        // When animate is false, items and selectedIndex change but the views are not refreshed
        // until some later notify.
        if (animate) {
            notifyDataSetChanged();
        }
    }


    public void setStartAnimation(boolean startAnimation) {
        this.startAnimation = startAnimation;
    }


    /**
     * Create the view holder
     *
     * @param parent   - View holder container
     * @return Instance {@link ProgramSelectorViewHolder} view holder
     */
    public ProgramSelectorViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.program_selector_item, parent, false);
        return new ProgramSelectorViewHolder(v);
    }

    /**
     * Finds the index of a program based on it's legacy level
     *
     * @param level - Legacy level
     * @return Index of the element in the list
     */
    public int indexOfProgram(int level) {
        // Returns the first position with this legacy level, or -1 when no item has it.
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getLegacyLevel() == level) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * ProgramSelector implements this. Cells call smoothScrollToPosition with an adapter position
     * and onProgramChosen with a legacy level.
     */
    public interface SelectionListener {
        void onProgramChosen(int programLevel);

        void smoothScrollToPosition(int position);
    }

    /**
     * View holder to display the program cell.
     */
    public static class ProgramSelectorViewHolder extends RecyclerView.ViewHolder {
        View itemView, itemHolder;
        TextView titleView;
        ImageView iconView;

        /**
         * The child views are looked up once per inflated cell and reused on every bind.
         */
        public ProgramSelectorViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.imageButton_programIcon);
            titleView = (TextView) itemView.findViewById(R.id.textView_programTitle);
            itemHolder = itemView.findViewById(R.id.itemHolder);
        }

        public View getItemHolder() {
            return itemHolder;
        }

        public View getItemView() {
            return itemView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public ImageView getIconView() {
            return iconView;
        }
    }
}
