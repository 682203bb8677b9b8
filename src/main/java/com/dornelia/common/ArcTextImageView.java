/*
 * Draws a string along a circular arc on top of the image. onDraw first lets ImageView paint the
 * drawable, then builds an arc path centered in the view and lays the text on it, centered both
 * along and across the arc. Every setter only stores a value and calls invalidate, so all geometry
 * is worked out again in onDraw from the current size, and the setters may be called in any order.
 */
package com.dornelia.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * 带弧形文字的图片按钮: draws its image, then its text along an arc around the view's center.
 */
public class ArcTextImageView extends ImageView {
    /**
     * Shared by every draw; the text size, color and shadow setters change it in place, so a
     * change shows on the next draw.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arcPath = new Path();
    private final RectF arcOval = new RectF();
    private String arcText = null;
    /**
     * Radius of the text's arc as a part of half the view's smaller side.
     */
    private float radiusRatio = 0.8f;
    private boolean headToCenter = false;
    private boolean keepUpright = false;
    /**
     * Degrees in Android's arc convention: 0 is 3 o'clock and a positive sweep runs clockwise.
     */
    private float startDeg = 270f;
    /**
     * With these defaults the arc runs anticlockwise from 12 o'clock through 9 o'clock to 6
     * o'clock, which is the view's left half.
     */
    private float sweepDeg = -180f;

    /**
     * Text is white and 24 px until the setters change it. Only the Context constructor exists, so
     * the view is built in code and cannot be inflated from layout XML, which needs a constructor
     * that also takes an AttributeSet.
     */
    public ArcTextImageView(Context context) {
        super(context);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(24f);
    }

    public void setArcText(String text) {
        this.arcText = text;
        invalidate();
    }

    public void setTextSizePx(float textSizePx) {
        textPaint.setTextSize(textSizePx);
        invalidate();
    }

    public void setTextColorInt(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setRadiusRatio(float radiusRatio) {
        this.radiusRatio = radiusRatio;
        invalidate();
    }

    /**
     * true turns the glyphs' tops toward the center, false outward.
     */
    public void setHeadToCenter(boolean headToCenter) {
        this.headToCenter = headToCenter;
        invalidate();
    }

    /**
     * true flips the text where it would otherwise read upside down.
     */
    public void setKeepUpright(boolean keepUpright) {
        this.keepUpright = keepUpright;
        invalidate();
    }

    public void setArcTextShadowEnabled(boolean enabled) {
        if (enabled) {
            textPaint.setShadowLayer(3f, 1f, 1f, Color.BLACK);
        } else {
            textPaint.clearShadowLayer();
        }
        invalidate();
    }

    public void setArcRange(float startDeg, float sweepDeg) {
        this.startDeg = startDeg;
        this.sweepDeg = sweepDeg;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With null or empty text, or a zero sweep, only the plain image is drawn.
        if (arcText == null || arcText.isEmpty() || sweepDeg == 0)
            return;

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Example: a 60 x 60 view with ratio 0.7 gives 30 * 0.7 = 21 px.
        float radius = Math.min(cx, cy) * radiusRatio;
        // The radius is zero before layout, while the size is still 0, and also with a ratio of 0
        // or less.
        if (radius <= 0)
            return;

        // Text on a path stands on the side left of the travel, so a clockwise arc turns the
        // glyphs' tops outward and an anticlockwise one toward the center.
        boolean outward = !headToCenter;
        if (keepUpright) {
            // In the lower half outward tops point down, in the upper half inward ones do.
            double midSin = Math.sin(Math.toRadians(startDeg + sweepDeg / 2f));
            // Within 1e-6 of zero the middle lies at 3 or 9 o'clock, and the side chosen by
            // headToCenter stays.
            if (midSin > 1e-6) {
                outward = false;
            } else if (midSin < -1e-6) {
                outward = true;
            }
        }
        // The same arc, run the other way round where the direction does not match.
        float start = startDeg;
        float sweep = sweepDeg;
        // Example with the defaults and headToCenter false: outward is true but the sweep of -180
        // is negative, so the path becomes start 90 and sweep 180. It runs clockwise from 6
        // o'clock through 9 o'clock to 12 o'clock, the same left half.
        if ((sweep > 0) != outward) {
            start = startDeg + sweepDeg;
            sweep = -sweepDeg;
        }

        arcOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // addArc appends to the path, so without the reset each draw would add another arc.
        arcPath.reset();
        arcPath.addArc(arcOval, start, sweep);

        // Arc length is the angle in radians times the radius; 180 degrees at radius 21 gives
        // about 66 px.
        float arcLength = (float) (Math.toRadians(Math.abs(sweep)) * radius);
        // Half of the spare length before the text centers it along the arc. Text longer than the
        // arc makes the offset negative.
        float hOffset = (arcLength - textPaint.measureText(arcText)) / 2f;
        // Centers the glyphs on the arc instead of standing them on it.
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative and descent positive. For example, an ascent of -10 and a descent of
        // 3 give 3.5, which moves the baseline away from the glyph tops so that their middle lies
        // on the arc.
        float vOffset = -(fm.ascent + fm.descent) / 2f;
        canvas.drawTextOnPath(arcText, arcPath, hOffset, vOffset, textPaint);
    }
}
