package com.valrivex.loveframes.b;

public interface OnFrameSelectedListener {
    void onFrameSelected(int position);
}
