/*
 * Lets a ViewPager turn off paging entirely, or block only leftward finger movement. With paging
 * disabled, both touch methods return false and swipes pass through. With left scrolling off, each
 * move is compared with the previous x, and leftward moves are withheld from ViewPager's handling.
 * Down events still reach it so that a gesture can start.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    private boolean pagingEnabled = true;
    private boolean leftScrolling = true;
    private float lastX = 0;
    private boolean movingLeft = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            try {
                // movingLeft uses >=, so a move with no horizontal change also counts as leftward
                // and is blocked.
                if (!leftScrolling) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            lastX = event.getX();
                            movingLeft = false;

                            return super.onTouchEvent(event);
                        }
                        case MotionEvent.ACTION_MOVE: {
                            movingLeft = lastX >= event.getX();
                            lastX = event.getX();
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            movingLeft = false;
                            break;
                        }
                    }
                    lastX = event.getX();

                    return !movingLeft && super.onTouchEvent(event);
                }
                return super.onTouchEvent(event);

            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            if (pagingEnabled) {
                if (!leftScrolling) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            lastX = event.getX();
                            movingLeft = false;

                            return super.onInterceptTouchEvent(event);
                        }
                        case MotionEvent.ACTION_MOVE: {
                            movingLeft = lastX >= event.getX();
                            lastX = event.getX();
                            break;
                        }
                    }
                    lastX = event.getX();

                    // Leftward moves are never intercepted, so the children keep them.
                    return !movingLeft && super.onInterceptTouchEvent(event);
                }
                return super.onInterceptTouchEvent(event);
            }
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
        return false;

    }

    /**
     * When false, the pager neither handles nor intercepts any touch.
     */
    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    public void setLeftScrolling(boolean val) {
        leftScrolling = val;
    }
}
