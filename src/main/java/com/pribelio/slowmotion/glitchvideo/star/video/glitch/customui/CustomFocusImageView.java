/*
 * Shows a bitmap behind a centred crop frame of fixed aspect ratio, dims everything outside the
 * frame, and lets the user drag the image to choose which part the frame covers. focusPoint holds
 * the chosen centre in bitmap pixels. setImageBitmap and onMeasure rebuild the frame (focusRect),
 * the allowed range (limitRect) and the on-screen image bounds (destRect), and onDraw paints from
 * them. Touch moves convert finger travel into bitmap pixels through scaleX/scaleY. On release the
 * centre is reported to FocusInterface as a 0..1 fraction, and fadeRunnable animates the mask
 * alpha back up.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

public class CustomFocusImageView extends AppCompatImageView implements View.OnTouchListener {
    private static final String TAG = "CustomFocusImageView";
    private int imageWidth = 0;
    private int imageHeight = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int focusPadding;
    /**
     * Bitmap pixels per view pixel along x, refreshed on every onDraw and used by moveFocusPoint
     * to turn finger travel into bitmap pixels.
     */
    private float scaleX;
    private float scaleY;
    private float thicknessNormal;
    private float thicknessPressed;
    private Paint paint;
    private Path focusPath = new Path();
    private Rect focusRect = new Rect();
    private AspectRatio aspectRatio = AspectRatio.OUTPUT_3x4;
    private FocusState focusState = FocusState.NORMAL;
    private Rect imageRect = new Rect();
    private Rect destRect = new Rect();
    /**
     * Range in bitmap pixels that focusPoint is clamped to, so the crop window centred on it stays
     * inside the bitmap.
     */
    private Rect limitRect = new Rect();
    private boolean touchEnabled = true;
    /**
     * Last raw screen position seen during a drag, used to compute the delta of the next move
     * event.
     */
    private FocusPoint touchPoint = new FocusPoint(0, 0);
    /**
     * Crop centre in bitmap pixels, as opposed to focusX/focusY, which are fractions of the bitmap
     * size.
     */
    private FocusPoint focusPoint;
    private FocusInterface focusInterface;
    /**
     * Fractions of width and height that initFocusPoint turns into focusPoint; 0.5 means the
     * bitmap centre.
     */
    private float focusX = 0.5f;
    private float focusY = 0.5f;
    private Bitmap bitmap;
    private int canvasColor;
    /**
     * Alpha of the mask outside the frame: 255 normally, 127 when dimmed, 51 while touching, then
     * faded back by fadeRunnable.
     */
    private int alpha = 255;
    private boolean dimmed = false;
    private long animStartTime;
    /**
     * When true, the next run of fadeRunnable starts a fresh one-second fade from the current
     * time.
     */
    private boolean restartAnimation = false;
    private Handler handler = new Handler();
    private Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            long now = getSystemTime();
            if (restartAnimation) {
                animStartTime = now;
                restartAnimation = false;
            }
            // Seconds since the fade began; the fade ends once this reaches one second.
            float t = (now - animStartTime) / 1000.0f;
            if (t < 1.0f) {
                alpha = fadeAlpha(t);
                invalidate();
                // Reschedules itself about every 33 ms, giving roughly 30 frames per second until
                // the second is over.
                handler.postDelayed(this, 33);
            } else {
                alpha = fadeAlpha(1.0f);
                invalidate();
                // Flags the finished fade so a later post starts over instead of jumping straight
                // to the end.
                restartAnimation = true;
            }
        }
    };


    public CustomFocusImageView(Context context) {
        super(context);
        initView();
    }

    public CustomFocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomFocusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * initFocusPoint must run before anything calls updateDestRect, because scaleFocusX and
     * scaleFocusY read focusPoint.
     */
    private void initView() {
        loadDimensions();
        updateImageSize();
        initPaint();
        initFocusPoint();
        canvasColor = withAlpha(GlitchStarUtils.getColorCompat(getContext(), R.color.color_black), 255);
        setOnTouchListener(this);
    }

    private void loadDimensions() {
        thicknessNormal = GlitchStarUtils.getDimension(getContext(), R.dimen.custom_focus_rect_thickness_normal);
        thicknessPressed = GlitchStarUtils.getDimension(getContext(), R.dimen.custom_focus_rect_thickness_pressed);
    }

    /**
     * There are two aspect ratios: 3:4 and 4:3.
     * "kOutput3x4" selects 3:4, any other non-null value selects 4:3; the layout is always refreshed.
     *
     * @param newRatio ratio key, ignored if null
     */
    public void setOutputAspectRatio(String newRatio) {
        if (newRatio != null) {
            if (newRatio.equals("kOutput3x4")) {
                aspectRatio = AspectRatio.OUTPUT_3x4;
            } else {
                aspectRatio = AspectRatio.OUTPUT_4x3;
            }
        }
        // limitRect depends on the ratio, so it is rebuilt here; focusRect is rebuilt in onMeasure
        // after requestLayout.
        updateLimitRect();
        requestLayout();
        invalidate();
    }

    /**
     * Init focus point at the current focus fraction of the image
     */
    private void initFocusPoint() {
        focusPadding = (int) GlitchStarUtils.getDimension(getContext(), R.dimen.focus_rect_padding);
        // Converts the stored fractions to bitmap pixels, replacing any position reached by
        // dragging.
        focusPoint = new FocusPoint(imageWidth *focusX, imageHeight *focusY);
        updateLimitRect();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(GlitchStarUtils.getColorCompat(getContext(), R.color.red));
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    // ==============================================================
    // Update the rect the focus point may move in
    // ==============================================================
    private void updateLimitRect() {
        float imageRectWidth;
        float imageRectHeight;
        if (aspectRatio == AspectRatio.OUTPUT_4x3) {
            // Finds the largest window of the current ratio that fits in the bitmap: width-limited
            // when the bitmap is narrower than height times ratio, otherwise height-limited.
            if (imageWidth < imageHeight * aspectRatio.getRatio()) {
                imageRectWidth = imageWidth;
                imageRectHeight = (float) (imageWidth / aspectRatio.getRatio());
            } else {
                imageRectHeight = imageHeight;
                imageRectWidth = (float) (imageHeight * aspectRatio.getRatio());
            }
        } else {
            if (imageWidth <imageHeight* aspectRatio.getRatio()) {
                imageRectWidth = imageWidth;
                imageRectHeight = (float) (imageWidth / aspectRatio.getRatio());
            } else {
                imageRectHeight = imageHeight;
                imageRectWidth = (float) (imageHeight * aspectRatio.getRatio());
            }
        }

        // Insets the bitmap by half the window on each side. For a 1000x1000 bitmap at 0.75 the
        // window is 750x1000, so limitRect is (375,500,625,500) and only horizontal movement
        // remains.
        int left = (int) (imageRectWidth / 2f - 0);
        int top = (int) (imageRectHeight / 2f - 0);
        limitRect = new Rect(left, top, imageWidth - left, imageHeight - top);
    }

    // ==============================================================
    // Update focus rect
    // ==============================================================
    private void updateFocusRect() {
        focusPath.reset();

        int newFocusHeight;
        int newFocusWidth;
        if (aspectRatio == AspectRatio.OUTPUT_4x3) {
            // Fits the largest rectangle of the ratio into the view, subtracting the padding on
            // both sides of the limiting dimension.
            if (viewWidth > viewHeight * aspectRatio.getRatio()) {
                newFocusHeight = viewHeight- focusPadding * 2;
                newFocusWidth = (int) (newFocusHeight * aspectRatio.getRatio());
            } else {
                newFocusWidth = viewWidth - focusPadding * 2;
                newFocusHeight = (int) (newFocusWidth / aspectRatio.getRatio());
            }
        } else {
            if (viewWidth < viewHeight * aspectRatio.getRatio()) {
                newFocusWidth = viewWidth - focusPadding * 2;
                newFocusHeight = (int) (newFocusWidth / aspectRatio.getRatio());
            } else {
                newFocusHeight = viewHeight- focusPadding * 2;
                newFocusWidth = (int) (newFocusHeight * aspectRatio.getRatio());
            }
        }
        // Centres the frame. For a 1080x1920 view at 0.75 with 20 px padding: width 1040, height
        // 1386, left 20, top 267, giving (20,267,1060,1653).
        int left = (viewWidth - newFocusWidth) / 2;
        int top = (viewHeight- newFocusHeight) / 2;
        setRect(focusRect, left, top, viewWidth - left, viewHeight- top);
        focusPath.addRect(focusRect.left, focusRect.top, focusRect.right, focusRect.bottom, Path.Direction.CW);
    }

    private void setRect(@NonNull Rect rect, int left, int top, int right, int bottom) {
        rect.left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // Paints the whole view with opaque canvasColor first, so areas the bitmap does not reach
        // stay solid.
        canvas.drawColor(canvasColor);
        updateScale();
        // Draws the full bitmap stretched into destRect.
        canvas.drawBitmap(getBitmap(), imageRect, destRect, paint);
        drawDimmingMask(canvas);
        drawFocusBorder(canvas);
    }

    private void updateScale() {
        updateImageRect();
        updateDestRect();
        // update new scale
        scaleX = (float) imageRect.width() / (float) destRect.width();
        scaleY = (float) imageRect.height() / (float) destRect.height();
    }

    private void drawDimmingMask(@NonNull Canvas canvas) {
        // Draw dimming mask
        canvas.clipRect(focusRect, Region.Op.DIFFERENCE);
        canvas.drawColor(getBackgroundColor());
    }

    private void drawFocusBorder(@NonNull Canvas canvas) {
        // Draw focus rect
        if (focusState == FocusState.NORMAL) {
            paint.setStrokeWidth(thicknessNormal);
        } else {
            paint.setStrokeWidth(thicknessPressed);
        }
        // The DIFFERENCE clip from drawDimmingMask is still active here, so stroke pixels inside
        // focusRect are not painted.
        canvas.drawPath(focusPath, paint);
    }

    private Bitmap getBitmap() {
        if (bitmap == null) {
            Drawable drawable = getDrawable();
            if (drawable instanceof BitmapDrawable)
                bitmap = ((BitmapDrawable) drawable).getBitmap();
        }

        // Without a BitmapDrawable, a new blank bitmap of at least 1x1 is returned on each call,
        // so drawBitmap always has a source.
        if (bitmap == null)
            return Bitmap.createBitmap(Math.max(1, imageWidth), Math.max(1, imageHeight), Bitmap.Config.ARGB_8888);

        return bitmap;
    }


    // ==============================================================
    // Measure
    // ==============================================================
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Set size
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // focusRect must be rebuilt before updateDestRect, which sizes and positions the image
        // relative to it.
        updateFocusRect();
        // Update dest rect to fit inside focus rect
        updateDestRect();
    }

    public void setImageBitmapDimmed(Bitmap bm, boolean dim) {
        dimmed = dim;
        // Sets the resting mask alpha; fadeAlpha fades back to the same value of 127 or 255 after
        // a drag.
        if (dim) alpha = 127;
        else alpha = 255;
        // Takes the starting crop centre from the listener if one is set; otherwise centres it.
        // initFocusPoint inside setImageBitmap converts it to pixels.
        if (focusInterface != null){
            focusX = focusInterface.getFocusX();
            focusY = focusInterface.getFocusY();
        }else {
            focusX = 0.5f;
            focusY = 0.5f;
        }
        setImageBitmap(bm);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Drops the cached bitmap so getBitmap picks up the new drawable rather than the old one.
        clearBitmapCache();
        updateImageSize();
        updateFocusRect();
        updateScale();
        // Runs after updateScale, so that call still used the previous focusPoint; onMeasure and
        // onDraw recompute destRect with the new one.
        initFocusPoint();
        requestLayout();
        invalidate();
    }

    private void updateImageSize() {
        imageHeight = getImageHeight();
        imageWidth = getImageWidth();
    }

    private void clearBitmapCache() {
        bitmap = null;
    }

    private void updateDestRect() {
        // Dividing by the smaller of the two bitmap-to-frame ratios scales the image so it covers
        // the frame in both directions. A 1000x1000 bitmap and a 1040x1386 frame give ratios 0.96
        // and 0.72, so destRect is about 1386x1386.
        float expanRatio = Math.min(imageWidth / (float) focusRect.width(), imageHeight / (float) focusRect.height());
        int destWidth = (int) (imageWidth / expanRatio);
        int destHeight = (int) (imageHeight / expanRatio);

        // Offset of the focus point from the image centre, scaled to the dest size
        int centerOffsetX = scaleFocusX(destWidth);
        int centerOffsetY = scaleFocusY(destHeight);

        int halfWidth = destWidth / 2;
        int halfHeight = destHeight / 2;
        // Centres the image on the frame, shifted against the crop offset. min and max widen it to
        // the frame edges, so destRect never leaves part of the frame uncovered.
        int left = Math.min(focusRect.centerX() - halfWidth - centerOffsetX, focusRect.left);
        int top = Math.min(focusRect.centerY() - halfHeight - centerOffsetY, focusRect.top);

        int right = Math.max(focusRect.centerX() + halfWidth - centerOffsetX, focusRect.right);
        int bottom = Math.max(focusRect.centerY() + halfHeight - centerOffsetY, focusRect.bottom);
        setRect(destRect, left, top, right, bottom);
    }

    private int scaleFocusX(int scaledWidth) {
        // Offset of the crop centre from the bitmap centre as a share of the width, scaled to the
        // displayed width. Focus x 625 in a 1000-wide bitmap shown 1386 wide gives (125/1000)*1386
        // = 173.
        return (int) ((focusPoint.x - (imageWidth / 2)) / imageWidth * scaledWidth);
    }

    private int scaleFocusY(int scaledHeight) {
        return (int) ((focusPoint.y - (imageHeight / 2)) / imageHeight * scaledHeight);
    }

    private void updateImageRect() {
        imageRect.left = 0;
        imageRect.right = imageWidth;
        imageRect.top = 0;
        imageRect.bottom = imageHeight;
    }

    private int getImageWidth() {
        try {
            Drawable drawable = getDrawable();
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap().getWidth();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    private int getImageHeight() {
        try {
            Drawable drawable = getDrawable();
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap().getHeight();
            }
        } catch (Exception e) {
        }
        return 0;
    }


    public void setCustomFocusInterface(FocusInterface focusInterface) {
        this.focusInterface = focusInterface;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false when disabled lets the event go to other handlers.
        if (!touchEnabled) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setFocusState(FocusState.CHANGEABLE);
                // Raw screen coordinates keep the delta independent of where the view sits on
                // screen.
                touchPoint.x = event.getRawX();
                touchPoint.y = event.getRawY();
                stopAnimation();
                // Lightens the mask to alpha 51 while dragging so more of the image outside the
                // frame is visible.
                alpha = 51;
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is taken against the previous touchPoint before it is overwritten with
                // the current position.
                moveFocusPoint(event);
                touchPoint.x = event.getRawX();
                touchPoint.y = event.getRawY();
                updateDestRect();
                break;
            case MotionEvent.ACTION_UP:
                setFocusState(FocusState.NORMAL);
                // Reports fractions of the bitmap size rather than pixels.
                FocusPoint focusPoint = getFocusPoint();
                if(focusInterface!=null){
                    focusInterface.onFocusPointChanged(focusPoint.x, focusPoint.y);
                }
                stopAnimation();
                // Starts a fresh fade, since stopAnimation set restartAnimation.
                handler.post(fadeRunnable);
                break;
        }
        invalidate();
        // Consuming the event keeps the move and up events of the gesture coming to this listener.
        return true;
    }

    private void moveFocusPoint(MotionEvent event) {
        // The previous position minus the current one is subtracted from the crop centre, so the
        // image follows the finger. Moving right 100 px at scale 0.72 shifts focus x by -72 bitmap
        // pixels, e.g. 625 to 553, then clamps it to limitRect.
        float dx = touchPoint.x - event.getRawX();
        float dy = touchPoint.y - event.getRawY();
        dx *= scaleX;
        dy *= scaleY;
        focusPoint.x = Math.min(Math.max(dx + focusPoint.x, limitRect.left), limitRect.right);
        focusPoint.y = Math.min(Math.max(dy + focusPoint.y, limitRect.top), limitRect.bottom);
    }

    public FocusPoint getFocusPoint() {
        // Normalises to 0..1 by dividing pixel coordinates by the bitmap size.
        return new FocusPoint(focusPoint.x / imageWidth, focusPoint.y / imageHeight);
    }

    private void setFocusState(FocusState state) {
        this.focusState = state;
    }

    public interface FocusInterface {
        void onFocusPointChanged(float x, float y);

        float getFocusX();

        float getFocusY();
    }

    private enum FocusState {
        NORMAL,
        CHANGEABLE
    }

    private class FocusPoint {
        float x;
        float y;

        FocusPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    private int getBackgroundColor() {
        // Keeps the RGB of canvasColor and replaces only its alpha with the current mask alpha.
        return withAlpha(canvasColor, alpha);
    }

    private void stopAnimation() {
        try {
            handler.removeCallbacks(fadeRunnable);
            // Ensures the next post of fadeRunnable restarts timing from zero.
            restartAnimation = true;
        } catch (Exception ignored) {
        }
    }

    private long getSystemTime() {
        return System.currentTimeMillis();
    }

    private int fadeAlpha(float x) {
        int target = dimmed ? 127 : 255;
        // Linear from 51 at x=0 to the resting alpha at x=1. Halfway gives 89 when dimmed and 153
        // otherwise.
        return (int) (51 + (target - 51) * x);
    }

    private static int withAlpha(int color, int alpha) {
        // Overwrites the top byte with alpha; 0xFF000000 with 127 becomes 0x7F000000.
        return alpha << 24 | (0x00ffffff & color);
    }


    private enum AspectRatio {
        /**
         * Each value is width divided by height: 4:3 is about 1.333 and 3:4 is 0.75.
         */
        OUTPUT_4x3(1.3333334f), OUTPUT_3x4(0.75f);

        private double ratio;

        AspectRatio(float ratio) {
            this.ratio = ratio;
        }

        double getRatio() {
            return ratio;
        }
    }
}
