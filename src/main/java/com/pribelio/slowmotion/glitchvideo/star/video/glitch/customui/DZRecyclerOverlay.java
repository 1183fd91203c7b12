package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.CutSegment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

/**
 * Drawn over a clip's thumbnails in the cut timeline: its closed cuts are shaded dark, and the cut
 * being made is marked from its start to the cut header. Cut times are on the movie's timeline;
 * the row spans the clip from its start time over its duration.
 */
public class DZRecyclerOverlay extends View {
    private final Paint cutPaint = new Paint();
    private final Paint openCutPaint = new Paint();
    private Clip clip;
    private float rowWidth;
    private long headerTime;

    public DZRecyclerOverlay(Context context) {
        this(context, null);
    }

    public DZRecyclerOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        cutPaint.setColor(0xb0000000);
        openCutPaint.setColor(ContextCompat.getColor(context, R.color.app_accent_pink) & 0x80ffffff);
    }

    /**
     * headerTime: where the cut header stands, from the clip's start.
     */
    public void update(int width, Clip clip, long headerTime) {
        this.headerTime = headerTime;
        update(clip, width);
    }

    public void update(Clip clip, float width) {
        this.clip = clip;
        this.rowWidth = width;
        invalidate();
    }

    private float xOf(long time) {
        return Math.max(0, Math.min(rowWidth, rowWidth * time / clip.duration));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (clip == null || clip.duration <= 0) {
            return;
        }
        long start = clip.getStartTime();
        for (CutSegment cut : clip.getCuts()) {
            if (cut.isOpen()) {
                float from = xOf(cut.getStart() - start), to = xOf(headerTime);
                canvas.drawRect(Math.min(from, to), 0, Math.max(from, to), getHeight(), openCutPaint);
            } else {
                canvas.drawRect(xOf(cut.getStart() - start), 0, xOf(cut.getEnd() - start), getHeight(), cutPaint);
            }
        }
    }
}
