/*
 * Holds the views of one program row, found by id once when the holder is created so each bind can
 * reach them without searching the layout again. The adapter reads them through getters: the icon,
 * the name text, the checkmark, the clickable item holder and the row root.
 */
package com.dornevia.falcon.features.changename.list.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornevia.falcon.R;

public class ProgramViewHolder extends RecyclerView.ViewHolder {

    private final ImageView icon;
    private final TextView nameView;
    private final ImageView checkmark;
    private final View itemHolder;
    /**
     * Hides the itemView field inherited from RecyclerView.ViewHolder; both point to the same root
     * view passed in.
     */
    private final View itemView;

    public ProgramViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        this.icon = (ImageView) itemView.findViewById(R.id.img_programIcon);
        this.nameView = (TextView) itemView.findViewById(R.id.txt_programName);
        this.checkmark = (ImageView) itemView.findViewById(R.id.img_checkmark);
        this.itemHolder = itemView.findViewById(R.id.itemHolder);
    }


    public ImageView getCheckmark() {
        return checkmark;
    }

    public View getItemHolder() {
        return itemHolder;
    }

    public View getItemView() {
        return itemView;
    }


    public ImageView getIcon() {
        return icon;
    }

    public TextView getNameView() {
        return nameView;
    }
}
