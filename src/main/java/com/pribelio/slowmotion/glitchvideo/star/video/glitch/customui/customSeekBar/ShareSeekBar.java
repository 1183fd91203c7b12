/*
 * Paints its own track for a progress range of 0 to 100, using fixed colors. A dark strip is drawn
 * first, then a filled part up to the progress position, then a white remainder to the right edge,
 * and after that the stock seek bar draws over all of them.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.customSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

public class ShareSeekBar extends AppCompatSeekBar {
    private static final int backgroundColor = Color.argb(255, 45, 45, 45);
    private static final int progressColor = Color.argb(255, 255, 54, 97);
    private static final int thumbColor =  Color.argb(255, 255, 255, 255);

    private Rect bounds = new Rect();
    private Paint paint = new Paint();

    public ShareSeekBar(Context context) {
        super(context, null, 0);
    }

    public ShareSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ShareSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        // The given defStyleAttr is ignored and 0 is passed instead.
        super(context, attrs, 0);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int thumbOffset = getThumbOffset();
        // Assumes a maximum of 100; the multiplication happens before the integer division, e.g.
        // progress 40 on a 300 px bar gives 120.
        int progress = getProgress() * width / 100;
        // Only the part of this strip below height minus half the thumb offset stays visible,
        // because the next two rectangles cover the rest of the width above it.
        bounds.set(0, height/2, width, height);
        paint.setColor(backgroundColor);
        canvas.drawRect(bounds, paint);
        bounds.set(0, thumbOffset / 2, progress, height - (thumbOffset / 2));
        paint.setColor(progressColor);
        canvas.drawRect(bounds, paint);
        bounds.set(progress, thumbOffset / 2, width, height - (thumbOffset / 2));
        paint.setColor(thumbColor);
        canvas.drawRect(bounds, paint);
        super.onDraw(canvas);
        canvas.clipRect(0,0,width, height);
    }
}
