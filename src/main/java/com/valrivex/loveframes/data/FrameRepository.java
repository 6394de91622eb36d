/*
 * Groups the frame thumbnails listed in PhotoFrameActivity into consecutive pairs, each tagged
 * with its catalogue index. A new group starts at every even index, so an odd count leaves a last
 * group of one: five thumbnails give groups of 2, 2 and 1.
 */
package com.valrivex.loveframes.data;

import com.valrivex.loveframes.model.MaskPosition;
import com.valrivex.loveframes.ui.PhotoFrameActivity;

import java.util.ArrayList;

/**
 * The bundled frames as the frame grid shows them.
 */
public final class FrameRepository {

    private static final int GROUP_SIZE = 2;

    private FrameRepository() {
    }

    /** The bundled frames' thumbnails in catalogue order, in groups of GROUP_SIZE. */
    public static ArrayList<ArrayList<MaskPosition>> getFrameGroups() {
        ArrayList<ArrayList<MaskPosition>> groups = new ArrayList<>();
        for (int i = 0; i < PhotoFrameActivity.FRAME_THUMBS.length; i++) {
            if (i % GROUP_SIZE == 0) {
                groups.add(new ArrayList<MaskPosition>());
            }
            groups.get(groups.size() - 1).add(new MaskPosition(PhotoFrameActivity.FRAME_THUMBS[i], i));
        }
        return groups;
    }
}
