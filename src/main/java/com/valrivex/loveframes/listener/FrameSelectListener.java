/*
 * Callback that reports a frame choice as an index plus a position.
 */
package com.valrivex.loveframes.listener;

public interface FrameSelectListener {
    void onFrameSelected(int index, int position);
}
