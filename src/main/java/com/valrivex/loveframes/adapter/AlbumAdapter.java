/*
 * Adapts a list of Album objects to a list widget, showing each album's name in the platform's
 * single-line text row. The list is kept by reference, and item ids are simply positions.
 */
package com.valrivex.loveframes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrivex.loveframes.model.Album;

import java.util.ArrayList;
import java.util.List;

/**
 * The album list: a row with each album's name.
 */
public class AlbumAdapter extends BaseAdapter {

    private final Context context;
    private List<Album> albums;

    public AlbumAdapter(Context context, List<Album> albums) {
        this.context = context;
        setAlbums(albums);
    }

    /** Shows these albums; null shows none. */
    public void setAlbums(List<Album> albums) {
        // Swapping the list does not notify the widget; the caller must refresh it.
        this.albums = albums == null ? new ArrayList<Album>() : albums;
    }

    public Album getAlbum(int position) {
        return albums.get(position);
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return getAlbum(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. The cast relies on every row having come from
        // simple_list_item_1, whose root is a TextView.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(getAlbum(position).name);
        return row;
    }
}
