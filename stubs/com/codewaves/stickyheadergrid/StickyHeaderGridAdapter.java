// Stand-in for the StickyHeaderGrid library (com.codewaves.stickyheadergrid, not served here): sectioned adapter.
package com.codewaves.stickyheadergrid;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter for a grid split into sections: each section is a header row followed by its items.
 */
public abstract class StickyHeaderGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final int TYPE_HEADER = 0;
    static final int TYPE_ITEM = 1;

    public abstract int getSectionCount();

    public abstract int getSectionItemCount(int section);

    public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType);

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

    public abstract void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int section);

    public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int section, int offset);

    @Override
    public int getItemCount() {
        int count = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            count += 1 + getSectionItemCount(s);
        }
        return count;
    }

    /** Section holding the adapter position, or -1 if it is past the end. */
    public int getAdapterPositionSection(int position) {
        for (int s = 0; s < getSectionCount(); s++) {
            position -= 1 + getSectionItemCount(s);
            if (position < 0) {
                return s;
            }
        }
        return -1;
    }

    /** Offset of the adapter position among the items of its section; -1 for the header. */
    public int getItemSectionOffset(int section, int position) {
        for (int s = 0; s < section; s++) {
            position -= 1 + getSectionItemCount(s);
        }
        return position - 1;
    }

    public boolean isHeader(int position) {
        int section = getAdapterPositionSection(position);
        return section >= 0 && getItemSectionOffset(section, position) < 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This stub always passes type 0 to both create methods, whereas the library passes the
        // header and item view types the adapter reports for each section.
        return viewType == TYPE_HEADER ? onCreateHeaderViewHolder(parent, 0) : onCreateItemViewHolder(parent, 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int section = getAdapterPositionSection(position);
        if (holder instanceof HeaderViewHolder) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, section);
        } else {
            onBindItemViewHolder((ItemViewHolder) holder, section, getItemSectionOffset(section, position));
        }
    }

    /** Holder of a section header row. */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** Holder of one grid cell. */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
