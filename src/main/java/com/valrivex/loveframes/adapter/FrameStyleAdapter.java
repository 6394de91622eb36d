/*
 * Lists frame styles through showFrame. Unlike the other thumbnail adapters, a tap leaves the
 * highlight where it is until updateSelection is called.
 */
package com.valrivex.loveframes.adapter;

import android.content.Context;
import android.view.View;

import com.valrivex.loveframes.listener.FrameSelectListener;
import com.valrivex.loveframes.model.FrameItem;
import com.valrivex.romantic.photo.frames.R;

import java.util.ArrayList;

/**
 * The frame styles of the editor. A tap only reports the style; the editor highlights it with
 * updateSelection once it accepts the change.
 */
public class FrameStyleAdapter extends ThumbAdapter<FrameItem> {

    private final FrameSelectListener listener;

    public FrameStyleAdapter(Context context, ArrayList<FrameItem> styles, FrameSelectListener listener) {
        super(R.layout.item_thumb_love, styles);
        this.listener = listener;
    }

    @Override
    protected void bind(ThumbHolder holder, int position) {
        showFrame(holder.image, items.get(position));
    }

    @Override
    protected void onItemClicked(View view, int position) {
        // The adapter position is passed as both arguments.
        listener.onFrameSelected(position, position);
    }

    /**
     * Highlights the adapter position of the style now shown at index of the frame lists.
     */
    public void updateSelection(int position, int index) {
        // Moves the highlight to position and rebinds every item.
        setSelectedPosition(position);
    }
}
