/*
 * Renders a list of help tips, each as a bubble with a title, a text and a pointer aimed at the
 * tip's own anchor view. Positions are worked out relative to the adapter's anchorView through
 * HelpOverlayTip. Binding places the pointer and the bubble, and the tip then keeps the bubble
 * aligned on each pre-draw. A tap on any item calls TipClickListener.
 */
package com.dornevia.falcon.controls.dialogs.helpoverlay;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornevia.falcon.R;
import com.dornevia.falcon.controls.programselector.ProgramSelectorAdapter;
import com.dornevia.falcon.util.UiUtils;

import java.util.List;

public class HelpOverlayAdapter extends RecyclerView.Adapter {

    /**
     * getItemCount reads this list directly, so only the four-argument constructor yields a usable
     * adapter.
     */
    private List<HelpOverlayTip> tips;
    private Context context;
    private View anchorView;
    private int tipOffsetX;
    private int tipOffsetY;
    private int arrowWidth;
    private int arrowHeight;
    private TipClickListener listener;

    public HelpOverlayAdapter() {
    }

    public HelpOverlayAdapter(Context context, List<HelpOverlayTip> tips, View anchorView, TipClickListener listener) {
        this.context = context;
        this.tips = tips;
        this.anchorView = anchorView;
        tipOffsetX = UiUtils.getScreenWidth(context);
        tipOffsetY = UiUtils.getScreenWidth(context);
        this.listener = listener;
        // Arrow dimensions in pixels, used to pull the pointer back from the tip's arrow point.
        arrowWidth = context.getResources().getDimensionPixelSize(R.dimen.control_help_dialog_arrow_width);
        arrowHeight = context.getResources().getDimensionPixelSize(R.dimen.control_help_dialog_arrow_height);
    }

    private void rotatePointer(TipViewHolder holder, boolean rotate) {
        // Flips the pointer 180 degrees for tips whose bubble sits below the anchor.
        if (rotate)
            holder.pointerView.setRotation(180);
    }

    @Override
    public int getItemCount() {
        return tips.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTip((TipViewHolder) holder, position);
    }

    public void bindTip(TipViewHolder holder, int position) {
        HelpOverlayTip tip = tips.get(position);
        holder.titleView2.setText(tip.getTitle());
        holder.textView.setText(tip.getText());

        rotatePointer(holder, tip.getBelow());
        // The tip's anchor centre relative to anchorView, e.g. 330 px, minus the pointer's width
        // and half an arrow width. Sizes read here may still be 0 before the item is laid out.
        holder.pointerView.setX(tip.getArrowX(anchorView) - holder.pointerView.getWidth() - arrowWidth / 2);
        holder.pointerView.setY(tip.getArrowY(anchorView, arrowHeight) - holder.pointerView.getHeight() - arrowHeight);
        // An initial placement above the pointer; alignAboveOrBelow corrects it before each draw
        // once heights are known.
        holder.contentView.setY(holder.pointerView.getY() - holder.contentView.getHeight());
        holder.pointerView.setVisibility(tip.getVisible() ? View.VISIBLE : View.INVISIBLE);
        tip.alignAboveOrBelow(holder.contentView, holder.pointerView);
    }

    public HelpOverlayAdapter.TipViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.control_help_overlay_item, parent, false);
        // Every item reports a click the same way, with no position, so any tap counts as one tip
        // click.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTipClicked();
            }
        });

        return new TipViewHolder(v);
    }

    /**
     * Holds the four views a tip binds into; the row view is passed to ProgramSelectorAdapter's
     * holder constructor.
     */
    public static class TipViewHolder extends ProgramSelectorAdapter.ProgramSelectorViewHolder {
        public TextView titleView2;
        public TextView textView;
        public View pointerView;
        public View contentView;

        public TipViewHolder(View view) {
            super(view);

            titleView2 = (TextView) view.findViewById(R.id.txt_title);
            textView = (TextView) view.findViewById(R.id.txt_text);
            pointerView = view.findViewById(R.id.help_pointer);
            contentView = view.findViewById(R.id.contentHolder);

        }
    }

    public interface TipClickListener {
        public void onTipClicked();
    }
}
