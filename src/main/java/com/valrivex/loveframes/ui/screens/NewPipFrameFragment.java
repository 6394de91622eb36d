/*
 * Shows the frame choices in a three-column grid with sticky headers, built from the groups that
 * FrameRepository.getFrameGroups returns. The close button sends back navigation to
 * NewPipActLoveFrames.
 */
package com.valrivex.loveframes.ui.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.Fragment;

import com.codewaves.stickyheadergrid.StickyHeaderGridLayoutManager;
import com.valrivex.loveframes.adapter.FrameGridAdapter;
import com.valrivex.loveframes.data.FrameRepository;
import com.valrivex.loveframes.model.MaskPosition;
import com.valrivex.loveframes.ui.NewPipActLoveFrames;
import com.valrivex.romantic.photo.frames.R;

import java.util.ArrayList;

public class NewPipFrameFragment extends Fragment implements View.OnClickListener {


    private RecyclerView recyclerView;
    private StickyHeaderGridLayoutManager gridLayoutManager;
    /**
     * Each inner list holds the MaskPosition entries of one group. Every onCreateView replaces the
     * whole list with the repository's groups before the adapter is built.
     */
    private ArrayList<ArrayList<MaskPosition>> frameGroups = new ArrayList<>();

    public NewPipFrameFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_new_pip_frame_love, container, false);
        View closeButton = v.findViewById(R.id.close_new_pip_activity);
        closeButton.setOnClickListener(this);


        recyclerView = v.findViewById(R.id.recycler);

        // Three columns. The header_shadow_size dimension, converted to whole pixels, is passed as
        // the header bottom overlap margin.
        gridLayoutManager = new StickyHeaderGridLayoutManager(3);
        int dim = getResources().getDimensionPixelSize(R.dimen.header_shadow_size);
        gridLayoutManager.setHeaderBottomOverlapMargin(dim);
        frameGroups = FrameRepository.getFrameGroups();
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setAdapter(new FrameGridAdapter(frameGroups));

        return v;
    }

    @Override
    public void onClick(View v) {
        // Only the close button has this listener, so any other id is ignored.
        if (v.getId() == R.id.close_new_pip_activity) {
            NewPipActLoveFrames.instance.onBackPressed();
        }
    }
}
