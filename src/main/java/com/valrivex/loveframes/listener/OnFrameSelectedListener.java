/*
 * Frame-selection callback that carries only a position.
 */
package com.valrivex.loveframes.listener;

public interface OnFrameSelectedListener {
    void onFrameSelected(int position);
}
