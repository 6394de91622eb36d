/*
 * Launcher screen whose source buttons all call openSource, which forwards the tapped button's
 * text to NewPipActLoveFrames as the "FromMain" extra.
 */
package com.valrivex.loveframes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrivex.romantic.photo.frames.R;

/**
 * The start: one button per photo source, each opening the screen for that source.
 */
public class MainActLoveFrames extends PhotoFrameActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main_love);
    }

    /**
     * Click of a source button (android:onClick): its label is the "FromMain" every screen reads.
     */
    public void openSource(View button) {
        // Routing works only while this text equals one of the strings createHomeFragment compares
        // against; any other label opens the frame grid.
        String source = ((TextView) button).getText().toString();
        startActivity(new Intent(this, NewPipActLoveFrames.class).putExtra("FromMain", source));
    }
}
