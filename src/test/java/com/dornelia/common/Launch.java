/*
 * Builds and starts MainActivity under Robolectric, waits until the activity has been handed to
 * YDSDK, then drives PandaFloatHelper the way the game would and renders the whole window into a
 * PNG. Native graphics mode is what makes the image and the arc text actually appear in the
 * bitmap.
 */
package com.dornelia.common;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;

/**
 * The start: plays Android's part for MainActivity, then the game's part (its scripts create the
 * floating button), and saves what the window shows as target/screen.png.
 * Run it with {@code mvn -B test -Dtest=Launch}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        // Sends android.util.Log output to the console, so the stubs' logged SDK calls show during
        // the run.
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns once YDSDK holds this activity, or fails after 15 s.
        MainActivityTest.awaitInit(activity, 15000);

        // what the game's scripts run on the started activity
        PandaFloatHelper panda = new PandaFloatHelper(activity);
        panda.setOnPandaClickListener(() -> Log.i("Game", "panda clicked"));
        panda.setArcText("BONUS");
        panda.setArcTextStyle(13f, Color.WHITE, 0.72f);
        panda.setArcTextHeadToCenter(false);
        panda.setPandaImages(R.drawable.panda_normal, R.drawable.panda_left, R.drawable.panda_right);
        panda.show(2);
        panda.setArcTextShadowEnabled(true);
        // Runs what show and the setters posted to the main thread and lays the views out, so the
        // button is in place before the window is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view, so it covers the whole window, including the
        // floating button added to the content frame.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: target/screen.png " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
