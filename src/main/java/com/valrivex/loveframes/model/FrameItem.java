/*
 * Immutable, serializable catalogue entry pairing a path with a drawable id; PhotoFrameActivity
 * builds stored files with id 0 and bundled drawables with the path "offLine", so readers tell
 * them apart by path.
 */
package com.valrivex.loveframes.model;

import java.io.Serializable;

/**
 * One frame image of the catalogue: a file on storage, or a bundled drawable when the path is
 * "offLine".
 */
public class FrameItem implements Serializable {

    private final String path;
    private final int resId;

    public FrameItem(String path, int resId) {
        this.path = path;
        this.resId = resId;
    }

    public String getPath() {
        return path;
    }

    public int getResId() {
        return resId;
    }
}
