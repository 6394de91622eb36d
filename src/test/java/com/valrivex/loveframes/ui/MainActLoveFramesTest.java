/*
 * Opens the main activity and saves a PNG of its drawn window to target/main-screen.png under the
 * working directory. It then clicks each of the three labelled buttons and checks that each starts
 * NewPipActLoveFrames with its own label in the FromMain extra.
 */
package com.valrivex.loveframes.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valrivex.romantic.photo.frames.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActLoveFramesTest {

    @Test
    public void eachButtonOpensItsSource() throws Exception {
        MainActLoveFrames main = Robolectric.setupActivity(MainActLoveFrames.class);
        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the picture shows the whole window
        // as Robolectric sized it.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (int label : new int[]{R.string.txt_pip_cam, R.string.txt_gallery, R.string.txt_hot_stickers}) {
            ArrayList<View> buttons = new ArrayList<>();
            screen.findViewsWithText(buttons, main.getString(label), View.FIND_VIEWS_WITH_TEXT);
            // The button is found by its visible text, and get(0) throws if no view carries that
            // text.
            buttons.get(0).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the start caused by its own click.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(NewPipActLoveFrames.class.getName(), started.getComponent().getClassName());
            assertEquals(main.getString(label), started.getStringExtra("FromMain"));
        }
    }
}
