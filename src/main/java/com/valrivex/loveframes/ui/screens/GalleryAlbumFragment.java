/*
 * Lists the albums returned by BitmapLoader.getAlbums and opens the chosen one as a
 * GalleryFragment in NewPipActLoveFrames' main container. The adapter is created empty in
 * onCreate, attached to the list in onCreateView, and filled on every onResume, so the albums are
 * read again each time the screen comes back to the foreground. The hidePlaceholder flag from the
 * arguments hides the bottom placeholder, is passed on to the opened gallery, and decides what the
 * back button does.
 */
package com.valrivex.loveframes.ui.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;

import com.valrivex.loveframes.adapter.AlbumAdapter;
import com.valrivex.loveframes.data.BitmapLoader;
import com.valrivex.loveframes.ui.NewPipActLoveFrames;
import com.valrivex.romantic.photo.frames.R;

public class GalleryAlbumFragment extends Fragment implements View.OnClickListener {

    ListView albumList;
    AlbumAdapter albumAdapter;
    /**
     * Set only through newInstance (in the arguments) and passed on to each GalleryFragment as
     * its hideBottomBar.
     */
    private boolean hidePlaceholder = false;

    /**
     * The flag goes into the arguments rather than straight into the field, because the system
     * hands the arguments back to a recreated fragment and onCreate reads the flag from there.
     */
    public static final GalleryAlbumFragment newInstance(boolean hidePlaceholder) {
        final GalleryAlbumFragment f = new GalleryAlbumFragment();
        Bundle args = new Bundle();
        args.putBoolean("hidePlaceholder", hidePlaceholder);
        f.setArguments(args);
        return f;
    }

    public GalleryAlbumFragment() {
        albumList = null;
        albumAdapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // albumAdapter is assigned only in onCreate(Bundle), so this and onCreateView(...) rely on onCreate(Bundle) having
        // run first.
        albumAdapter.setAlbums(BitmapLoader.getInstance().getAlbums(getActivity()));
        albumAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_gallery_album_love, container, false);

        albumList = v.findViewById(R.id.gallery_album_list_view);
        albumList.setAdapter(albumAdapter);
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener()

        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The album and its name become the gallery's album and title. replace takes this
                // fragment out of the container, and currentFragment is then pointed at the new
                // gallery.
                GalleryFragment newFrag = GalleryFragment.newInstance(hidePlaceholder, albumAdapter.getAlbum(position), albumAdapter.getAlbum(position).name);
                FragmentTransaction transaction = NewPipActLoveFrames.instance.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_fragment_container, newFrag);
                transaction.commit();
                NewPipActLoveFrames.instance.currentFragment = newFrag;
            }
        });
        if(hidePlaceholder)
        {
            v.findViewById(R.id.gallery_album_bottom_placeholder).setVisibility(View.GONE);
        }
        else
        {
            v.findViewById(R.id.gallery_album_bottom_placeholder).setVisibility(View.VISIBLE);
        }
        v.findViewById(R.id.gallery_album_button_back).setOnClickListener(this);
        v.findViewById(R.id.gallery_album_button_ok).setOnClickListener(this);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hidePlaceholder = getArguments().getBoolean("hidePlaceholder");
        // Created with null albums, so the list shows nothing until onResume supplies them.
        albumAdapter = new AlbumAdapter(getActivity(), null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back has three outcomes. With the placeholder hidden, the activity dismisses this
        // fragment. Otherwise, when returnToEditorAllowed is false the activity's onBackPressed
        // runs, and when it is true the home fragment is shown.
        if (id == R.id.gallery_album_button_back) {
            if(hidePlaceholder)
            {
                NewPipActLoveFrames.instance.dismissFragment();
            }
            else
            if(!NewPipActLoveFrames.instance.returnToEditorAllowed)
            {
                NewPipActLoveFrames.instance.onBackPressed();
            } else {
                NewPipActLoveFrames.instance.showHomeFragment();
            }
        } else if (id == R.id.gallery_album_button_ok) {
            // OK asks the activity to go to the preview whatever album is shown.
            NewPipActLoveFrames.instance.goToPreview();
        }
    }

}
