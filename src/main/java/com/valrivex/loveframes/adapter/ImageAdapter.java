/*
 * Backs the album photo grid directly with the gallery fragment's imageUris list, read on every
 * call, so changes to that list show once the grid is told to refresh. Each cell loads its image
 * with Glide, centre-cropped and tied to the fragment's lifecycle.
 */
package com.valrivex.loveframes.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valrivex.loveframes.ui.screens.GalleryFragment;
import com.valrivex.romantic.photo.frames.R;

/**
 * The photo grid of an album: a thumbnail of each of the gallery's imageUris.
 */
public class ImageAdapter extends BaseAdapter {

    private final GalleryFragment gallery;

    public ImageAdapter(GalleryFragment gallery) {
        this.gallery = gallery;
    }

    @Override
    public int getCount() {
        return gallery.imageUris.size();
    }

    @Override
    public Object getItem(int position) {
        return gallery.imageUris.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_image, parent, false);
        ImageView image = item.findViewById(R.id.item_image_view);
        // Glide drops any earlier load still pending into a recycled ImageView, so fast scrolling
        // does not leave a stale photo in the cell.
        Glide.with(gallery).load(gallery.imageUris.get(position)).centerCrop().into(image);
        return item;
    }
}
