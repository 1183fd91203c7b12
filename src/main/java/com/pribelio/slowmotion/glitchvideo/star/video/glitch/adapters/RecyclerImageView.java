/*
 * An image view that draws its drawable only when that drawable is a bitmap that has not been
 * recycled. A missing drawable or bitmap raises a NullPointerException, which fills the view with
 * opaque dark grey. Any other exception, such as a drawable that is not a BitmapDrawable, is
 * swallowed and nothing is drawn.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RecyclerImageView extends AppCompatImageView {
    public RecyclerImageView(Context context) {
        super(context);
    }

    public RecyclerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            Drawable d = getDrawable();
            BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
            Bitmap b = bitmapDrawable.getBitmap();
            if (!b.isRecycled())
                super.onDraw(canvas);
        } catch (NullPointerException e) {
            // Opaque grey with all three channels at 30 stands in for the missing image.
            canvas.drawARGB(255, 30, 30, 30);
        } catch (Exception e) {

        }
    }

}
