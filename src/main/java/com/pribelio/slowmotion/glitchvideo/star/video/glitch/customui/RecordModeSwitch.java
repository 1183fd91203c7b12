/*
 * Draws a two-label horizontal switch between video and GIF recording, with a mode icon at the
 * bottom, and lets the user drag or tap to change mode. Label widths are measured once in the
 * constructor. onMeasure sizes the view and sets maxOffset, the label offset of video mode; an
 * offset of 0 is GIF mode. Touch handling moves offset with the finger, then on release snaps it
 * to one end through switchToGif or switchToVideo. Those set the icon and call the
 * RecordModeListener only when the mode really changes, while onDraw paints both labels at
 * whatever offset the last invalidate finds.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.camera.RecordMode;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

public class RecordModeSwitch extends View {

  private static final String LOG_TAG = "RecordModeSwitch";
  /**
   * Text is painted through this gradient: white in its middle band (0.4 to 0.6 of its length) and
   * near-transparent white at both ends, so labels fade as they slide away from the centre.
   */
  private static final int[] GRADIENT_COLORS = {0x03ffffff, Color.WHITE, Color.WHITE, 0x03ffffff};
  private static final float[] GRADIENT_POSITIONS = {0.0f, 0.4f, 0.6f, 1.0f};
  /**
   * Shared by the paint and by measureTextWidth, both in sp, so measured widths follow the drawn
   * text size.
   */
  private static float TEXT_SIZE = 12.0f;
  private RecordModeListener listener;
  private Bitmap gifIcon, videoIcon;
  private Bitmap currentIcon;
  private Rect bitmapBounds = new Rect();
  private Paint paint;
  private float offset; // horizontal text offset, -1 until the first draw
  /**
   * Offset at which the swipe label is centred, which is the video position; 0 is the GIF
   * position, and drags are clamped to [0, maxOffset].
   */
  private float maxOffset;
  private int buttonWidth;
  private int buttonHeight;
  private int swipeTextWidth;
  private int gifTextWidth;
  private String swipeText;
  private String gifText;
  private RecordMode mode;

  public RecordModeSwitch(Context context) {
    this(context, null);
  }

  public RecordModeSwitch(Context context, AttributeSet attrs) {
    super(context, attrs);

    gifText = context.getResources().getString(R.string.Gif_text);
    swipeText = context.getResources().getString(R.string.video_swipe);

    setWillNotDraw(false);

    // Initialize paint stuff
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    paint.setTextSize(GlitchStarUtils.spToPixels(context, TEXT_SIZE));

    offset = -1.0f;

    mode = RecordMode.RECORD_MODE_VIDEO;

    // Initialize gradient shader
    buttonWidth = context.getResources().getDimensionPixelSize(R.dimen.record_mode_button_width);
    buttonHeight = context.getResources().getDimensionPixelSize(R.dimen.record_mode_button_height);
    // Provisional shader sized to the button dimensions; onMeasure replaces it once a view size is
    // known.
    paint.setShader(
        new LinearGradient(0, 0, buttonWidth, buttonHeight, GRADIENT_COLORS, GRADIENT_POSITIONS,
            Shader.TileMode.CLAMP));

    // Text correction
    swipeTextWidth = measureLabelWidth(context, swipeText);
    gifTextWidth = measureLabelWidth(context, gifText);

    // Load icons
    videoIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_onvideo);
    gifIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ongif);
    currentIcon = videoIcon;
    // Only the icon size is kept here, for centring; both icons are placed using the video icon's
    // size.
    bitmapBounds.set(0, 0, videoIcon.getWidth(), videoIcon.getHeight());
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Example: labels of 100 and 60 px force a width of at least 320 px, keeping the parent's
    // measure mode.
    int minWidth = (swipeTextWidth + gifTextWidth) * 2;
    if (MeasureSpec.getSize(widthMeasureSpec) < minWidth) widthMeasureSpec = MeasureSpec.makeMeasureSpec(minWidth, MeasureSpec.getMode(widthMeasureSpec));
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // getWidth() reports the size from the last layout, so on the first measure pass it is 0 and
    // the button width stands in.
    int width = getWidth();
    int height = getHeight();
    if (width == 0) width = buttonWidth;
    LinearGradient gradient = new LinearGradient(0, 0, width,
        height == 0 ? buttonHeight : height, GRADIENT_COLORS, GRADIENT_POSITIONS,
        Shader.TileMode.CLAMP);
    paint.setShader(gradient);
    // Example: a width of 400 and a swipe label of 100 give maxOffset 150, which centres the swipe
    // label.
    maxOffset = (width - swipeTextWidth) / 2.0f;

    postInvalidate();
  }

  @Override protected void onDraw(Canvas canvas) {
    // The first draw starts in the video position, using the same formula as maxOffset.
    if (offset == -1) {
      offset = (getWidth() - swipeTextWidth) / 2.0f;
      currentIcon = videoIcon;
    }

    final int width = getWidth();
    final int height = getHeight();

    canvas.drawText(swipeText, offset, (height) / 2, paint);
    // The GIF label sits half the free width right of the swipe label: at offset 0 it is centred
    // and the swipe label touches the left edge; at maxOffset the swipe label is centred.
    canvas.drawText(gifText, offset + (width - gifTextWidth) / 2, (height) / 2, paint);

    // Draw mode icon
    final float x = (width - bitmapBounds.width()) / 2.0f;
    final float y = height - bitmapBounds.height();
    canvas.drawBitmap(currentIcon, x, y, paint);
  }

  /**************************************************************************************
   * SNAP SWITCHING LOGIC
   **************************************************************************************/

  private boolean isNearGifMode() {
    // Threshold at 40% of the travel from the GIF end: with maxOffset 150, any offset below 60
    // counts as GIF.
    return offset < (0.4f * maxOffset);
  }

  private enum ScrollOffsetUpdateResult {
    ScrollOffsetUpdateResultIgnore,
    ScrollOffsetUpdateResultUpdated,
    ScrollOffsetUpdateResultTapped
  }

  private float touchDownX;
  float touchDownY;

  /**
   * Classifies a move or release. More than 200 px of vertical drift from the press snaps back and
   * is ignored; after 50 ms and over 10 px of horizontal travel the offset follows the finger;
   * anything else counts as a tap.
   */
  private ScrollOffsetUpdateResult handleTouchMove(MotionEvent e) {

    final long eventTimeMillis = e.getEventTime() - e.getDownTime();
    if (Math.abs(touchDownY - e.getY()) > 200.0f) {
      restoreMode();
      return ScrollOffsetUpdateResult.ScrollOffsetUpdateResultIgnore;
    }

    final float currentX = e.getRawX();
    if (eventTimeMillis > 50 && Math.abs(currentX - touchDownX) > 10) {
      // Offset is set from the drag distance, measured from the current mode's position: a drag
      // right counts up, a drag left counts down.
      if (touchDownX < currentX) {
        // Example: in video mode with maxOffset 150, a 100 px drag left gives offset 50, below the
        // 60 threshold, so release selects GIF.
        offset = Math.min((mode == RecordMode.RECORD_MODE_VIDEO ? maxOffset : 0) + currentX - touchDownX, maxOffset);
      } else {
        offset = Math.max(0, (mode == RecordMode.RECORD_MODE_VIDEO ? maxOffset : 0) - (touchDownX - currentX));
      }

      return ScrollOffsetUpdateResult.ScrollOffsetUpdateResultUpdated;
    }

    return ScrollOffsetUpdateResult.ScrollOffsetUpdateResultTapped;
  }

  /**
   * Returning true on DOWN keeps the following MOVE and UP events coming to this view.
   */
  @Override public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touchDownX = event.getRawX();
        touchDownY = event.getY();
        break;
      case MotionEvent.ACTION_MOVE:
        final ScrollOffsetUpdateResult moveResult = handleTouchMove(event);
        if (moveResult == ScrollOffsetUpdateResult.ScrollOffsetUpdateResultIgnore) {
          return false;
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:

        // A release goes through the same classification, so a drag's final position updates
        // offset before the snap.
        final ScrollOffsetUpdateResult releaseResult = handleTouchMove(event);
        if (releaseResult == ScrollOffsetUpdateResult.ScrollOffsetUpdateResultIgnore) {
          return false;
        } else if (releaseResult == ScrollOffsetUpdateResult.ScrollOffsetUpdateResultTapped) {
          final float currentX = event.getRawX();
          // View centre in its parent's coordinates, compared with the raw X of the release.
          final float centerX = 0.5f * getWidth() + getLeft();
          // Tap left of centre while near GIF moves to video, tap right of centre moves to GIF,
          // and a left tap in video mode leaves offset alone.
          if (isNearGifMode() && currentX < centerX) {
            offset = maxOffset;
          } else if (currentX > centerX) {
            offset = 0;
          }
        }

        // Every release snaps to one end, and that end alone decides the mode.
        if (isNearGifMode()) {
          switchToGif();
        } else {
          switchToVideo();
        }

        break;
    }
    postInvalidate();

    return true;
  }

  /**
   * Always moves offset to the GIF end and shows the GIF icon, but notifies only on an actual mode
   * change, so repeated calls fire no second callback.
   */
  public void switchToGif() {
    // Set offset
    offset = 0;
    // Set image on screen
    currentIcon = gifIcon;

    // Notify callbacks
    if (mode == RecordMode.RECORD_MODE_GIF) return;

    mode = RecordMode.RECORD_MODE_GIF;
    // A NullPointerException, including the one from an unset listener, is caught and printed, so
    // the mode stays changed either way.
    try {
      listener.onRecordModeChanged(RecordMode.RECORD_MODE_GIF);
    } catch (NullPointerException exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Mirror of switchToGif for the video end at maxOffset.
   */
  private void switchToVideo() {
    // Set offset
    offset = maxOffset;
    // Set image on screen
    currentIcon = videoIcon;

    if (mode == RecordMode.RECORD_MODE_VIDEO) return;

    mode = RecordMode.RECORD_MODE_VIDEO;

    try {
      listener.onRecordModeChanged(RecordMode.RECORD_MODE_VIDEO);
    } catch (NullPointerException exception) {
      exception.printStackTrace();
    }

  }

  /**
   * Snaps back to the current mode's end; no callback fires because mode is unchanged.
   */
  private void restoreMode() {
    if (mode == RecordMode.RECORD_MODE_VIDEO) {
      this.switchToVideo();
    } else {
      this.switchToGif();
    }
  }

  /**************************************************************************************
   * PRIVATE METHODS
   **************************************************************************************/

  private int measureLabelWidth(Context context, String text) {
    final Display display =
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    final Point size = new Point();
    display.getSize(size);
    final int screenWidth = size.x;
    return measureTextWidth(context, text, TEXT_SIZE, screenWidth);
  }

  /**
   * Measures through a throwaway TextView, width bounded AT_MOST by maxWidth and height unbounded;
   * the result includes the 4 px of horizontal padding.
   */
  private int measureTextWidth(Context context, CharSequence text, float textSize, int maxWidth) {
    TextView t = new TextView(context);
    t.setPadding(2, 2, 2, 2);
    t.setText(text, TextView.BufferType.SPANNABLE);
    t.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    t.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    return t.getMeasuredWidth();
  }

  /**************************************************************************************
   * INTERACTION
   **************************************************************************************/

  public void setRecordModeListener(RecordModeListener listener) {
    this.listener = listener;
  }

  public RecordMode getCurrentRecordMode() {
    return this.mode;
  }

  public interface RecordModeListener {

    void onRecordModeChanged(RecordMode mode);
  }
}
