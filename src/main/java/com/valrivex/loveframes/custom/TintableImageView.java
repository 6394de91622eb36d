/*
 * Adds nothing to AppCompatImageView; only the layout-inflation constructor exists, so it can't be
 * created in code from a Context alone.
 */
package com.valrivex.loveframes.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** Image of an icon button; tint it with the standard android:tint attribute. */
public class TintableImageView extends AppCompatImageView {
    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
