/*
 * Lays out frames as sections of a sticky-header grid, one section per inner list of MaskPosition.
 * Section and item counts are read straight from the nested lists on each call. Headers show the
 * frames label followed by the 1-based section number. Each thumbnail's click starts
 * PIPLoveFramesAct with two extras: the pip camera label under "FromMain" and the frame's position
 * under "TrandingPos".
 */
package com.valrivex.loveframes.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.codewaves.stickyheadergrid.StickyHeaderGridAdapter;
import com.valrivex.loveframes.model.MaskPosition;
import com.valrivex.loveframes.ui.PIPLoveFramesAct;
import com.valrivex.romantic.photo.frames.R;

import java.util.ArrayList;

/**
 * The frame grid: a header row per group and a thumbnail per frame; a tapped frame opens the PIP
 * camera with it.
 */
public class FrameGridAdapter extends StickyHeaderGridAdapter {

    private final ArrayList<ArrayList<MaskPosition>> groups;

    public FrameGridAdapter(ArrayList<ArrayList<MaskPosition>> groups) {
        this.groups = groups;
    }

    @Override
    public int getSectionCount() {
        return groups.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        return groups.get(section).size();
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        return new HeaderViewHolder(inflate(parent, R.layout.item_frame_header));
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        return new ItemViewHolder(inflate(parent, R.layout.item_frame_grid));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int section) {
        TextView header = (TextView) viewHolder.itemView;
        // Example: section 0 shows the frames label followed by " 1".
        header.setText(header.getContext().getString(R.string.txt_frames) + " " + (section + 1));
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, int section, int offset) {
        // Final so the click listener below can use the frame bound here.
        final MaskPosition frame = groups.get(section).get(offset);
        ImageView image = (ImageView) viewHolder.itemView;
        image.setImageResource(frame.getResId());
        // The listener is replaced on every bind, so a recycled cell always opens the frame it now
        // shows.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                context.startActivity(new Intent(context, PIPLoveFramesAct.class)
                        .putExtra("FromMain", context.getString(R.string.txt_pip_cam))
                        .putExtra("TrandingPos", frame.getPosition()));
            }
        });
    }

    /**
     * Inflated with the parent for layout params but not attached, because the grid attaches item
     * views itself.
     */
    private static View inflate(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }
}
