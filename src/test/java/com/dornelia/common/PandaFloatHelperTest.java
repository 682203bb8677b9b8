/*
 * Checks the floating button that PandaFloatHelper puts over a started MainActivity: its
 * half-hidden resting state, dragging, snapping to the nearer edge, clicks, hit-testing, image
 * switching, arc text and teardown. Each test gets a fresh activity and helper. The button is
 * found as the first child of the last child of the content frame, and touches go through the
 * activity's dispatchTouchEvent, as real ones would. After a release the main looper is advanced
 * 300 ms so the snap has ended before the final state is read.
 */
package com.dornelia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.common.decrypt_string;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The floating button on a started MainActivity (a 320 x 470 px screen, so the button is 60 px). */
@RunWith(RobolectricTestRunner.class)
public class PandaFloatHelperTest {
    /**
     * Side names compared with getCurrentSide. The stub decrypt always turns one array into one
     * string, so they match the helper's only when both use the same arrays.
     */
    private static final String RIGHT = decrypt_string.decrypt(new int[] { 5197, 63, 36, 42, 37, 57 });
    private static final String LEFT = decrypt_string.decrypt(new int[] { 38448, 92, 85, 86, 68 });
    private MainActivity activity;
    private PandaFloatHelper panda;
    /**
     * Counts calls to the click listener; it is a fresh field in each test.
     */
    private int clicks;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        panda = new PandaFloatHelper(activity);
        panda.setOnPandaClickListener(() -> clicks++);
        panda.setPandaImages(R.drawable.panda_normal, R.drawable.panda_left, R.drawable.panda_right);
    }

    private void show() {
        panda.show(2);
        // Runs what show posted and lays the views out, so positions and sizes can be read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    private ArcTextImageView button() {
        // The helper's container is the last child added to the content frame, and the button is
        // its first child.
        ViewGroup container = (ViewGroup) content().getChildAt(content().getChildCount() - 1);
        return (ArcTextImageView) container.getChildAt(0);
    }

    private int image() {
        // The resource id the current drawable was loaded from, as recorded by Robolectric.
        return shadowOf(button().getDrawable()).getCreatedFromResId();
    }

    /** The top-left of the square the helper hit-tests, in screen pixels. */
    private int[] square() {
        int[] location = new int[2];
        button().getLocationOnScreen(location);
        return location;
    }

    private boolean touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Presses the middle of the button, moves by (dx, dy) and lets go, then lets the snap end. */
    private void drag(float dx, float dy) {
        int[] at = square();
        // 30 px is half of the 60 px button, so the press lands in the middle of the square.
        float x = at[0] + 30, y = at[1] + 30;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
        // 300 ms lets the snap to the edge finish before the state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private void assertSide(float x, float rotation, int image) {
        assertEquals(x, button().getX(), 0.01f);
        // The half-hidden state is scale 0.8 and alpha 0.5, with a rotation and image that depend
        // on the side.
        assertEquals(0.8f, button().getScaleX(), 0.01f);
        assertEquals(rotation, button().getRotation(), 0.01f);
        assertEquals(0.5f, button().getAlpha(), 0.01f);
        assertEquals(image, image());
    }

    @Test
    public void showPutsTheButtonHalfHiddenOnTheRightEdge() {
        show();
        // The content frame now holds the stub's game view plus the helper's container.
        assertEquals(2, content().getChildCount());
        assertEquals(decrypt_string.decrypt(new int[] { 17748, 36, 53, 58, 48, 53, 11, 50, 56, 59, 53, 32, 11, 55, 59, 58, 32, 53, 61, 58, 49, 38 }),
                content().getChildAt(1).getTag());
        // Clipping is off while the button is shown, and destroy turns it back on.
        assertFalse(content().getClipChildren());
        assertEquals(60, button().getWidth());
        // 290 = 320 - 30, so half of the 60 px button sits past the right edge.
        assertSide(290, -50, R.drawable.panda_right);
        // 205 = (470 - 60) / 2, which centers the button vertically.
        assertEquals(205, button().getY(), 0.01f);
        assertEquals(RIGHT, panda.getCurrentSide());
    }

    @Test
    public void dragMovesTheButtonAndReleaseSnapsToTheNearerEdge() {
        show();
        int[] at = square();
        touch(MotionEvent.ACTION_DOWN, at[0] + 30, at[1] + 30);
        // A press returns the button to its normal state at once: full size, upright, opaque, with
        // the normal image.
        assertEquals(1f, button().getScaleX(), 0.01f);
        assertEquals(0f, button().getRotation(), 0.01f);
        assertEquals(1f, button().getAlpha(), 0.01f);
        assertEquals(R.drawable.panda_normal, image());

        touch(MotionEvent.ACTION_MOVE, at[0] + 20, at[1] + 30);
        // A 10 px move is within the drag threshold, so the button stays at 290.
        assertEquals(290, button().getX(), 0.01f);
        touch(MotionEvent.ACTION_MOVE, at[0] - 200, at[1] + 80);
        // Once dragging, the button follows the finger: 290 - 230 = 60 and 205 + 50 = 255.
        assertEquals(60, button().getX(), 0.01f);
        assertEquals(255, button().getY(), 0.01f);
        touch(MotionEvent.ACTION_UP, at[0] - 200, at[1] + 80);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // The center at 60 + 30 = 90 is left of 160, so the button snaps half off the left edge to
        // -30 and keeps its height of 255.
        assertSide(-30, 50, R.drawable.panda_left);
        assertEquals(255, button().getY(), 0.01f);
        assertEquals(LEFT, panda.getCurrentSide());
        assertEquals(0, clicks);
    }

    @Test
    public void snapPicksTheEdgeNearerTheButtonsCenter() {
        show();
        // From x 290, a move of -159 gives x 131 and center 161, right of the middle 160, so the
        // button snaps back right. A move of -161 gives center 159 and snaps left. From -30, a
        // move of +159 gives x 129 and center 159, so it stays left.
        drag(-159, 0); // center at 161 of 320
        assertSide(290, -50, R.drawable.panda_right);
        drag(-161, 0); // center at 159
        assertSide(-30, 50, R.drawable.panda_left);
        drag(159, 0);
        assertSide(-30, 50, R.drawable.panda_left);
    }

    @Test
    public void dragIsClampedToHalfOffTheSidesAndFullyOnScreenVertically() {
        show();
        int[] at = square();
        touch(MotionEvent.ACTION_DOWN, at[0] + 30, at[1] + 30);
        touch(MotionEvent.ACTION_MOVE, at[0] + 500, at[1] + 500);
        // The drag is clamped: x runs from -30 to 290 (half off each side) and y from 0 to 410
        // (470 - 60).
        assertEquals(290, button().getX(), 0.01f);
        assertEquals(410, button().getY(), 0.01f);
        touch(MotionEvent.ACTION_MOVE, at[0] - 900, at[1] - 900);
        assertEquals(-30, button().getX(), 0.01f);
        assertEquals(0, button().getY(), 0.01f);
    }

    @Test
    public void releaseWithin15PxClicksThenSnaps() {
        show();
        // The release is sqrt(10^2 + 5^2), about 11.2 px, from the press, within 15 px, so it
        // counts as a click, and the button still snaps.
        drag(-10, 5);
        assertEquals(1, clicks);
        assertSide(290, -50, R.drawable.panda_right);
    }

    @Test
    public void aMoveWithinTheAxisThresholdIsNoDragYetBeyond15PxInALineNoClick() {
        show();
        int[] at = square();
        float x = at[0] + 30, y = at[1] + 30;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // 12 px on each axis is inside the per-axis drag threshold, so the button does not move.
        // The straight-line distance of about 17 px is over 15, so the release is no click either.
        touch(MotionEvent.ACTION_MOVE, x - 12, y - 12);
        assertEquals(290, button().getX(), 0.01f);
        assertEquals(205, button().getY(), 0.01f);
        touch(MotionEvent.ACTION_UP, x - 12, y - 12);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, clicks);
        assertSide(290, -50, R.drawable.panda_right);
    }

    @Test
    public void downsHitTheButtonWithin3PxOfItsSquareOnly() {
        show();
        int[] at = square();
        // 4 px outside the square is a miss: the event is not consumed and the button stays
        // half-hidden.
        assertFalse(touch(MotionEvent.ACTION_DOWN, at[0] - 4, at[1] + 30));
        assertEquals(0.8f, button().getScaleX(), 0.01f);
        // The up ends the missed gesture before the next press.
        touch(MotionEvent.ACTION_UP, at[0] - 4, at[1] + 30);

        touch(MotionEvent.ACTION_DOWN, at[0] - 3, at[1] + 30);
        assertEquals(1f, button().getScaleX(), 0.01f);
    }

    @Test
    public void switchImageShowsTheNewTypesImagesForTheCurrentState() {
        show();
        panda.switchImage(7);
        // Type 2 in the half-hidden right state shows the right-side image.
        panda.switchImage(2);
        assertEquals(R.drawable.panda_right, image());
        // the images for types 0 and 1 are named by hidden strings, which resolve to no image
        panda.switchImage(1);
        assertNull(button().getDrawable());
        // expand keeps the current type, so the image stays null.
        panda.expand();
        assertNull(button().getDrawable());
    }

    /** Counts the text's magenta pixels in the button's left and right halves, as drawn. */
    private int[] magentaHalves() {
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        // View.draw paints in the view's own frame, without its rotation and scale, so the halves
        // are the view's own left and right.
        button().draw(new Canvas(bitmap));
        int[] halves = new int[2];
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 60; y++) {
                int c = bitmap.getPixel(x, y);
                // The loose thresholds also count anti-aliased edge pixels of the magenta text.
                if (Color.red(c) > 180 && Color.green(c) < 80 && Color.blue(c) > 180)
                    halves[x < 30 ? 0 : 1]++;
            }
        }
        return halves;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void arcTextShowsAlongTheArcOnTheSideItNames() {
        panda.setArcTextStyle(14f, 0xFFFF00FF, 0.7f);
        show();
        // With no text set, nothing magenta is drawn.
        assertArrayEquals(new int[2], magentaHalves());

        // on the right edge the arc runs from the top through the visible left half
        panda.setArcText("GO GO");
        int[] halves = magentaHalves();
        assertTrue(halves[0] > 20);
        assertEquals(0, halves[1]);

        // The opposite sweep moves the text to the right half, which is past the screen edge.
        panda.setArcSweepDeg(180f);
        halves = magentaHalves();
        assertEquals(0, halves[0]);
        assertTrue(halves[1] > 20);
    }

    @Test
    public void expandRestoresTheNormalState() {
        show();
        panda.expand();
        assertEquals(1f, button().getScaleX(), 0.01f);
        assertEquals(0f, button().getRotation(), 0.01f);
        assertEquals(1f, button().getAlpha(), 0.01f);
        assertEquals(R.drawable.panda_normal, image());
        // expand does not change the side.
        assertEquals(RIGHT, panda.getCurrentSide());
    }

    @Test
    public void destroyRemovesTheOverlayAndLaterCallsDoNothing() {
        show();
        panda.destroy();
        // Only the game view is left, and the frame clips again.
        assertEquals(1, content().getChildCount());
        assertTrue(content().getClipChildren());
        // A second destroy and later calls do nothing, and show after destroy adds nothing back.
        panda.destroy();
        panda.expand();
        panda.switchImage(0);
        panda.show(2);
        assertEquals(1, content().getChildCount());
    }

    @Test
    public void aSecondHelpersShowReplacesTheFirstOnesContainer() {
        show();
        ArcTextImageView first = button();
        new PandaFloatHelper(activity).show(2);
        // A second helper's show replaces the first container instead of adding another one.
        assertEquals(2, content().getChildCount());
        assertNotSame(first, button());
        // The first button's container has been detached from the content frame.
        assertNull(first.getParent().getParent());
    }

    @Test
    public void identifiersNeedThreeParts() {
        // The separator is a hidden string built by the same stub decrypt.
        String separator = decrypt_string.decrypt(new int[] { 63580, 0, 114 });
        assertEquals(R.drawable.panda_left,
                panda.getIdentifier(activity, "R" + separator + "drawable" + separator + "panda_left"));
        // Fewer than three parts, or null, give 0 rather than an id.
        assertEquals(0, panda.getIdentifier(activity, "drawable" + separator + "panda_left"));
        assertEquals(0, panda.getIdentifier(activity, "panda_left"));
        assertEquals(0, panda.getIdentifier(activity, null));
    }
}
