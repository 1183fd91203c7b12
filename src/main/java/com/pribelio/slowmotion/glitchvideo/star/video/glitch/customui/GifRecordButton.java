/*
 * The button never switches state by itself. performClick reports the wished state, the opposite
 * of the current one, and the host calls startRecordAnimation or stopRecordAnimation to change it.
 * The animator drives fraction linearly from 0 to 1 over MAX_DURATION_MS and redraws on each step.
 * The animator stops nothing when it ends. The host checks its own elapsed time against the same
 * limit through hasReachedMaxDuration.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

/**
 * Record button of the GIF mode. A tap asks the host to start or stop; while the host records, a
 * ring fills over the longest GIF that can be recorded (6 s).
 */
public class GifRecordButton extends View {
    /**
     * Also the animation length, so the ring is full just when hasReachedMaxDuration turns true
     * for the same elapsed time.
     */
    public static final long MAX_DURATION_MS = 6000;

    public interface RecordingStateChangeListener {
        void onRecordStateChanged(boolean recording);
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private RecordingStateChangeListener listener;
    private ValueAnimator animator;
    private boolean recording;
    /**
     * Share of the ring that is filled, from 0 to 1; 3000 ms into recording it is 0.5, a half
     * ring.
     */
    private float fraction;

    public GifRecordButton(Context context) {
        this(context, null);
    }

    public GifRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * density);
        ringPaint.setColor(Color.WHITE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.app_accent_pink));
        centerPaint.setColor(ContextCompat.getColor(context, R.color.app_accent_pink));
        setClickable(true);
    }

    public void setRecordingStateChangeListener(RecordingStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Called by the host once recording has started.
     */
    public void startRecordAnimation() {
        // Set before animating, so the arc is drawn from the first frame.
        recording = true;
        // A running animator is cancelled first so that two animators never write fraction at
        // once.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(MAX_DURATION_MS);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopRecordAnimation() {
        recording = false;
        if (animator != null) {
            // Cancelling stops further updates before fraction is reset, so the next start begins
            // with an empty ring.
            animator.cancel();
            animator = null;
        }
        fraction = 0f;
        invalidate();
    }

    public boolean hasReachedMaxDuration(long recordedMs) {
        return recordedMs >= MAX_DURATION_MS;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (listener != null) {
            // recording still holds the old state here: a tap while idle asks for true and a tap
            // while recording asks for false. Nothing changes until the host calls back.
            listener.onRecordStateChanged(!recording);
        }
        return handled;
    }

    /**
     * Sizes come from the smaller side. In a 100-pixel view with 8-pixel strokes, the ring runs
     * from 8 to 92, and the centre dot has radius 50 - 24 = 26, or 13 while recording.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The ring is inset by a whole stroke width, so the centred stroke keeps half a stroke of
        // margin from the edge.
        ringRect.set(cx - size / 2f + stroke, cy - size / 2f + stroke, cx + size / 2f - stroke, cy + size / 2f - stroke);
        canvas.drawOval(ringRect, ringPaint);
        if (recording) {
            // Starts at 12 o'clock and sweeps clockwise by the filled share.
            canvas.drawArc(ringRect, -90f, 360f * fraction, false, progressPaint);
        }
        // The centre shrinks to a smaller dot while recording.
        canvas.drawCircle(cx, cy, (size / 2f - 3 * stroke) * (recording ? 0.5f : 1f), centerPaint);
    }
}
