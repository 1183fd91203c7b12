package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Plays a saved GIF file in a loop, scaled to fit the view and centred.
 */
public class GifPlayer extends AppCompatImageView {
    private Movie movie;
    private long startTime;

    public GifPlayer(Context context) {
        this(context, null);
    }

    public GifPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie frames are drawn through a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Starts the GIF at path from its first frame. A file that can't be decoded leaves the view
     * empty.
     */
    public void setImageResource(String path) {
        movie = Movie.decodeFile(path);
        startTime = SystemClock.uptimeMillis();
        setImageDrawable(null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        int duration = movie.duration();
        int elapsed = (int) (SystemClock.uptimeMillis() - startTime);
        movie.setTime(duration > 0 ? elapsed % duration : 0);
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (duration > 0) {
            postInvalidateOnAnimation();
        }
    }
}
