/*
 * Shows each FrameItem through ThumbAdapter.showFrame, as a bundled drawable or a stored file. A
 * tap first highlights the item, then tells the listener its position.
 */
package com.valrivex.loveframes.adapter;

import android.content.Context;
import android.view.View;

import com.valrivex.loveframes.listener.OnFrameSelectedListener;
import com.valrivex.loveframes.model.FrameItem;
import com.valrivex.romantic.photo.frames.R;

import java.util.ArrayList;

/**
 * The frame icons of the camera screen; a tap selects that frame.
 */
public class FrameIconAdapter extends ThumbAdapter<FrameItem> {

    private final OnFrameSelectedListener listener;

    public FrameIconAdapter(Context context, ArrayList<FrameItem> icons, OnFrameSelectedListener listener) {
        super(R.layout.item_thumb_love, icons);
        this.listener = listener;
    }

    @Override
    protected void bind(ThumbHolder holder, int position) {
        showFrame(holder.image, items.get(position));
    }

    @Override
    protected void onItemClicked(View view, int position) {
        setSelectedPosition(position);
        listener.onFrameSelected(position);
    }
}
