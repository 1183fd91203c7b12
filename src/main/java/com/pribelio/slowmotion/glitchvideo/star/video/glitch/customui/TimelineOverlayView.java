/*
 * Draws a rectangular window over a timeline. In GIF selector mode, or when the isSlideshow
 * preference is set, it fills the view with an overlay color and clears a transparent rectangle
 * through it. Otherwise it paints only the rectangle, in a text-timeline color. The rectangle is
 * set by the constructor or by either setter, and each of them insets its top and bottom by
 * marginBottom. The edit mode and margin are read once at construction, while the preference is
 * read again on every draw.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAEditActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

public class TimelineOverlayView extends RelativeLayout {
    private Path path;
    private RectF bounds = new RectF();
    private Paint paint;
    private int overlayColor;
    private int marginBottom = 0;
    private AAEditActivity.GIF_EDIT_MODE editMode;
    private Context context;

    public TimelineOverlayView(Context context, int x, int y, int width, int height) {
        super(context);
        this.context = context;

        setupPaint();

        // setupPaint runs first so that marginBottom is loaded before the rectangle is inset.
        // Example: y 0, height 80 and margin 10 give top 10 and bottom 70.
        bounds = new RectF(x, y + marginBottom, x + width, y + height - marginBottom);
    }

    private void loadMarginBottom() {
        // The vertical inset depends on the slideshow preference and is fixed once the view is
        // constructed.
        boolean isSlideshow = GlitchStarUtils.getPreferences(context).getBoolean("isSlideshow", false);
        if(isSlideshow) {
            marginBottom = (int)GlitchStarUtils.getDimension(context, R.dimen.timeline_margin_bottom_for_pro);
        } else {
            marginBottom = (int)GlitchStarUtils.getDimension(context, R.dimen.gif_creator_timeline_margin_bottom);
        }
    }

    private void setupPaint() {
        editMode = AADazzleApplication.getGifEditMode();
        loadMarginBottom();
        // ViewGroups skip onDraw by default, and this turns drawing back on.
        setWillNotDraw(false);
        paint = new Paint();
        // With CLEAR the rectangle erases pixels instead of painting them. That cuts a see-through
        // window in the overlay color filled in onDraw.
        if(editMode == AAEditActivity.GIF_EDIT_MODE.GIF_SELECTOR ||
                GlitchStarUtils.getPreferences(context).getBoolean("isSlideshow", false))
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        else
            paint.setColor(GlitchStarUtils.getColorCompat(context, R.color.gif_text_timeline_overlay));
        paint.setAntiAlias(true);
        this.overlayColor = GlitchStarUtils.getColorCompat(context, R.color.gif_timeline_overlay);

        // The hardware layer gives the view its own buffer, so CLEAR erases only this view's
        // pixels.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fill happens only in the clearing mode, so that the cleared rectangle shows up as a
        // window in it.
        if(editMode == AAEditActivity.GIF_EDIT_MODE.GIF_SELECTOR ||
                GlitchStarUtils.getPreferences(context).getBoolean("isSlideshow", false))
            canvas.drawColor(overlayColor);
        path.reset();
        // The path is rebuilt from the current bounds on every draw, so the setters take effect on
        // the next draw.
        path.addRect(bounds, Path.Direction.CCW);
        canvas.drawPath(path, paint);
    }

    public void setBoundsLtrb(int left, int top, int right, int bottom) {
        // Neither setter calls invalidate, so the caller has to trigger a redraw to see the new
        // rectangle.
        bounds = new RectF(left, top + marginBottom, right, bottom - marginBottom);
    }

    public void setBoundsXywh(int x, int y, int width, int height) {
        bounds = new RectF(x, y + marginBottom, x + width, y + height - marginBottom);
    }
}
