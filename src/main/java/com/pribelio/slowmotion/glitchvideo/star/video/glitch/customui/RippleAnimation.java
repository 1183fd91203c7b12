/*
 * Paints a repeating ripple: a pink circle on a white background that grows from an edge midpoint
 * toward the view diagonal while the whole view fades. startAnimation posts a runnable that
 * invalidates every 8 ms, and each onDraw advances the clock by 8 ms, so the ripple moves per
 * frame drawn rather than per real time. stopAnimation removes that runnable and resets clock and
 * radius.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

public class RippleAnimation extends View {
  /**
   * Advanced by onDraw; -1 marks a stopped animation.
   */
  private long elapsedTime = 0; // in millis
  private int viewHeight = 0, viewWidth = 0;
  private float maxRadius = 0;
  private Paint paint;
  private float progress = 0;
  private int backgroundColor;
  private Runnable animationRunnable;
  private Handler handler;

  public RippleAnimation(Context context) {
    super(context);
    init();
  }

  public RippleAnimation(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public RippleAnimation(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public RippleAnimation(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  private void init() {
    setClickable(false);
    setWillNotDraw(false);

    paint = new Paint();
    paint.setStyle(Paint.Style.FILL);
    int color = ContextCompat.getColor(this.getContext(), R.color.app_accent_pink);
    paint.setColor(color);
    backgroundColor = ContextCompat.getColor(this.getContext(), R.color.white);

    // Deferred through post because the size is still 0 while the constructor runs.
    this.post(new Runnable() {
      @Override public void run() {
        //Get View Height and width
        viewHeight = getHeight();
        viewWidth = getWidth();

        // Get diagonal length
        maxRadius = (float) Math.sqrt(viewWidth * viewWidth + viewHeight * viewHeight);
      }
    });
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Background
    canvas.drawColor(backgroundColor);

    if (!GlitchStarUtils.isLanguageFirst()){
      // Centre is the left edge midpoint unless GlitchStarUtils.isLanguageFirst() returns true,
      // then the right edge midpoint.
      canvas.drawCircle(0f, viewHeight / 2, computeRadius(), paint);
    }else {
      canvas.drawCircle(viewWidth, viewHeight / 2, computeRadius(), paint);
    }
    // Alpha
    setAlpha(computeAlpha());
  }

  private long computeRadius() {
    // Advancing here means any extra redraw also moves the ripple one step.
    progress = advanceProgress();
    return (long) (maxRadius * progress);
  }

  private float advanceProgress() {
    elapsedTime += 8;
    // Example: the 62nd step gives 496/500 = 0.992; the 63rd reaches 504, so progress wraps to 0.
    float progress = (float) elapsedTime / 500;
    if (progress >= 1) {
      elapsedTime = 0;
      progress = 0;
    }
    return progress;
  }

  private float computeAlpha() {
    // Falls from 0.5 at the start of a cycle toward 0 at its end.
    return .5f * (1 - progress);
  }

  public void startAnimation() {
    // Get diagonal length
    maxRadius = (float) Math.sqrt(viewWidth * viewWidth + viewHeight * viewHeight);

    // Handler binds to the calling thread's Looper, so this must run on a thread that has one.
    handler = new Handler();
    animationRunnable = new Runnable() {
      @Override public void run() {
        if (elapsedTime == -1) elapsedTime = 0;

        invalidate();
        handler.postDelayed(animationRunnable, 8);
      }
    };
    handler.post(animationRunnable);
  }

  public void stopAnimation() {
    if (handler != null && animationRunnable != null) {
      handler.removeCallbacks(animationRunnable);
      handler = null;
      animationRunnable = null;
    }
    this.resetAnimation();
  }

  /**
   * With maxRadius 0, any draw until the next startAnimation paints a zero-radius circle.
   */
  private void resetAnimation() {
    maxRadius = 0;
    elapsedTime = -1;
    invalidate();
  }
}
