/*
 * Shows one text overlay as a box. The box holds an optional animated callout image drawn behind
 * an AutoResizeTextView, with a dashed border while lines are enabled. Moves, scales and rotations
 * are turned into a rectangle, clamped into the maxWidth by maxHeight area, pushed to the text
 * view and saved into the TextData model. The text view and layout callback must be set before
 * setCallout, computeBounds or the first layout runs, since those calls use them without a null
 * check. Sizing does nothing until setMaximumWidth gives a positive width. exportBitmap renders
 * the text view into a rotated bitmap.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.obnevex.multimedia.timeline.TextData;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.Callout;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.EffectResources;

import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;

public class CalloutView extends View {
    private static final String TAG = "CalloutView";
    protected final int defaultSize = 24;
    private TextData textData;
    private Paint borderPaint;
    TextEditorView renderEditText;
    AutoResizeTextView autoResizeText;
    private Callout callout;
    private boolean drawLines = false;
    private int maxWidth = -1;
    private int maxHeight = -1;
    private int boundWidth = -1;
    private int boundHeight = -1;
    private int contentWidth = -1;
    private int contentHeight = -1;
    private int minWidth = -1;
    private int minHeight = -1;
    private int actualWidth = 0;
    private int actualHeight = 0;
    /**
     * Lazy cache parallel to frameFiles; each slot stays null until onDraw first loads that frame.
     */
    private Bitmap frameBitmaps[] = null;
    Matrix matrix;
    private RectF visibleRect;
    /**
     * Set by setCallout so that the layout pass after it triggers exactly one further pass.
     */
    private boolean pendingLayout = false;
    private int exportedWidth;
    private int exportedHeight;
    private OnLayoutListener calloutCallback;
    private int layoutWidth;
    private int layoutHeight;
    private Paint bitmapPaint;
    private Rect srcRect;

    ArrayList<String> frameFiles;

    public void setCalloutCallback(OnLayoutListener calloutCallback) {
        this.calloutCallback = calloutCallback;
    }

    private FrameTimer loadTask;
    private ScheduledFuture loadFuture;
    private int frameIndex = 0;
    private int frameCount = 0;

    public CalloutView(Context context) {
        this(context, null);
    }

    public CalloutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        callout = null;

        initPaints();
        visibleRect = new RectF(0, 0, 0, 0);
        srcRect = new Rect(0, 0, 0, 0);
        bitmapPaint = new Paint();
    }

    public void setRenderEditText(TextEditorView renderEditText) {
        this.renderEditText = renderEditText;
    }

    public void setAutoResizeTextView(AutoResizeTextView autoResizeText) {
        this.autoResizeText = autoResizeText;
    }

    private void initPaints() {
        float lineSize = getResources().getDimension(R.dimen.text_mode_stroke_line_height);

        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(getResources().getDimension(R.dimen.text_mode_stroke_line_width));
        borderPaint.setPathEffect(new DashPathEffect(new float[]{lineSize, lineSize}, 0));
        borderPaint.setStyle(Paint.Style.STROKE);

        matrix = new Matrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The listener is called on every layout pass and must be set beforehand, because it is
        // called without a null check.
        calloutCallback.onLayout();

        // The pivot is recomputed after every layout because it depends on this view's current
        // size and position.
        syncPivot();

        if (pendingLayout) {
            pendingLayout = false;
            requestLayout();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (callout != null) {
            visibleRect.set(0, 0, getWidth(), getHeight());

            // A frame is decoded on first use and cached. If loading returns null, nothing is
            // drawn and the load is tried again on the next draw.
            Bitmap frame = this.frameBitmaps[frameIndex];
            if (frame == null) {
                frame = EffectResources.loadBitmap(frameFiles.get(frameIndex));
                this.frameBitmaps[frameIndex] = frame;
            }

            if (frame != null) {
                srcRect.set(0, 0, frame.getWidth(), frame.getHeight());
                // The whole frame is stretched to the view's current size, so the image follows
                // the box through every resize.
                canvas.drawBitmap(frame, srcRect, visibleRect, bitmapPaint);
            }
        }

        // The dashed border is drawn only when lines are enabled and the editor holds non-empty
        // text.
        if (drawLines && renderEditText.getText() != null && !renderEditText.getText().toString().equals("")) {
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), borderPaint);
        }
    }

    public void setDrawLines(boolean drawLines) {
        if (this.drawLines != drawLines) {
            this.drawLines = drawLines;
            invalidate();
        }
    }

    private void applyDefaultStroke() {
        autoResizeText.setStrokeColor(getResources().getColor(R.color.gif_text_stroke_color));
    }

    public void setCallout(Callout callout) {
        // True when a callout is added, removed or swapped for one with a different code; setting
        // an equal callout takes the lighter refresh branch.
        if ((this.callout == null && callout != null) || ((callout == null) && (this.callout != null)) ||
            (this.callout != null && callout != null && this.callout.getCode() != callout.getCode())) {
            this.callout = callout;
            this.frameCount = 0;
            this.frameIndex = 0;
            this.frameBitmaps = null;
            if (loadFuture != null) {
                // Any scheduled frame loading for the previous callout is cancelled before the
                // frame state is reset.
                loadFuture.cancel(true);
            }
            loadFuture = null;
            loadTask = null;

            if (callout != null) {
                frameFiles = callout.getFileNames();
                frameCount = frameFiles.size();
                frameBitmaps = new Bitmap[frameCount];
                for (int i=0; i<frameCount; i++) {
                    frameBitmaps[i] = null;
                }

                // Inside a callout the text may shrink to half the normal minimum, and it gets no
                // outline stroke.
                autoResizeText.setMinTextSize(getResources().getDimension(R.dimen.gif_minimum_font_size) / 2f);
                autoResizeText.setStrokeColor(null);

            } else {
                autoResizeText.setMinTextSize(getResources().getDimension(R.dimen.gif_minimum_font_size));
                applyDefaultStroke();

            }

            // Bounds depend on whether a callout is present, so they are recomputed before the box
            // is re-centred.
            computeBounds();
            centerTextRect();
            autoResizeText.requestLayout();
            requestLayout();

        } else {
            // Force update
            if (this.callout == null && autoResizeText.getStrokeColor() == null)
                applyDefaultStroke();

            // Keeps the stored model rectangle instead of re-centring, so re-applying the same
            // callout does not move the box.
            computeBounds();
            applyCalloutRect();
            autoResizeText.refresh();
        }
        pendingLayout = true;
    }

    public Callout getCallout() {
        return callout;
    }

    private void computeBounds() {
        if (callout != null) {
            // Fits the callout's aspect ratio into the area. For example, with a 1000x800 area and
            // scale 2, the box is 800x400. With scale 0.5, the height of 1600 is clamped to 800
            // and the width becomes 400.
            boundWidth = Math.min(maxWidth, maxHeight);
            boundHeight = (int) (boundWidth / callout.getScale());
            if (boundHeight > maxHeight) {
                boundHeight = maxHeight;
                boundWidth = (int) (boundHeight * callout.getScale());
            }

            // With an 800x400 bound, the minimum is 200x100 and the starting content is 533x266,
            // using integer division.
            minWidth = boundWidth / 4;
            minHeight = boundHeight / 4;

            contentWidth = 2 * boundWidth / 3;
            contentHeight = 2 * boundHeight / 3;
        } else {
            boundWidth = maxWidth;
            boundHeight = maxHeight;
            // Without a callout the width is fixed at the full area, because the minimum equals
            // the bound, and minHeight starts equal to that width until text is measured.
            minWidth = boundWidth;
            minHeight = minWidth;

            if (autoResizeText.getText().length() > 0) {
                // Content size is the text measured at the default font size, and the minimum
                // height is its height at the minimum font size plus 10 px.
                Rect textBounds = autoResizeText.measureRect(boundWidth, getResources().getDimension(R.dimen.gif_default_font_size));
                contentWidth = textBounds.width();
                contentHeight = textBounds.height();

                minHeight = autoResizeText.measureRect(boundWidth, getResources().getDimension(R.dimen.gif_minimum_font_size)).height() + 10;

            } else {
                contentWidth = boundWidth;
                contentHeight = boundHeight;
            }
        }
    }

    public boolean isDrawLines() {
        return drawLines;
    }

    public void setMaximumWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        computeBounds();
        centerTextRect();
    }

    public void setMaximumHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        computeBounds();
        centerTextRect();
    }

    private void applyCalloutRect() {
        RectF rectF = currentBounds();
        // A stored rectangle is used only when its width is positive; otherwise the box keeps its
        // current on-screen bounds.
        if (textData != null && textData.getCalloutWidth() > 0) {
            rectF.left = textData.getGlOffsetX();
            rectF.top = textData.getGlOffsetY();
            rectF.right = rectF.left + textData.getCalloutWidth();
            rectF.bottom = rectF.top + textData.getCalloutHeight();
        }
        applyBounds(rectF);
    }

    public void setTextString(CharSequence value) {
        String text = value.toString();
        if (!autoResizeText.getText().toString().equals(text)) {
            autoResizeText.setText(text);
            // Without a callout the box size follows the text, so bounds are recomputed and the
            // box is re-centred.
            if (callout == null) {
                computeBounds();
                centerTextRect();
            }
            if (textData != null) {
                textData.setText(text);
            }

            if (!autoResizeText.getText().toString().equals(text))
                autoResizeText.setText(text);
        }
    }

    private void centerTextRect() {
        RectF rectF = new RectF();
        // Horizontally centred. Without a callout, the box is vertically centred in the lower
        // half: with maxHeight 800 and contentHeight 200, top = 400 + 100 = 500.
        rectF.left = (maxWidth - contentWidth) / 2;

        if (callout == null)
            rectF.top = (maxHeight / 2) + ((maxHeight / 2) - contentHeight) / 2;
        else
            rectF.top = (maxHeight - contentHeight)/2;

        rectF.right = rectF.left + contentWidth;
        rectF.bottom = rectF.top + contentHeight;

        // Centring also clears rotation, and the resulting rectangle is saved to the model.
        setRotation(0);
        applyBounds(rectF);
        saveCalloutRect(rectF);
    }

    private RectF currentBounds() {
        RectF rectF = new RectF(getX(), getY(), 0, 0);
        rectF.right = rectF.left + getWidth();
        rectF.bottom = rectF.top + getHeight();
        return rectF;
    }

    private void applyBounds(RectF rectF) {
        if (maxWidth > 0) {
            // Size is clamped to [min, bound]; when min exceeds bound, the bound wins because
            // Math.min is applied last.
            this.actualWidth = Math.min(boundWidth, Math.max(minWidth, (int) (rectF.width() + 0.5f)));
            this.actualHeight = Math.min(boundHeight, Math.max(minHeight, (int) (rectF.height() + 0.5f)));

            if (getWidth() != actualWidth || getHeight() != actualHeight) {
                FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(actualWidth, actualHeight);
                setLayoutParams(layout);
            }

            // Position is clamped so the box stays inside the area. With maxWidth 1000 and a width
            // of 300, left -20 becomes 0 and left 900 becomes 700.
            float x = Math.min(Math.max(rectF.left, 0), maxWidth - actualWidth);
            float y = Math.min(Math.max(rectF.top, 0), maxHeight - actualHeight);
            setX(x);
            setY(y);
            applyRect(new RectF(x, y, x + actualWidth, y + actualHeight));
        }
    }

    private void applyRect(RectF rectF) {
        RectF rectT = rectF;
        if (callout != null) {
            // With a callout, the text rectangle is the one returned by callout.layoutIn for the
            // box rather than the box itself.
            rectT = callout.layoutIn(rectF);
        }
        autoResizeText.applyRect(rectT);
        syncPivot();
    }

    private void applyTransform(float sx, float sy, float dx, float dy) {
        RectF rect = currentBounds();
        // Scales about the box centre, then shifts by -dx and -dy. For example, a 100x50 box at
        // the origin scaled by 2 maps to (-50, -25, 150, 75) before applyBounds clamps it.
        matrix.postTranslate(-rect.centerX(), -rect.centerY());
        matrix.postScale(sx, sy);
        matrix.postTranslate(-(dx), -(dy));
        matrix.postTranslate(rect.centerX(), rect.centerY());
        matrix.mapRect(rect);
        // The shared matrix is cleared so the next transform starts from identity.
        matrix.reset();

        applyBounds(rect);
        saveCalloutRect(rect);
    }

    public void translate(float dx, float dy) {
        applyTransform(1f, 1f, dx, dy);
    }

    public void scale(float scale, float dw, float dh) {
        if (callout != null) {
            // A callout box scales uniformly so its aspect ratio is kept.
            applyTransform(scale, scale, 0, 0);
        } else {
            // Pixel deltas become per-axis factors; for example, actualWidth 200 and dw 50 give sx
            // = 1.25.
            float sx = (actualWidth + dw) / actualWidth;
            float sy = (actualHeight + dh) / actualHeight;
            applyTransform(sx, sy, 0, 0);
        }
    }

    public int getActualWidth() {
        return actualWidth;
    }

    public int getActualHeight() {
        return actualHeight;
    }

    public void setCalloutModel(TextData textSettings) {
        if (textSettings == null) {
            this.textData = null;

        } else if (this.textData != textSettings) {
            // The model is detached while setCallout runs, so the centred rectangle that
            // setCallout produces is not saved over the model's stored one.
            this.textData = null;
            if (textSettings.hasCallout()) {
                int type = textSettings.getCalloutType();
                setCallout(Callout.fromCode(type ));

            } else {
                setCallout(null);
                applyDefaultStroke();
            }

            this.textData = textSettings;
            if (callout == null) {
                computeBounds();
            }

            // Once the model is attached, its stored rectangle and rotation are restored.
            applyCalloutRect();
            setRotation(textData.getRotation());
            invalidate();
        }
    }

    public void saveCalloutRect(RectF rectF) {
        if (textData != null) {
            textData.setGlOffsetX(rectF.left);
            textData.setGlOffsetY(rectF.top);

            textData.setCalloutWidth(rectF.width());
            textData.setCalloutHeight(rectF.height());
        }
    }

    private void syncPivot() {
        RectF r = currentBounds();
        // The pivot is this box's centre expressed in the text view's own coordinates, so both
        // views rotate about the same point.
        float px = r.centerX() - autoResizeText.getX();
        float py = r.centerY() - autoResizeText.getY();

        autoResizeText.setPivotX(px);
        autoResizeText.setPivotY(py);

        if (textData != null) {
            textData.setOriginX(px);
            textData.setOriginY(py);
        }
    }

    @Override
    public void setRotation(float value) {
        // Snap rotations close to zero back to zero
        if (Math.abs(value) < 15 || Math.abs(value) > 345)
            value = 0;

        // Rotation is stored in the model and the pivot is synced before the text view is rotated,
        // so both views turn about the shared centre.
        super.setRotation(value);
        if (textData != null) {
            textData.setRotation(value);
        }
        syncPivot();
        autoResizeText.setRotation(value);
    }

    public int getExportedWidth() {
        return exportedWidth;
    }

    public int getExportedHeight() {
        return exportedHeight;
    }

    public float getLayoutWidth() {
        return layoutWidth;
    }

    public float getLayoutHeight() {
        return layoutHeight;
    }

    public Bitmap exportBitmap() {
        // Hides the on-screen text view, then draws it into an offscreen bitmap. This needs a
        // non-null model and a laid-out text view, because Bitmap.createBitmap rejects a zero
        // width or height.
        autoResizeText.setVisibility(GONE);

        int textHeight = autoResizeText.getHeight();
        int textWidth = autoResizeText.getWidth();
        Bitmap textBitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);
        autoResizeText.draw(canvas);

        RectF r = currentBounds();
        Matrix matrix = new Matrix();

        float pivotX = r.centerX() - autoResizeText.getX();
        float pivotY = r.centerY() - autoResizeText.getY();

        // Rotates about the same pivot that syncPivot uses.
        matrix.setRotate(textData.getRotation(), pivotX, pivotY);

        layoutWidth = textWidth;
        layoutHeight = textHeight;

        // The rotated bitmap is sized to the rotated bounds, so the exported size can exceed the
        // layout size; a 100x100 text rotated 45 degrees exports at about 141x141.
        Bitmap rotated = Bitmap.createBitmap(textBitmap, 0, 0, textBitmap.getWidth(), textBitmap.getHeight(), matrix, true);
        matrix.reset();

        exportedWidth = rotated.getWidth();
        exportedHeight = rotated.getHeight();

        return rotated;
    }

    public interface OnLayoutListener {
        void onLayout();
    }
}
