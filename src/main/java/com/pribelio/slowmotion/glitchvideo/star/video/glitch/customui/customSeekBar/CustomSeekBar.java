/*
 * Draws a seek bar whose track is split into colored bands sized by percentages, then overlays
 * rectangles ("spans") marking the cut segments of the application's timeline, and finally lets
 * the stock seek bar draw its progress and thumb on top. Callers supply the bands through
 * setColorSegments and refresh the spans through updateSpans. updateSpans converts time values
 * into pixel offsets using the width cached from layout and the movie duration. lock() freezes the
 * spans until setColorSegments or a size change clears the flag. While no bands are set, onDraw
 * paints nothing at all, not even the stock seek bar.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.customSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.obnevex.multimedia.timeline.CutSegment;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;

public class CustomSeekBar extends SeekBar {
    private Rect segmentRect = new Rect();
    private Rect spanRect = new Rect();
    private Paint paint = new Paint();
    private ArrayList<ColorSegment> colorSegments;
    private ArrayList<Span> spans;
    /**
     * Width cached from layout for updateSpans' time-to-pixel conversion; it stays 0 before the
     * first layout, which collapses every span to offset 0.
     */
    private int width = 0;
    /**
     * When true, updateSpans leaves the spans untouched; setColorSegments and onSizeChanged reset
     * it to false.
     */
    private boolean locked = false;

    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The list is kept by reference, and unlocking lets the next updateSpans call recompute the
     * spans.
     */
    public void setColorSegments(ArrayList<ColorSegment> segments) {
        colorSegments = segments;
        locked = false;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Span pixel offsets depend on width, so a resize unlocks them for recomputation.
        locked = false;
        width = w;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getWidth here returns the width from the last layout pass, not the one just measured.
        width = getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if ((colorSegments != null) && (colorSegments.size() > 0)) {
            int width = getWidth();
            int height = getHeight();
            int thumbOffset = getThumbOffset();
            int left = 0;
            for (int i = 0; i < colorSegments.size(); i++) {
                ColorSegment colorSegment = colorSegments.get(i);
                paint.setColor(colorSegment.color);
                // Truncating to int can leave a few pixels unused; e.g. width 401 and 25 percent
                // gives 100 px rather than 100.25.
                int right = left + ((int) ((float) width * colorSegment.percent / 100f));
                // The last band is forced to end at the right edge, which absorbs rounding loss
                // and percentages that do not total 100.
                if ((i == (colorSegments.size() - 1)) && (right != width))
                    right = width;
                // Bands are inset vertically by half the thumb offset, matching the span
                // rectangles below.
                segmentRect.set(left, thumbOffset / 2, right, height - (thumbOffset / 2));
                canvas.drawRect(segmentRect, paint);
                left = right;
            }
            paint.setColor(GlitchStarUtils.getColorCompat(getContext(), R.color.clip_overlay_color));
            if (spans != null) {
                for (Span span : spans) {
                    int start = span.start;
                    int end = span.end;
                    spanRect.set(start, thumbOffset / 2, end, height - (thumbOffset / 2));
                    canvas.drawRect(spanRect, paint);
                }
            }
            // Drawn last so the progress and thumb sit over the bands and spans; because it is
            // inside the if, an empty band list hides the whole control.
            super.onDraw(canvas);
        }
    }

    public void lock() {
        locked = true;
    }

    /**
     * Rebuilds one span per cut segment of every timeline segment, in pixels, then requests a
     * redraw; it does nothing while locked.
     */
    public void updateSpans(long currentPlaybackPosition) {
        if(!locked) {
            if (spans != null)
                spans.clear();
            else
                spans = new ArrayList<>();
            Timeline movie = AADazzleApplication.getMovie();
            for (int index = 0; index < movie.getSegmentCount(); index++) {
                ArrayList<CutSegment> collections = movie.segmentByIndex(index).getCutSegments();
                // A failure while reading one timeline segment drops its remaining cut segments
                // but does not stop the outer loop from handling the next segment.
                try {
                    for (CutSegment cutSegment : collections) {
                        // Start time scaled to pixels and floored; e.g. width 500, start 2000,
                        // duration 10000 gives 100.
                        int s = (int) Math.floor(((float)(width * cutSegment.getStart()) / (float) movie.getDuration()));
                        int e = 0;
                        // A segment that is still open extends up to the current playback position
                        if (cutSegment.getSourceIn() == -1 && cutSegment.isOpen()) {
                            e = (int) Math.floor(((float)(width * currentPlaybackPosition) / (float)movie.getDuration()));
                        } else
                            e = (int) Math.floor(((float)( width* cutSegment.getEnd()) / (float) movie.getDuration()));
                        spans.add(new Span(s, e));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Redraw so onDraw paints the rebuilt spans.
            invalidate();
        }
    }

    /**
     * Horizontal pixel range of one overlay rectangle; the vertical extent comes from onDraw.
     */
    private static class Span {
        int start;
        int end;

        Span(int s, int e) {
            start = s;
            end = e;
        }

        @Override
        public String toString() {
            return "s : "+start+" e "+end;
        }
    }

}
