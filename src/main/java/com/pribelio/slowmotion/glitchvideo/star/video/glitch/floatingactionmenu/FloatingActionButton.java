package com.pribelio.slowmotion.glitchvideo.star.video.glitch.floatingactionmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

/**
 * A button of the editor's FAB menu. The history mark, a dot at its top right corner, tells that
 * the movie already holds edits of this button's kind.
 */
public class FloatingActionButton extends android.support.design.widget.FloatingActionButton {
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showHistoryMark;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setColor(ContextCompat.getColor(context, R.color.app_accent_pink));
    }

    public void setShowHistoryMark(boolean show) {
        if (showHistoryMark != show) {
            showHistoryMark = show;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showHistoryMark) {
            float radius = Math.min(getWidth(), getHeight()) / 10f;
            canvas.drawCircle(getWidth() - 2 * radius, 2 * radius, radius, markPaint);
        }
    }
}
