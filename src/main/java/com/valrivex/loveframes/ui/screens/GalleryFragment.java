/*
 * Shows the images of one album in a grid and hands a tapped image to NewPipActLoveFrames. The
 * album, title and hideBottomBar flag come from the arguments built by newInstance; onCreate reads
 * them and fetches the album's image URIs from BitmapLoader, and onCreateView depends on that
 * order for the title and the adapter. With the bottom bar hidden, a tap starts the activity's
 * image-loading task directly. Otherwise, the tapped thumbnail's size and screen position go to
 * animateImageIntoSlot.
 */
package com.valrivex.loveframes.ui.screens;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.valrivex.loveframes.adapter.ImageAdapter;
import com.valrivex.loveframes.data.BitmapLoader;
import com.valrivex.loveframes.model.Album;
import com.valrivex.loveframes.ui.NewPipActLoveFrames;
import com.valrivex.romantic.photo.frames.R;

import java.util.List;

public class GalleryFragment extends Fragment implements View.OnClickListener {

    GridView imageGrid;
    /**
     * Public and filled in onCreate. The click handler looks up the tapped image by its grid
     * position in this list.
     */
    public List<Uri> imageUris;

    /**
     * When true, hides both the bottom placeholder and the OK button, and a tap loads the image
     * directly instead of animating it into a slot.
     */
    private boolean hideBottomBar = false;
    private String title;

    Album album;

    public static final GalleryFragment newInstance(boolean hideBottomBar, Album album, String title) {
        final GalleryFragment f = new GalleryFragment();
        // Kept in the arguments, which the system hands back to a fragment it recreates.
        Bundle args = new Bundle();
        args.putBoolean("hideBottomBar", hideBottomBar);
        // Album must be Serializable for putSerializable, and onCreate casts the value back to
        // Album.
        args.putSerializable("album", album);
        args.putString("title", title);
        f.setArguments(args);
        return f;
    }

    public GalleryFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.frag_gallery_love, container, false);

        imageGrid = v.findViewById(R.id.gallery_grid);
        imageGrid.setAdapter(new ImageAdapter(this));
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                if(isBottomBarHidden()) {
                    NewPipActLoveFrames.instance.startLoadImageTask(imageUris.get(position), null);

                }else {
                    int[] screenLocation = new int[2];

                    // getLocationOnScreen writes x to index 0 and y to index 1. For example, a 200
                    // by 200 thumbnail at screen position (40, 300) produces {200, 170, 40, 300}.
                    v.findViewById(R.id.item_image_view).getLocationOnScreen(screenLocation);
                    // width, height reduced by 30 px, then the on-screen x and y of the thumbnail
                    int[] imageParam = new int[]{v.findViewById(R.id.item_image_view).getWidth(), v.findViewById(R.id.item_image_view).getHeight() - 30, screenLocation[0], screenLocation[1]};
                    NewPipActLoveFrames.instance.animateImageIntoSlot(imageUris.get(position), imageParam);
                }
            }
        });

        TextView tv = v.findViewById(R.id.gallery_top_text_view);
        tv.setText(title);
        v.findViewById(R.id.gallery_button_back).setOnClickListener(this);
        v.findViewById(R.id.gallery_button_ok).setOnClickListener(this);
        if(hideBottomBar) {
            v.findViewById(R.id.gallery_bottom_placeholder).setVisibility(View.GONE);
            v.findViewById(R.id.gallery_button_ok).setVisibility(View.GONE);
        } else {
            // Only the placeholder is reset here; the OK button keeps the visibility the layout
            // gives it.
            v.findViewById(R.id.gallery_bottom_placeholder).setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless they were set, so a fragment not built through newInstance
        // throws NullPointerException here.
        hideBottomBar = getArguments().getBoolean("hideBottomBar");
        album = (Album) getArguments().getSerializable("album");
        title = getArguments().getString("title");
        // Fetched once each time the fragment is created, before onCreateView builds the grid
        // adapter and sets the click handler that indexes this list.
        imageUris = BitmapLoader.getInstance().getImageUris(getActivity(), album);
    }

    public boolean isBottomBarHidden() {
        return hideBottomBar;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gallery_button_back) {
            // Back always goes through the activity's onBackPressed, whatever hideBottomBar is set
            // to.
            NewPipActLoveFrames.instance.onBackPressed();
        } else if (id == R.id.gallery_button_ok) {
            NewPipActLoveFrames.instance.goToPreview();
        }
    }

}
