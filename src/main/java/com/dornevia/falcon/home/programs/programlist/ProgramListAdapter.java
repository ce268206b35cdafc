/*
 * Turns a list of program settings into RecyclerView rows and binds them: section titles,
 * swipeable program rows and one special-program row. The shared session decides the layout: a
 * secondary session gives a title plus that one program, and otherwise buildProgramList groups the
 * programs and appends the special section. Swipe and edit state lives in openPosition, editing
 * and swipedPosition, which the bound click and swipe listeners read and change, then tell the
 * ProgramActionListener. A delete tap records swipedPosition, and removeSwipedItem later removes
 * that row and, when the my-programs section becomes empty, its title too.
 */
package com.dornevia.falcon.home.programs.programlist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornevia.falcon.R;
import com.dornevia.falcon.controls.dialogs.directionalfocus.DirectionalFocusLeafs;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.focus.ProgramResources;
import com.dornevia.falcon.home.programs.programlist.model.LabelledProgramEntry;
import com.dornevia.falcon.home.programs.programlist.model.ProgramEntry;
import com.dornevia.falcon.home.programs.programlist.model.ScheduledProgramEntry;
import com.dornevia.falcon.home.programs.programlist.viewholder.ProgramItemViewHolder;
import com.dornevia.falcon.home.programs.programlist.viewholder.ProgramTitleViewHolder;
import com.dornevia.falcon.home.programs.programlist.viewholder.ProgramViewHolder;
import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.ui.BackgroundManager;
import com.dornevia.falcon.ui.FocusDrawables;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that handles the creation of different programs list items view holders - each one containing either a list title,
 * a standard program or a special program - and the transfer of content to the corresponding program item view holders.
 */
public class ProgramListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Furthest left a program row's content is translated: swipe offsets below it are clamped to
     * it, and rows shown open are animated to it; being static, it is shared by every adapter
     * instance.
     */
    public static int swipeLimit = -120;
    private final Context context;
    private final ProgramActionListener callback;
    private final ItemViewListener listener;
    private List<ProgramSettings> programs;
    private List<ProgramEntry> items;
    private ProgramSettings currentProgram;
    private ConnectionState themeConfig;
    /**
     * Index in items of the "my programs" title row; set only by buildProgramList when it meets
     * the first my-program, and read by hasMyPrograms and removeSwipedItem.
     */
    private int myProgramsPosition;
    private boolean editing = false;
    /**
     * Adapter position of the row currently swiped open, or -1 when none is; the entry at this
     * index is the one marked selected.
     */
    private int openPosition = -1;
    private int selectedPosition = 0;
    /**
     * Position of the row whose delete action was tapped, kept until removeSwipedItem consumes it
     * and resets it to -1.
     */
    private int swipedPosition = -1;
    /**
     * Widths used to open a row by the right amount; 0 means not yet measured, so they are
     * measured once, on the first bind of an open or editing row, and then reused.
     */
    public int contentWidth = 0;
    public int actionWidth = 0;

    public ProgramListAdapter(Context context, List<ProgramSettings> programSettings,
                              ProgramSettings currentProgram, ProgramActionListener callback, ItemViewListener listener){
        super();

        this.context = context;
        this.programs = programSettings;
        this.currentProgram = currentProgram;
        this.listener = listener;

        // A secondary session shows only its own program, so the list is title at 0 and program at
        // 1, which is why position 1 is selected.
        final ProgramSettings programSettings1 = BackgroundManager.getInstance().getSession();

        if(programSettings1.isSecondaryProgram()){
            buildSpecialItems(programSettings1);
            setSelectedPosition(1);

        }else{
            int listFocusedPosition = buildProgramList();

            setSelectedPosition(listFocusedPosition);
        }

        this.callback = callback;

        // Ids are the row indexes themselves, because getItemId returns the position.
        setHasStableIds(true);
    }

    /**
     * Linear search that matches a program's legacy level against the entry's sequence; the first
     * match wins and null is returned when none matches.
     */
    private ProgramSettings findProgram(ScheduledProgramEntry p) {
        for (ProgramSettings scheduledProgramSettings : programs) {
            if (scheduledProgramSettings.getLegacyLevel() == p.getSequence()){
                return scheduledProgramSettings;
            }
        }
        return null;
    }

    /**
     * Binds one standard program row; when findProgram finds no settings for the entry, nothing in
     * the row is touched, including its listeners.
     */
    private void bindProgramViewHolder(final ProgramViewHolder holder, final ScheduledProgramEntry entry, final int position) {
        final ProgramSettings scheduledProgramSettings = findProgram(entry);

        if (scheduledProgramSettings != null) {
            String programName = ProgramResources.getProgramDescription(context, scheduledProgramSettings);
            ProgramResources.getIconRes(scheduledProgramSettings);


            // The row's root view takes the program's image resource id as its view id.
            holder.getRootView().setId(ProgramResources.getImageRes(scheduledProgramSettings));
            holder.getNameView().setText(programName);




        // The current program gets the selected icon and background; its checkmark shows only
        // while the list is not editing and the row is not swiped open.
        if(entry.getSequence() == currentProgram.getLegacyLevel()){
                Drawable drawable = FocusDrawables.getProgramDrawable(context, scheduledProgramSettings, themeConfig);
                holder.getIconView().setImageDrawable(drawable);

                if(!editing && !entry.isSelected()){

                // Alpha 0 means a swipe faded the checkmark fully out through onSwipeOffset, so it
                // is faded back in rather than shown at once.
                if(holder.getCheckmarkView().getAlpha() == 0){
                    holder.getCheckmarkView().setVisibility(View.VISIBLE);

                    // if the program was previously displayed without the checkmark ...

                    FocusDrawables.fadeIn(holder.getCheckmarkView());
                }else{
                    holder.getCheckmarkView().setVisibility(View.VISIBLE);
                }
                }else{
                    holder.getCheckmarkView().setVisibility(View.GONE);
                }
                holder.getItemHolderView().setBackground(context.getResources().getDrawable(R.color.program_list_item_selected, null));
        }else{
                Drawable drawable = FocusDrawables.getUnselectedDrawable(context, scheduledProgramSettings, themeConfig);
                holder.getIconView().setImageDrawable(drawable);

                holder.getCheckmarkView().setVisibility(View.GONE);
                holder.getItemHolderView().setBackgroundColor(context.getResources().getColor(android.R.color.transparent, null));
        }

        // The position is kept on the view; the swipe callbacks, which outlive this bind, read the
        // holder's adapter position, which follows the row when rows above it are removed.
        holder.getItemHolderView().setTag(position);

        // A row that is neither open nor in edit mode is closed and slid back to 0; otherwise it
        // is opened and slid to swipeLimit.
        if(!editing && !entry.isSelected()){
            holder.getSwipeLayout().close();
            FocusDrawables.animateX(holder.getItemHolderView(), 0);
        }else{

            // Example: with edit actions 200 wide and delete actions 150 wide, a my-program opens
            // to -350 and any other program to -200, matching the delete actions being shown only
            // for my-programs.
            if(contentWidth == 0){
                contentWidth = holder.getEditActions().getWidth();

                holder.getDeleteActions().measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                actionWidth = holder.getDeleteActions().getMeasuredWidth();
            }

            int limit;

            if(scheduledProgramSettings.isMyProgram()){
                limit = contentWidth + actionWidth;
            }else{
                limit = contentWidth;
            }

            holder.getSwipeLayout().open(-limit);
            FocusDrawables.animateX(holder.getItemHolderView(), swipeLimit);

        }

        holder.getDeleteActions().setVisibility(scheduledProgramSettings.isMyProgram() ? View.VISIBLE : View.GONE);

        // Row taps are ignored in a secondary session; otherwise a tap first closes an open row,
        // else leaves edit mode, else selects this program.
        holder.getSwipeView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgramSettings programSettings = BackgroundManager.getInstance().getSession();

                if(!programSettings.isSecondaryProgram()){
                    if(openPosition == -1){
                        if(editing){
                            editing = false;

                            notifyDataSetChanged();

                            callback.onEditingDismissed();
                        }else{
                            // Taken from the holder at tap time, so it stays correct after rows
                            // above have been removed.
                            selectedPosition = holder.getAdapterPosition();

                            callback.onProgramIdSelected(entry.getSequence());
                        }
                    }else{
                        if(items.get(openPosition) instanceof ScheduledProgramEntry){
                            ((ScheduledProgramEntry) items.get(openPosition)).setSelected(false);
                        }
                        openPosition = -1;

                        callback.onSwipeTargetChanged(-1);
                        notifyDataSetChanged();

                    }
                }
            }
        });

        // Secondary programs cannot be swiped, so they never get an open position.
        holder.getSwipeLayout().setSwipeEnabled(!scheduledProgramSettings.isSecondaryProgram());

            holder.getSwipeLayout().setOnSwipeListener(new SwipeListener() {
                @Override
                public void onSwipeStart(SwipeLayout layout, boolean surface) {
                }

                @Override
                public void onSwipeOpened(SwipeLayout layout, boolean surface) {
                    // Only one row stays open: the previously open entry is deselected before this
                    // one is marked, and listeners get the new program's sequence.
                    int position = holder.getAdapterPosition();
                    ProgramSettings programSettings = BackgroundManager.getInstance().getSession();

                    if(!programSettings.isSecondaryProgram()){
                        if(openPosition != -1){
                            ((ScheduledProgramEntry) items.get(openPosition)).setSelected(false);
                        }

                        openPosition = position;

                        ((ScheduledProgramEntry) items.get(openPosition)).setSelected(true);

                        callback.onSwipeTargetChanged(((ScheduledProgramEntry) items.get(openPosition)).getSequence());

                        notifyDataSetChanged();
                    }

                }

                @Override
                public void onSwipeClosed() {
                    ProgramSettings programSettings = BackgroundManager.getInstance().getSession();

                    if(!programSettings.isSecondaryProgram()){
                        // Only the row that is recorded as open clears openPosition, so a late
                        // close from another row leaves the current open row alone.
                        if(openPosition == holder.getAdapterPosition()){
                            openPosition = -1;

                            ((ScheduledProgramEntry) items.get(holder.getAdapterPosition())).setSelected(false);

                            callback.onSwipeTargetChanged(-1);

                            notifyDataSetChanged();
                        }

                        // Closing any row also ends edit mode and reports that nothing is open.
                        if(editing){
                            setEditing(false);

                            openPosition = -1;

                            callback.onSwipeTargetChanged(-1);

                            notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onSwipeOffset(int offset) {
                    // Example: offset -50 moves the content to -50, while offset -200 is clamped
                    // to -120.
                    if(offset >= swipeLimit){
                        holder.getItemHolderView().setTranslationX(offset);
                    }else{
                        holder.getItemHolderView().setTranslationX(swipeLimit);
                    }

                    if(entry.getSequence() == currentProgram.getLegacyLevel()){
                        // Fades the checkmark as the row slides: at x -60 the alpha is 1 - (-60 /
                        // -120) = 0.5, and at -120 it is 0.
                        holder.getCheckmarkView().setAlpha(1 - (holder.getItemHolderView().getX() / swipeLimit));
                    }
                }
            });


        // The edit action leaves edit mode and clears the open row without a refresh, then opens
        // the program with false as the secondary flag.
        holder.getEditActions().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(scheduledProgramSettings != null){
                    editing = false;

                    if(openPosition != -1){
                        ((ScheduledProgramEntry) items.get(openPosition)).setSelected(false);
                        openPosition = -1;
                    }

                    callback.onProgramOpened(scheduledProgramSettings, false);
                }
            }
        });

        holder.getDeleteActions().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(scheduledProgramSettings != null){
                    editing = false;

                    if(openPosition != -1){
                        ((ScheduledProgramEntry) items.get(openPosition)).setSelected(false);
                        openPosition = -1;
                    }

                    // Read from the holder at tap time so that removeSwipedItem removes the row
                    // that is shown now.
                    swipedPosition = holder.getAdapterPosition();

                    callback.onProgramTapped(scheduledProgramSettings);
                }
            }
        });
        }
    }

    /**
     * Replaces programs with a one-element list holding only the session, so findProgram can match
     * it in bindProgramViewHolder.
     */
    private void buildSpecialItems(ProgramSettings session) {
        List<ProgramEntry> buildItems = new ArrayList<>();

        programs = new ArrayList<>();

        programs.add(session);

        buildItems.add(new LabelledProgramEntry(ItemType.title, context.getResources().getString(R.string.baseframe_programs)));
        buildItems.add(new ScheduledProgramEntry(session, ItemType.program));

        items = buildItems;
    }

    /**
     * Rows come out in the order the programs are met: a title at 0, then the program rows, with a
     * "my programs" title placed before the first my-program, and last the special title and
     * special row. Secondary programs are skipped. Example: programs A and then my-program M give
     * title 0, A 1, my title 2, M 3, special title 4, special 5. Returns the current program's
     * row, 1 by default.
     */
    private int buildProgramList() {
        int currentProgramPosition = 1;
        boolean myProgramsExist = false;
        List<ProgramEntry> buildItems = new ArrayList<>();
        int index = 1;
        // Default special row used when no program in the list qualifies as the special one.
        ProgramSettings specialProgram = ProgramSettings.createDefault();
        buildItems.add(new LabelledProgramEntry(ItemType.title, context.getResources().getString(R.string.baseframe_programs)));

        for (ProgramSettings scheduledProgramSettings : programs) {

            if(!scheduledProgramSettings.isSecondaryProgram()){

            // the primary program (or level -100) goes to the special programs section, not into this part of the list.

            if (scheduledProgramSettings.isPrimaryProgram() || scheduledProgramSettings.getLegacyLevel() == -100) {

                specialProgram = scheduledProgramSettings;

            }else {

                ScheduledProgramEntry scheduledProgramEntry = new ScheduledProgramEntry(scheduledProgramSettings, ItemType.program);

                if (scheduledProgramSettings.isMyProgram()) {
                    if (!myProgramsExist) {
                        myProgramsPosition = index;
                        myProgramsExist = true;

                        // The title takes the next position, so the index moves past it before the
                        // program row is counted.
                        index++;

                        buildItems.add(new LabelledProgramEntry(ItemType.title,context.getResources().getString(R.string.programs_my_programs)));
                    }

                    buildItems.add(scheduledProgramEntry);

                } else {
                    buildItems.add(scheduledProgramEntry);
                }

                // Recorded before the increment, so it is the position of the row just added;
                // e.g. title at 0 and first program at 1 gives 1 when that program is current.
                if (scheduledProgramSettings.getLegacyLevel() == currentProgram.getLegacyLevel()) {
                    currentProgramPosition = index;
                }

                // Only rows added here advance index, so it stays the position of the next row.
                index++;
            }
        }
        }

        buildItems.add(new LabelledProgramEntry(ItemType.title, context.getResources().getString(R.string.programs_special_programs)));
        buildItems.add(new ScheduledProgramEntry(specialProgram, ItemType.special_program));

        // When the session itself is primary, focus goes to the special row, which is the last
        // item.
        if(BackgroundManager.getInstance().getSession().isPrimaryProgram()){
            currentProgramPosition = buildItems.size() - 1;
        }

        items = buildItems;

        return currentProgramPosition;
    }

    @Override
    public int getItemCount(){
        return items.size();
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public int getItemViewType(int position){
        int type = 0;

        // The view type is the entry's ItemType code, which onCreateViewHolder and
        // onBindViewHolder translate back with fromCode.
        type = items.get(position).getProgram().getCode();

        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = new View(parent.getContext());
        View itemView;

        ItemType itemType = ItemType.fromCode(viewType);

        RecyclerView.ViewHolder viewHolder;
        // Special programs use the same layout as normal programs but a different holder;
        // unrecognised types get an empty placeholder view.
        switch (itemType){
            case title:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.program_list_title, parent, false);
                viewHolder = new ProgramTitleViewHolder(itemView);
                break;
            case program:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.program_list_item, parent, false);
                viewHolder = new ProgramViewHolder(itemView);
                break;
            case special_program:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.program_list_item, parent, false);
                viewHolder = new ProgramItemViewHolder(itemView);
                break;
            default:
                viewHolder = new RecyclerView.ViewHolder(view){
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        ItemType itemType = ItemType.fromCode(viewType);
        switch (itemType){
            case title:
                LabelledProgramEntry labelledProgramEntry = (LabelledProgramEntry) items.get(position);

                ProgramTitleViewHolder titleViewHolder = (ProgramTitleViewHolder) holder;

                titleViewHolder.getTitleView().setText(labelledProgramEntry.getLabel());
                break;
            case program:
                final ScheduledProgramEntry scheduledProgramEntry = (ScheduledProgramEntry) items.get(position);

                bindProgramViewHolder((ProgramViewHolder) holder, scheduledProgramEntry, position);
                break;
            case special_program:
                final ScheduledProgramEntry scheduledProgramEntry1 = (ScheduledProgramEntry) items.get(position);

                ProgramItemViewHolder programItemViewHolder = (ProgramItemViewHolder) holder;

                // The special row is bound from the session rather than from the entry's own
                // program settings.
                programItemViewHolder.bindProgram(context, BackgroundManager.getInstance().getSession(), position, themeConfig, listener);
                programItemViewHolder.bindSwipeHandlers(context, listener, callback, this, openPosition, BackgroundManager.getInstance().getSession(), editing, scheduledProgramEntry1);
                break;
        }
    }

    public void setThemeConfig(ConnectionState config){
        themeConfig = config;
    }

    public void setEditing(boolean editing){
        this.editing = editing;
    }

    public void setOpenPosition(int position){
        this.openPosition = position;
    }

    public int getOpenPosition(){
        return this.openPosition;
    }

    public void setSelectedPosition(int focusedPosition){
        this.selectedPosition = focusedPosition;
    }

    public boolean isEditing(){
        return this.editing;
    }

    /**
     * Rebuilds the rows with the same secondary-or-full rule as the constructor, using the new
     * list and current program.
     */
    public void updatePrograms(List<ProgramSettings> programs, ProgramSettings currentProgram){
        this.programs = programs;
        this.currentProgram = currentProgram;

        if(currentProgram.isSecondaryProgram()){
            buildSpecialItems(currentProgram);
            setSelectedPosition(1);

        }else{
            int listFocusedPosition = buildProgramList();

            notifyDataSetChanged();

            setSelectedPosition(listFocusedPosition);

        }

    }

    /**
     * Example: with the my title at 2 and its only program at 3, removing 3 leaves the special
     * title at 3, so hasMyPrograms is false and the title at 2 is removed too.
     */
    public void removeSwipedItem(){
        items.remove(swipedPosition);

        notifyItemRemoved(swipedPosition);

        if(!hasMyPrograms()){
            items.remove(myProgramsPosition);

            notifyItemRemoved(myProgramsPosition);
        }

        swipedPosition = -1;
    }

    public int getSwipedPosition(){
        return this.swipedPosition;
    }

    public boolean hasMyPrograms(){
        // The section has programs when the row after its title is not itself a title; this relies
        // on myProgramsPosition pointing at the title row.
        return items.get(myProgramsPosition + 1).getProgram() != ItemType.title;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes to it change the rows shown.
     */
    public List<ProgramEntry> getItems(){
        return items;
    }

    public int getSelectedPosition(){
        return this.selectedPosition;
    }

    /**
     * Listener for the program item's image and text views.
     */
    public interface ItemViewListener{
        /**
         * Used to focus on a program's item view.
         */
        void onProgramSelected(DirectionalFocusLeafs.FocusArea view);

        /**
         * Views created.
         */
        void onItemViewsReady(ImageView imageView, TextView textView);
    }

    /**
     * Callbacks through which row taps, edit and delete actions, swipe changes and the end of edit
     * mode leave the adapter.
     */
    public interface ProgramActionListener {

        /**
         * Program selected
         */
        void onProgramIdSelected(int progId);

        /**
         * Delete action of a program tapped.
         */
        void onProgramTapped(ProgramSettings programSettings);

        /**
         * Edit action of a program tapped.
         */
        void onProgramOpened(ProgramSettings progid, boolean secondary);

        /**
         * Swiped-open program changed; -1 when none is open.
         */
        void onSwipeTargetChanged(int newTargetId);

        /**
         * Editing mode dismissed.
         */
        void onEditingDismissed();
    }

    /**
     * Row kinds, whose codes serve as RecyclerView view type ids.
     */
    public enum ItemType{
        unknown(0),
        program(1),
        title(2),
        special_program(3);

        int code;
        ItemType(int code){
            this.code = code;
        }

        public int getCode(){
            return this.code;
        }

        /**
         * Method that translates item view type ids into {@code ItemType} enum.
         *
         * @param code The id of this item type
         * @return {@code ItemType}
         */
        public static ItemType fromCode(int code){
            // Any code other than 1, 2 or 3 maps to unknown, which onCreateViewHolder turns into
            // an empty placeholder holder.
            ItemType type = ItemType.unknown;
            switch (code){
                case 1:
                    type = ItemType.program;
                    break;
                case 2:
                    type = ItemType.title;
                    break;
                case 3:
                    type = ItemType.special_program;
                    break;
            }

            return type;
        }
    }
}
