/*
 * Immutable pair of a frame drawable id and an int position, both fixed at construction and
 * exposed only through getters.
 */
package com.valrivex.loveframes.model;

/**
 * A frame shown in the frame grid, with its position among the bundled frames.
 */
public class MaskPosition {

    private final int resId;
    private final int position;

    public MaskPosition(int resId, int position) {
        this.resId = resId;
        this.position = position;
    }

    public int getResId() {
        return resId;
    }

    public int getPosition() {
        return position;
    }
}
