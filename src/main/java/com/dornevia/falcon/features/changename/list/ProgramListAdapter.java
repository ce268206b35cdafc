/*
 * Shows the program types as rows and keeps one of them marked as selected. Items and the selected
 * item arrive together through setItems, the connection mode through setMode and callbacks through
 * setListener. Each bind looks up a label, icon and image resource for the item's key and styles
 * the row as selected or unselected. A tap on any row other than the selected one either reports a
 * slot conflict, in LeftOfTwo and RightOfTwo modes, or reports the item, marks it selected and
 * redraws the list.
 */
package com.dornevia.falcon.features.changename.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.falcon.R;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.features.changename.list.holder.ProgramViewHolder;
import com.dornevia.falcon.features.changename.list.model.ProgramItem;
import com.dornevia.falcon.focus.ProgramResources;

import java.util.ArrayList;
import java.util.List;

public class ProgramListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;

    private List<ProgramItem> items;
    /**
     * Compared by key, not by identity, so an item from a separately built list still marks the
     * matching row.
     */
    private ProgramItem selectedItem;
    private Listener listener;
    /**
     * Must be set before any tap is handled, since a switch on a null enum throws a
     * NullPointerException.
     */
    private ConnectionState mode;

    public ProgramListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.change_name_item, parent, false);

        return new ProgramViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ProgramItem item = items.get(position);
        final ProgramViewHolder viewHolder = (ProgramViewHolder) holder;
        // Label and icon both come from ProgramResources, keyed by the item's type code.
        final String name = ProgramResources.getProgramLabel(context, item.getKey(), 0);
        final int programResId = ProgramResources.getIconRes(item.getKey(), 0);


        viewHolder.getNameView().setText(name);
        // The row's view id is set to the program's image resource, so each row's id follows its
        // program type.
        viewHolder.getItemView().setId(ProgramResources.getImageRes(item.getKey(), 0));
        // selectedItem must already be set by setItems, or this comparison throws.
        if(item.getKey()==selectedItem.getKey()){

            // The drawable is resolved against the SelectedButtons theme so its theme attributes
            // take the selected look; the else branch does the same with UnselectedButtons.
            ContextThemeWrapper w = new ContextThemeWrapper(context, R.style.SelectedButtons);
            Drawable image = context.getResources().getDrawable(programResId, w.getTheme());

            viewHolder.getIcon().setImageDrawable(image);
            viewHolder.getCheckmark().setVisibility(View.VISIBLE);
            viewHolder.getItemHolder().setBackgroundColor(context.getResources().getColor(R.color.program_list_item_selected, null));
        } else{

            ContextThemeWrapper w = new ContextThemeWrapper(context, R.style.UnselectedButtons);
            Drawable image = context.getResources().getDrawable(programResId, w.getTheme());

            viewHolder.getIcon().setImageDrawable(image);
            viewHolder.getCheckmark().setVisibility(View.GONE);
            viewHolder.getItemHolder().setBackgroundColor(context.getResources().getColor(android.R.color.transparent, null));
        }


        // A new listener is attached on each bind and captures the item for this position.
        viewHolder.getItemHolder().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected does nothing.
                if(selectedItem.getKey()!=item.getKey()) {
                    switch (mode) {
                        // In either of these two modes the selection does not move and no item is
                        // reported.
                        case LeftOfTwo:
                        case RightOfTwo:
                            if (listener != null) {
                                listener.onSlotConflict();
                            }
                            break;
                        default:

                            if (listener != null) {
                                listener.onProgramSelected(item);
                            }
                            // The local selection moves only in this branch, after the listener
                            // has been told, and the full redraw moves the checkmark to the new
                            // row.
                            selectedItem = item;
                            notifyDataSetChanged();
                            break;
                    }
                }
            }
        });
    }



    public void setMode(ConnectionState mode) {
        this.mode = mode;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list reference without notifying; callers call notifyDataSetChanged themselves.
     */
    public void setItems(List<ProgramItem> data, ProgramItem selectedItem) {
        this.selectedItem = selectedItem;
        this.items = data;

    }

    /**
     * Implemented by the presenter to react to a new choice or to a tap blocked by the mode.
     */
    public interface Listener {
        void onProgramSelected(ProgramItem item);
        void onSlotConflict();
    }
}
