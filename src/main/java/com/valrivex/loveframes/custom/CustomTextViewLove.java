/*
 * A text view that adds nothing to AppCompatTextView and only offers the constructor used when
 * inflating from layout attributes.
 */
package com.valrivex.loveframes.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The app's text view, used for tab labels and text buttons. */
public class CustomTextViewLove extends AppCompatTextView {
    public CustomTextViewLove(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
