/*
 * Places a draggable floating button over an activity's content view: a full-screen transparent
 * FrameLayout added to android.R.id.content holds one ArcTextImageView sized 60 dp. show() builds
 * the views and applies the style values the setters stored earlier. It installs a touch listener
 * on the container that hit-tests against a cached screen box, drags the button within clamped
 * bounds and, on release, either runs the click callback or animates the button to the nearer
 * edge. It also installs a one-shot layout listener that first parks the button half past the
 * right edge. The touch handling, switchImage, setArcSweepDeg and attachToSide share the
 * attachment flag, the current side string and the three resource ids. destroy() sets a flag that
 * show(), the listeners and the animation end action check, and it nulls the views, so later calls
 * only store values or return.
 */
package com.dornelia.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.common.decrypt_string;

/**
 * 悬浮按钮工具
 */
public class PandaFloatHelper {
    /**
     * Compared against raw screen pixels, not dp. A press that moves more than 15 px on either
     * axis becomes a drag, and a release less than 15 px in straight-line distance from the down
     * point counts as a click.
     */
    private static final float CLICK_MAX_OFFSET = 15f;
    /**
     * Degrees of tilt while parked: attachToSide uses +50 on the left and -50 on the right, and
     * the initial layout also uses -50 for its right-side placement.
     */
    private static final float SIDE_ROTATION_ANGLE = 50f;
    /**
     * Alpha while parked at an edge; NORMAL_ALPHA is restored on a touch and by expand().
     */
    private static final float SIDE_ALPHA = 0.5f;
    private static final float NORMAL_ALPHA = 1f;
    private static final String CONTAINER_TAG = "panda_float_container";
    /**
     * Button edge length in dp, converted by each building show() into viewSizePx, which every
     * clamp, hit test and snap target uses.
     */
    private final int viewSizeDp = 60;
    private final Activity activity;
    /**
     * True only between an ACTION_DOWN that lands inside the cached button box and the following
     * up or cancel; MOVE, UP and CANCEL return false without it.
     */
    private boolean isTouchingPanda = false;
    /**
     * Set when the initial layout parks the button or when a snap animation ends with a non-zero
     * image; only expand() clears it. A touch restores the normal look but leaves this true, which
     * is why switchImage also checks isTouchingPanda.
     */
    private boolean isAttachedToSide = false;
    /**
     * Replaced by the initial layout and by each snap, then compared in setArcSweepDeg and
     * switchImage to pick the arc range and the side image.
     */
    private String currentSide = decrypt_string.decrypt(new int[] { 54154, 248, 227, 237, 226, 254 });
    private int viewSizePx;
    /**
     * False until updatePandaLocationCache runs while the view exists, and false again after
     * destroy(); ACTION_DOWN refuses the gesture while it is false.
     */
    private boolean hasLocationCache = false;
    /**
     * Screen-pixel box of the button: top-left from getLocationOnScreen, right and bottom that
     * plus viewSizePx. It is refreshed on each down, after the initial parking, after each snap
     * and by expand().
     */
    private float pandaLeft, pandaTop, pandaRight, pandaBottom;
    /**
     * Raw position at the last applied drag step, so each MOVE shifts the button by the delta
     * since then rather than since the down.
     */
    private float lastRawX, lastRawY;
    private ViewGroup rootView;
    private FrameLayout touchContainer;
    private ArcTextImageView ivPanda;
    /**
     * Non-null marker while a snap animation is pending; cancelAnimation, the animation's end
     * action and destroy() set it back to null.
     */
    private Animator animator;
    /**
     * Run from the touch listener on a release that qualifies as a click; while it is null, a
     * click release snaps exactly like a drag.
     */
    private Runnable clickListener;
    /**
     * Drawable ids, where 0 means unset. A building show() fills a zero normal id from a default
     * name and copies the normal id into zero side ids.
     */
    private int normalResId = 0;
    private int leftSideResId = 0;
    private int rightSideResId = 0;
    /**
     * Latched true once the finger leaves the 15 px square around the down point, and reset only
     * by the next down, so a finger drifting back inside the square keeps dragging.
     */
    private boolean isDrag;
    /**
     * Down position, used for the drag threshold during MOVE and for the click distance on
     * release.
     */
    private float downRawX, downRawY;
    /**
     * Set once by destroy() and never cleared. show(), the touch and layout listeners,
     * switchImage, expand and the snap end action all return early once it is true.
     */
    private boolean isDestroyed = false;
    private int currentImageType = -1; // 当前使用的图片类型，-1 表示尚未设置
    /**
     * getEffectiveWidth() and getEffectiveHeight() use it only until the content view is laid out.
     * Zero means the real size could not be read.
     */
    private int realScreenWidth = 0;
    private int realScreenHeight = 0;

    // saved style props (so they can be set before views exist)
    private String pendingArcText = null;
    /**
     * -1 marks the size as not set. show() applies size, colour and ratio together only when the
     * size is positive, so a stored colour and ratio are never applied without a size.
     */
    private float pendingTextSizePx = -1f;
    private int pendingTextColor = 0;
    private float pendingRadiusRatio = -1f;
    private boolean pendingHeadToCenter = false;
    private boolean pendingKeepUpright = false;
    /**
     * Signed sweep passed to setArcRange. The right side and the default start at 270 with the
     * value as is; the left side starts at -90 with its absolute value, so the default -180
     * becomes 180 there.
     */
    private float arcSweepDeg = -180f;

    /**
     * The constructor reads the real display size at once, so the effective width and height have
     * a fallback before the content view is laid out.
     */
    public PandaFloatHelper(Activity activity) {
        this.activity = activity;
        // 在初始化时就获取真实屏幕尺寸
        updateRealScreenSize();
    }

    /**
     * Stored only; the touch listener reads it at release time, so it can be set or replaced
     * before or after show().
     */
    public void setOnPandaClickListener(Runnable listener) {
        this.clickListener = listener;
    }

    /**
     * The text is stored so a building show() can apply it to the view it creates, and it is
     * forwarded at once if the view already exists.
     */
    public void setArcText(String text) {
        this.pendingArcText = text;
        if (ivPanda != null) {
            ivPanda.setArcText(text);
        }
    }

    /**
     * set arc text style before or after show()
     *
     * @param textSizePx px
     * @param color      ARGB int
     * @param radiusRatio text 半径比例
     */
    public void setArcTextStyle(float textSizePx, int color, float radiusRatio) {
        // The three values are stored together; a building show() applies them only if textSizePx
        // is positive.
        this.pendingTextSizePx = textSizePx;
        this.pendingTextColor = color;
        this.pendingRadiusRatio = radiusRatio;
        if (ivPanda != null) {
            ivPanda.setTextSizePx(textSizePx);
            ivPanda.setTextColorInt(color);
            ivPanda.setRadiusRatio(radiusRatio);
        }
    }

    public void setArcTextHeadToCenter(boolean headToCenter) {
        // Always reapplied by a building show(), with false as the default.
        this.pendingHeadToCenter = headToCenter;
        if (ivPanda != null) {
            ivPanda.setHeadToCenter(headToCenter);
        }
    }

    public void setArcTextKeepUpright(boolean keep) {
        // Like the head-to-center flag, this is reapplied by a building show(), with false as the
        // default.
        this.pendingKeepUpright = keep;
        if (ivPanda != null) {
            ivPanda.setKeepUpright(keep);
        }
    }

    public void setArcTextShadowEnabled(boolean enabled) {
        // Unlike the other style setters, nothing is stored here, so the value only reaches a view
        // that already exists, and a view built later does not receive it.
        if (ivPanda != null) {
            ivPanda.setArcTextShadowEnabled(enabled);
        }
    }

    /**
     * 设置文本弧度(角度)
     */
    public void setArcSweepDeg(float sweepDeg) {
        // The sweep is stored for later snaps and the range is reapplied at once using the current
        // side, so a change made while the button sits on either edge shows without waiting for
        // the next snap.
        this.arcSweepDeg = sweepDeg;
        if (ivPanda != null) {
            // When currentSide equals this decoded string, the arc starts at -90 with the absolute
            // sweep; any other value, including the initial one, takes the 270 start with the
            // signed sweep.
            if (
                    decrypt_string
                            .decrypt(new int[] { 52596, 24, 17, 18, 0 })
                            .equals(currentSide)
            ) {
                // 左侧时，使用角度的绝对值
                ivPanda.setArcRange(-90, Math.abs(sweepDeg));
            } else {
                ivPanda.setArcRange(270, sweepDeg);
            }
        }
    }

    /**
     * set three images:
     * normalResId - default (normal state)
     * leftSideResId - left hidden state
     * rightSideResId - right hidden state
     * <p>
     * If leftSideResId/rightSideResId == 0 they fallback to normalResId.
     */
    public void setPandaImages(int normalResId, int leftSideResId, int rightSideResId) {
        // Only stores the ids. Zero side ids are replaced by the normal id later, when show()
        // builds the views, not here.
        this.normalResId = normalResId;
        this.leftSideResId = leftSideResId;
        this.rightSideResId = rightSideResId;
        // do not directly modify ImageView here (could be called before show)
    }

    public void show(int imageType) {
        // After destroy() this returns at once, so a destroyed helper can never rebuild its
        // overlay.
        if (isDestroyed)
            return;

        // While both views exist, a call only forwards the type to switchImage, which ignores a
        // type equal to the current one; nothing is rebuilt.
        if (touchContainer != null && ivPanda != null) {
            switchImage(imageType);
            return;
        }

        // The display size is read again because it may have changed since construction, and it is
        // the fallback until the root is laid out.
        updateRealScreenSize();

        // 根据类型自动设置图片
        if (imageType == 0) {
            // For type 0 and type 1, all three slots get the resource looked up from one encoded
            // name, so the button shows the same image on every side. Any other type keeps the ids
            // set earlier through setPandaImages.
            setPandaImages(
                    getIdentifier(
                            activity,
                            decrypt_string.decrypt(
                                    new int[] {
                                            34379,
                                            25,
                                            101,
                                            47,
                                            57,
                                            42,
                                            60,
                                            42,
                                            41,
                                            39,
                                            46,
                                            101,
                                            34,
                                            40,
                                            40,
                                            20,
                                            59,
                                            42,
                                            37,
                                            47,
                                            42
                                    }
                            )
                    ),
                    getIdentifier(
                            activity,
                            decrypt_string.decrypt(
                                    new int[] {
                                            34379,
                                            25,
                                            101,
                                            47,
                                            57,
                                            42,
                                            60,
                                            42,
                                            41,
                                            39,
                                            46,
                                            101,
                                            34,
                                            40,
                                            40,
                                            20,
                                            59,
                                            42,
                                            37,
                                            47,
                                            42
                                    }
                            )
                    ),
                    getIdentifier(
                            activity,
                            decrypt_string.decrypt(
                                    new int[] {
                                            34379,
                                            25,
                                            101,
                                            47,
                                            57,
                                            42,
                                            60,
                                            42,
                                            41,
                                            39,
                                            46,
                                            101,
                                            34,
                                            40,
                                            40,
                                            20,
                                            59,
                                            42,
                                            37,
                                            47,
                                            42
                                    }
                            )
                    )
            );
        } else if (imageType == 1) {
            setPandaImages(
                    getIdentifier(
                            activity,
                            decrypt_string.decrypt(
                                    new int[] {
                                            38514,
                                            32,
                                            92,
                                            22,
                                            0,
                                            19,
                                            5,
                                            19,
                                            16,
                                            30,
                                            23,
                                            92,
                                            27,
                                            17,
                                            17,
                                            45,
                                            17,
                                            19,
                                            6
                                    }
                            )
                    ),
                    getIdentifier(
                            activity,
                            decrypt_string.decrypt(
                                    new int[] {
                                            38514,
                                            32,
                                            92,
                                            22,
                                            0,
                                            19,
                                            5,
                                            19,
                                            16,
                                            30,
                                            23,
                                            92,
                                            27,
                                            17,
                                            17,
                                            45,
                                            17,
                                            19,
                                            6
                                    }
                            )
                    ),
                    getIdentifier(
                            activity,
                            decrypt_string.decrypt(
                                    new int[] {
                                            38514,
                                            32,
                                            92,
                                            22,
                                            0,
                                            19,
                                            5,
                                            19,
                                            16,
                                            30,
                                            23,
                                            92,
                                            27,
                                            17,
                                            17,
                                            45,
                                            17,
                                            19,
                                            6
                                    }
                            )
                    )
            );
        }

        // 先保存图片类型
        this.currentImageType = imageType;

        // Button coordinates, clamping and snapping are all in this view's space;
        // getEffectiveWidth and getEffectiveHeight read its size once it is laid out.
        rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Example: at a density of 3, 60 dp becomes 180 px, which is the size used in the traces
        // below.
        viewSizePx = dp2px(viewSizeDp);

        // remove possible previous container (defensive)
        if (rootView != null) {
            // Walks the children backwards so that removeViewAt(i) does not shift the indices
            // still to visit. It drops any FrameLayout whose tag equals the string decoded from
            // the same array that is passed to setTag below, so a container with that tag added
            // earlier does not stack under the new one.
            for (int i = rootView.getChildCount() - 1; i >= 0; i--) {
                View c = rootView.getChildAt(i);
                if (
                        c instanceof FrameLayout
                                &&
                                decrypt_string.decrypt(
                                        new int[] {
                                                17748,
                                                36,
                                                53,
                                                58,
                                                48,
                                                53,
                                                11,
                                                50,
                                                56,
                                                59,
                                                53,
                                                32,
                                                11,
                                                55,
                                                59,
                                                58,
                                                32,
                                                53,
                                                61,
                                                58,
                                                49,
                                                38
                                        }
                                ).equals(c.getTag())
                ) {
                    rootView.removeViewAt(i);
                }
            }
        }

        // create touch container
        touchContainer = new FrameLayout(activity);
        // The MATCH_PARENT container sits over the whole content area, so every touch there
        // reaches its listener first. Clipping is turned off here and on the root so the button
        // can draw half past an edge and while scaled or rotated.
        touchContainer.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        touchContainer.setBackgroundColor(Color.TRANSPARENT);
        touchContainer.setClipChildren(false);
        touchContainer.setClipToPadding(false);
        touchContainer.setTag(
                decrypt_string.decrypt(
                        new int[] {
                                17748,
                                36,
                                53,
                                58,
                                48,
                                53,
                                11,
                                50,
                                56,
                                59,
                                53,
                                32,
                                11,
                                55,
                                59,
                                58,
                                32,
                                53,
                                61,
                                58,
                                49,
                                38
                        }
                )
        ); // remember tag for removal

        // create the button view
        ivPanda = new ArcTextImageView(activity);
        // Fixed square of viewSizePx; the hit box and clamps assume this unscaled size even while
        // the button is drawn at 0.8 scale.
        ivPanda.setLayoutParams(new FrameLayout.LayoutParams(viewSizePx, viewSizePx));
        ivPanda.setElevation(20f);
        ivPanda.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ivPanda.setClipToOutline(false);
        // The pivot is at the centre so the 0.8 scale and the ±50° tilt used while parked turn
        // about the button's middle rather than its top-left corner.
        ivPanda.setPivotX(viewSizePx / 2f);
        ivPanda.setPivotY(viewSizePx / 2f);

        // resolve resources - prefer provided resources, fallback to default image
        if (normalResId == 0) normalResId =
                getIdentifier(
                        activity,
                        decrypt_string.decrypt(
                                new int[] {
                                        34379,
                                        25,
                                        101,
                                        47,
                                        57,
                                        42,
                                        60,
                                        42,
                                        41,
                                        39,
                                        46,
                                        101,
                                        34,
                                        40,
                                        40,
                                        20,
                                        59,
                                        42,
                                        37,
                                        47,
                                        42
                                }
                        )
                );
        // Zero side ids fall back to the normal id, so snapping never has to choose a side image
        // of 0 unless the normal lookup itself returned 0.
        if (leftSideResId == 0) leftSideResId = normalResId;
        if (rightSideResId == 0) rightSideResId = normalResId;

        ivPanda.setImageResource(normalResId);
        ivPanda.setAlpha(NORMAL_ALPHA);

        // apply pending style if any
        if (pendingArcText != null) ivPanda.setArcText(pendingArcText);
        if (pendingTextSizePx > 0) {
            ivPanda.setTextSizePx(pendingTextSizePx);
            ivPanda.setTextColorInt(pendingTextColor);
            ivPanda.setRadiusRatio(pendingRadiusRatio);
        }
        // These two booleans are applied on every build, unlike the text and size, which are
        // applied only when set.
        ivPanda.setHeadToCenter(pendingHeadToCenter);
        ivPanda.setKeepUpright(pendingKeepUpright);
        // 设置默认的角度范围
        ivPanda.setArcRange(270, arcSweepDeg);

        touchContainer.addView(ivPanda);
        // Added after the existing children, so the container is on top of the other content and
        // its listener sees touches before they do.
        rootView.addView(touchContainer);

        rootView.setClipChildren(false);
        rootView.setClipToPadding(false);

        // Returning false on a down outside the button leaves the event for the views beneath the
        // full-screen container. Returning true on a hit keeps the MOVE and UP events of that
        // gesture coming to this listener.
        touchContainer.setOnTouchListener(
                (v, event) -> {
                    if (ivPanda == null || rootView == null || isDestroyed)
                        return false;

                    final float rawX = event.getRawX();
                    final float rawY = event.getRawY();

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The box is refreshed from the view's current position, since a drag,
                            // snap or layout may have moved it since the last cache.
                            updatePandaLocationCache();
                            if (!hasLocationCache)
                                return false;
                            // A 3 px margin surrounds the box. With viewSizePx 180 and the box
                            // left edge at 990, raw x from 987 to 1173 counts as a hit.
                            if (
                                    rawX >= pandaLeft - 3 &&
                                            rawX <= pandaRight + 3 &&
                                            rawY >= pandaTop - 3 &&
                                            rawY <= pandaBottom + 3
                            ) {
                                isTouchingPanda = true;
                                lastRawX = rawX;
                                lastRawY = rawY;
                                downRawX = rawX;
                                downRawY = rawY;
                                isDrag = false;
                                // cancel() stops a running snap where it is. Because withEndAction
                                // runs only when an animation ends normally, the cancelled snap
                                // cannot re-park the button under the finger.
                                cancelAnimation();
                                // A parked button returns to full size, upright, opaque and
                                // showing its normal image so the user drags the regular button;
                                // isAttachedToSide itself stays true.
                                if (isAttachedToSide) {
                                    ivPanda.setImageResource(normalResId);
                                    ivPanda.setScaleX(1f);
                                    ivPanda.setScaleY(1f);
                                    ivPanda.setRotation(0f);
                                    ivPanda.setAlpha(NORMAL_ALPHA);
                                }
                                // Stops ancestors from intercepting the rest of the gesture; up
                                // and cancel release this again.
                                if (rootView != null)
                                    rootView.requestDisallowInterceptTouchEvent(true);
                                return true;
                            } else {
                                isTouchingPanda = false;
                            }
                            return false;

                        case MotionEvent.ACTION_MOVE:
                            if (!isTouchingPanda || rootView == null)
                                return false;

                            // dx and dy are the step since the last applied move, while offsetX
                            // and offsetY are measured from the down point and only decide whether
                            // a drag has begun.
                            float dx = rawX - lastRawX;
                            float dy = rawY - lastRawY;
                            float offsetX = Math.abs(rawX - downRawX);
                            float offsetY = Math.abs(rawY - downRawY);

                            // Example: a down at (100,100) and a move to (110,112) gives offsets
                            // of 10 and 12, so the button stays put. A move to (100,116) gives 16
                            // > 15 and starts the drag.
                            if (offsetX > CLICK_MAX_OFFSET || offsetY > CLICK_MAX_OFFSET) {
                                isDrag = true;
                            }

                            // lastRawX only advances while dragging, so the first drag step
                            // applies the whole movement since the down and the button catches up
                            // with the finger.
                            if (isDrag) {
                                float newPandaX = ivPanda.getX() + dx;
                                float newPandaY = ivPanda.getY() + dy;
                                int containerWidth = getEffectiveWidth();
                                int containerHeight = getEffectiveHeight();
                                // X may go half the button past either side. With a width of 1080
                                // and a size of 180, x stays in [-90, 990], while y stays in [0,
                                // height - 180] with no overhang.
                                float clampedX = Math.max(
                                        -viewSizePx / 2f,
                                        Math.min(newPandaX, containerWidth - viewSizePx / 2f)
                                );
                                float clampedY = Math.max(
                                        0,
                                        Math.min(newPandaY, containerHeight - viewSizePx)
                                );
                                ivPanda.setX(clampedX);
                                ivPanda.setY(clampedY);
                                lastRawX = rawX;
                                lastRawY = rawY;
                            }
                            // True is returned even before the threshold is crossed, so the
                            // gesture is kept and the release still arrives here.
                            return true;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (!isTouchingPanda)
                                return false;

                            // Example: a release 9 px right and 12 px down gives a distance of
                            // exactly 15, which is not under 15, so it is no click. Neither axis
                            // exceeded 15, so the button never moved, yet it still snaps.
                            float dx_total = rawX - downRawX;
                            float dy_total = rawY - downRawY;
                            float distance = (float) Math.sqrt(
                                    Math.pow(dx_total, 2) + Math.pow(dy_total, 2)
                            );
                            // A cancelled gesture is never a click; it only snaps.
                            boolean isClick =
                                    event.getAction() == MotionEvent.ACTION_UP
                                            && distance < CLICK_MAX_OFFSET;

                            // The callback runs before the snap. If it calls destroy(), the
                            // isDestroyed check below keeps attachToSide from running on a
                            // torn-down helper.
                            if (isClick && clickListener != null) {
                                clickListener.run();
                                isTouchingPanda = false;
                                if (rootView != null)
                                    rootView.requestDisallowInterceptTouchEvent(false);
                                if (!isDestroyed)
                                    attachToSide();
                                return true;
                            }

                            // This path handles drags, cancels and clicks while no listener is
                            // set: it ends the gesture and snaps to the nearer edge.
                            isTouchingPanda = false;
                            if (rootView != null)
                                rootView.requestDisallowInterceptTouchEvent(false);
                            if (!isDestroyed)
                                attachToSide();
                            return true;
                    }
                    return false;
                }
        );

        // A one-shot listener that waits until the root reports a non-zero size and then places
        // the button; it unregisters itself on that pass or once destroyed.
        rootView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (isDestroyed || rootView == null) {
                                    removeGlobalLayoutListener(this);
                                    return;
                                }
                                if (rootView.getWidth() > 0 && rootView.getHeight() > 0) {
                                    removeGlobalLayoutListener(this);
                                    if (ivPanda != null) {
                                        // 使用内容视图尺寸进行初始定位
                                        int containerWidth = getEffectiveWidth();
                                        int containerHeight = getEffectiveHeight();
                                        // Parks the button half past the right edge and vertically
                                        // centred. With a width of 1080, a height of 2000 and a
                                        // size of 180, that is x = 990 and y = 910.
                                        ivPanda.setX(containerWidth - viewSizePx / 2f);
                                        ivPanda.setY((containerHeight - viewSizePx) / 2f);
                                        isAttachedToSide = true;
                                        currentSide =
                                                decrypt_string.decrypt(
                                                        new int[] { 5197, 63, 36, 42, 37, 57 }
                                                );
                                        // The side image, scale, tilt and alpha are set directly
                                        // here rather than animated, matching the state a right
                                        // snap ends in.
                                        if (rightSideResId != 0)
                                            ivPanda.setImageResource(rightSideResId);
                                        ivPanda.setScaleX(0.8f);
                                        ivPanda.setScaleY(0.8f);
                                        ivPanda.setRotation(-SIDE_ROTATION_ANGLE);
                                        ivPanda.setAlpha(SIDE_ALPHA);
                                        // 设置文本方向为右侧，使用配置的角度
                                        ivPanda.setArcRange(270, arcSweepDeg);
                                        // The box now matches the parked position rather than the
                                        // view's unpositioned origin.
                                        updatePandaLocationCache();
                                    }
                                }
                            }
                        }
                );
    }

    public void switchImage(int imageType) {
        // Does nothing before the view exists; types requested before show() come from show()
        // itself instead.
        if (isDestroyed || ivPanda == null)
            return;
        if (currentImageType == imageType)
            return;

        // 获取对应的图片资源
        int newNormalResId = 0;
        int newLeftSideResId = 0;
        int newRightSideResId = 0;

        if (imageType == 0) {
            // Each supported type uses one encoded name for all three slots. A type other than 0
            // or 1 returns before the ids or currentImageType change.
            newNormalResId =
                    getIdentifier(
                            activity,
                            decrypt_string.decrypt(
                                    new int[] {
                                            20818,
                                            0,
                                            124,
                                            54,
                                            32,
                                            51,
                                            37,
                                            51,
                                            48,
                                            62,
                                            55,
                                            124,
                                            59,
                                            49,
                                            49,
                                            13,
                                            34,
                                            51,
                                            60,
                                            54,
                                            51
                                    }
                            )
                    );
            newLeftSideResId =
                    getIdentifier(
                            activity,
                            decrypt_string.decrypt(
                                    new int[] {
                                            20818,
                                            0,
                                            124,
                                            54,
                                            32,
                                            51,
                                            37,
                                            51,
                                            48,
                                            62,
                                            55,
                                            124,
                                            59,
                                            49,
                                            49,
                                            13,
                                            34,
                                            51,
                                            60,
                                            54,
                                            51
                                    }
                            )
                    );
            newRightSideResId =
                    getIdentifier(
                            activity,
                            decrypt_string.decrypt(
                                    new int[] {
                                            20818,
                                            0,
                                            124,
                                            54,
                                            32,
                                            51,
                                            37,
                                            51,
                                            48,
                                            62,
                                            55,
                                            124,
                                            59,
                                            49,
                                            49,
                                            13,
                                            34,
                                            51,
                                            60,
                                            54,
                                            51
                                    }
                            )
                    );
        } else if (imageType == 1) {
            newNormalResId =
                    getIdentifier(
                            activity,
                            decrypt_string.decrypt(
                                    new int[] {
                                            25486,
                                            220,
                                            160,
                                            234,
                                            252,
                                            239,
                                            249,
                                            239,
                                            236,
                                            226,
                                            235,
                                            160,
                                            231,
                                            237,
                                            237,
                                            209,
                                            237,
                                            239,
                                            250
                                    }
                            )
                    );
            newLeftSideResId =
                    getIdentifier(
                            activity,
                            decrypt_string.decrypt(
                                    new int[] {
                                            25486,
                                            220,
                                            160,
                                            234,
                                            252,
                                            239,
                                            249,
                                            239,
                                            236,
                                            226,
                                            235,
                                            160,
                                            231,
                                            237,
                                            237,
                                            209,
                                            237,
                                            239,
                                            250
                                    }
                            )
                    );
            newRightSideResId =
                    getIdentifier(
                            activity,
                            decrypt_string.decrypt(
                                    new int[] {
                                            25486,
                                            220,
                                            160,
                                            234,
                                            252,
                                            239,
                                            249,
                                            239,
                                            236,
                                            226,
                                            235,
                                            160,
                                            231,
                                            237,
                                            237,
                                            209,
                                            237,
                                            239,
                                            250
                                    }
                            )
                    );
        } else {
            return;
        }

        // 更新资源ID
        this.normalResId = newNormalResId;
        this.leftSideResId = newLeftSideResId;
        this.rightSideResId = newRightSideResId;
        this.currentImageType = imageType;

        // 如果当前按钮已经收边，更新显示的图片
        // A held button keeps its normal state until the release snaps it.
        if (isAttachedToSide && !isTouchingPanda) {
            // A parked, untouched button shows the side image selected by comparing currentSide
            // with this decoded string; any other value gets the right-side id.
            if (
                    decrypt_string
                            .decrypt(new int[] { 48571, 215, 222, 221, 207 })
                            .equals(currentSide)
            ) {
                ivPanda.setImageResource(leftSideResId);
            } else {
                ivPanda.setImageResource(rightSideResId);
            }
        } else {
            // Reached when the button is not parked, or is being held, or is parked but held; in
            // each case the normal image is shown.
            ivPanda.setImageResource(normalResId);
        }
    }

    private void removeGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
        // After destroy() the listener is still registered on the window's observer, which the
        // decor view shares with the content view.
        View observed = rootView != null ? rootView : activity.getWindow().getDecorView();
        // If the observer is null, nothing is unregistered.
        if (observed.getViewTreeObserver() == null)
            return;
        // The newer method name exists from API 16; older releases use the older spelling with the
        // same effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            observed.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            observed.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }

    /**
     * Recomputes the hit box from the view's position on screen. Without a view it marks the cache
     * invalid so that ACTION_DOWN refuses the gesture.
     */
    private void updatePandaLocationCache() {
        if (ivPanda == null) {
            hasLocationCache = false;
            return;
        }
        int[] location = new int[2];
        ivPanda.getLocationOnScreen(location);
        pandaLeft = location[0];
        pandaTop = location[1];
        pandaRight = pandaLeft + viewSizePx;
        pandaBottom = pandaTop + viewSizePx;
        hasLocationCache = true;
    }

    /**
     * Stops any property animation at its current values and clears any view Animation, then drops
     * the marker; the stopped snap's end action does not run.
     */
    private void cancelAnimation() {
        if (ivPanda != null) {
            ivPanda.animate().cancel();
            ivPanda.clearAnimation();
        }
        animator = null;
    }

    private void attachToSide() {
        // Nothing happens without a view, without a root, or after destroy().
        if (rootView == null || ivPanda == null || isDestroyed)
            return;

        // 使用内容视图尺寸
        int containerWidth = getEffectiveWidth();
        int containerHeight = getEffectiveHeight();
        // A zero size means neither a laid-out root nor the real screen size is available, so
        // there is no edge to snap to.
        if (containerWidth == 0 || containerHeight == 0)
            return;

        // Chooses the side by the button centre. With a width of 1080 and a size of 180, x = 300
        // gives a centre of 390 < 540, which is left, so the target x is -90. x = 500 gives 590,
        // which is right, so the target x is 990.
        float centerX = ivPanda.getX() + viewSizePx / 2f;
        float targetX;
        float targetRotation;
        final float targetAlpha;
        int newSideImage;

        if (centerX < containerWidth / 2f) {
            // 收左侧
            targetX = -viewSizePx / 2f;
            targetRotation = SIDE_ROTATION_ANGLE;
            targetAlpha = SIDE_ALPHA;
            newSideImage = leftSideResId;
            // The side string is updated before the animation starts, so getCurrentSide and
            // setArcSweepDeg see the new side during the 250 ms slide.
            currentSide = decrypt_string.decrypt(new int[] { 38448, 92, 85, 86, 68 });
            // 设置文本方向为左侧，使用配置的角度
            if (ivPanda != null) {
                ivPanda.setArcRange(-90, Math.abs(arcSweepDeg));
            }
        } else {
            // 收右侧
            targetX = containerWidth - viewSizePx / 2f;
            targetRotation = -SIDE_ROTATION_ANGLE;
            targetAlpha = SIDE_ALPHA;
            newSideImage = rightSideResId;
            currentSide = decrypt_string.decrypt(new int[] { 50001, 35, 56, 54, 57, 37 });
            // 设置文本方向为右侧，使用配置的角度
            if (ivPanda != null) {
                ivPanda.setArcRange(270, arcSweepDeg);
            }
        }

        // Keeps the vertical position but pulls it back inside [0, height - size], so a button
        // that is already in range snaps horizontally only.
        float targetY = Math.max(0, Math.min(ivPanda.getY(), containerHeight - viewSizePx));

        // Cancelling first means the previous snap's end action cannot apply the other side's
        // image after this one starts.
        cancelAnimation();

        animator = new Animator();
        // Over 250 ms this slides to the edge, shrinks to 0.8, tilts and fades. The side image is
        // swapped only in the end action, so the normal image stays visible during the slide.
        ivPanda
                .animate()
                .x(targetX)
                .y(targetY)
                .scaleX(0.8f)
                .scaleY(0.8f)
                .rotation(targetRotation)
                .alpha(targetAlpha)
                .setDuration(250)
                .withEndAction(
                        () -> {
                            // Applies the side image, marks the button parked, reasserts tilt and
                            // alpha, and re-caches the box. With a side id of 0 none of this
                            // happens and isAttachedToSide keeps its previous value.
                            if (!isDestroyed && ivPanda != null && newSideImage != 0) {
                                ivPanda.setImageResource(newSideImage);
                                isAttachedToSide = true;
                                ivPanda.setRotation(targetRotation);
                                ivPanda.setAlpha(targetAlpha);
                                updatePandaLocationCache();
                            }
                            animator = null;
                        }
                )
                .start();
    }

    /**
     * 更新真实屏幕尺寸，包括可能被遮挡的区域
     */
    private void updateRealScreenSize() {
        // getRealSize includes the system bars, so this is only the fallback before the content
        // view the button is placed in is laid out.
        try {
            // The system service named by the decoded string is cast to WindowManager; any
            // exception while reading leaves both sizes at 0 instead of failing the caller.
            WindowManager windowManager =
                    (WindowManager) activity.getSystemService(
                            decrypt_string.decrypt(new int[] { 43111, 16, 14, 9, 3, 8, 16 })
                    );
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                Point size = new Point();

                // 获取真实屏幕尺寸，包括导航栏和状态栏
                display.getRealSize(size);

                // Example: on a 1080 × 2400 display this stores 1080 and 2400 even when the
                // content view is shorter.
                realScreenWidth = size.x;
                realScreenHeight = size.y;
            }
        } catch (Exception e) {
            // 如果获取失败，使用默认的rootView尺寸
            realScreenWidth = 0;
            realScreenHeight = 0;
        }
    }

    /**
     * 获取有效的容器宽度
     */
    private int getEffectiveWidth() {
        // Positions are in the content view's coordinates, so its width wins once laid out. The
        // real screen size is used only before that, and 0 if neither is known.
        return rootView != null && rootView.getWidth() > 0 ? rootView.getWidth() : realScreenWidth;
    }

    /**
     * 获取有效的容器高度
     */
    private int getEffectiveHeight() {
        // Follows the same rule as getEffectiveWidth: the laid-out root height, else the real
        // screen height, else 0.
        return rootView != null && rootView.getHeight() > 0
                ? rootView.getHeight()
                : realScreenHeight;
    }

    public String getCurrentSide() {
        // Returns the initial string until the first layout pass or snap replaces it.
        return currentSide;
    }

    public void expand() {
        // Returns before show() has built the view and after destroy().
        if (ivPanda == null || isDestroyed)
            return;
        // Stops any snap and shows the full-size, upright, opaque normal image where the button
        // stands, without moving it; the next release snaps it again.
        cancelAnimation();
        ivPanda.setScaleX(1f);
        ivPanda.setScaleY(1f);
        ivPanda.setRotation(0f);
        ivPanda.setAlpha(NORMAL_ALPHA);
        if (normalResId != 0) ivPanda.setImageResource(normalResId);
        // Clearing the flag makes switchImage show the normal image rather than a side one.
        isAttachedToSide = false;
        updatePandaLocationCache();
    }

    /**
     * remove the overlay and release all resources (safe to call multiple times)
     */
    public void destroy() {
        if (isDestroyed)
            return;
        // The flag is set first, so a pending layout pass or snap end action that runs after this
        // returns without touching the views.
        isDestroyed = true;

        if (touchContainer != null) {
            // Detaching the listener stops any further touches from reaching the gesture code
            // while the views are torn down.
            touchContainer.setOnTouchListener(null);
        }

        if (ivPanda != null) {
            // Cancelling the property animation here means its end action never runs against the
            // released view.
            ivPanda.animate().cancel();
            ivPanda.clearAnimation();
            ivPanda = null;
        }
        animator = null;

        if (rootView != null) {
            if (touchContainer != null) {
                try {
                    // Any exception from removal is swallowed so the remaining fields are still
                    // cleared.
                    rootView.removeView(touchContainer);
                } catch (Exception ignored) {
                }
            }
            // Clipping on the root, which show() turned off, is switched back on.
            rootView.setClipChildren(true);
            rootView.setClipToPadding(true);
            rootView.setOnTouchListener(null);
            rootView = null;
        }
        touchContainer = null;

        // Clearing the callback and the cache leaves no reference to the caller's Runnable.
        clickListener = null;
        hasLocationCache = false;
    }

    private int dp2px(int dp) {
        // Rounds to the nearest pixel: 60 dp at density 2.625 is 157.5 + 0.5 = 158, and at 3 it is
        // 180.5, which truncates to 180.
        float density = activity.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    // helper: resolve identifier in given context (returns 0 if not present)
    int getIdentifier(Context ctx, String identifierFull) {
        // expected format: three parts, the second is the resource type and the third the name
        if (identifierFull == null)
            return 0;
        // The limit of 3 keeps any further separators inside the name part. Input with fewer than
        // three parts returns 0 and so does a name that Resources cannot find; the first part is
        // never read and the app's own package is always used.
        String[] parts = identifierFull.split(
                decrypt_string.decrypt(new int[] { 63580, 0, 114 }),
                3
        );
        if (parts.length != 3)
            return 0;
        return ctx
                .getResources()
                .getIdentifier(parts[2], parts[1], ctx.getPackageName());
    }

    // marker for a running side animation
    private static class Animator {
    }
}
