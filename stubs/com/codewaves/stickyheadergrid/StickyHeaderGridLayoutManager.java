// Stand-in for the StickyHeaderGrid library (com.codewaves.stickyheadergrid, not served here): layout manager.
package com.codewaves.stickyheadergrid;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical grid in which the header rows of a StickyHeaderGridAdapter span the full width.
 * Headers scroll with the content (they are not pinned).
 */
public class StickyHeaderGridLayoutManager extends GridLayoutManager {

    private StickyHeaderGridAdapter adapter;

    public StickyHeaderGridLayoutManager(int spanCount) {
        super(null, spanCount);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter != null && adapter.isHeader(position) ? getSpanCount() : 1;
            }
        });
    }

    /** Headers are laid out as plain rows with no shadow, so there is no overlap to set. */
    public void setHeaderBottomOverlapMargin(int margin) {
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        track(view.getAdapter());
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        track(newAdapter);
    }

    private void track(Object newAdapter) {
        adapter = newAdapter instanceof StickyHeaderGridAdapter ? (StickyHeaderGridAdapter) newAdapter : null;
    }
}
