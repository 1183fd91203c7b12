/*
 * Turns raw touch events on a view into swipe and tap hooks. onTouch hands every event to a
 * GestureDetector and returns whatever the detector reports. The detector's inner listener sorts
 * each fling by its dominant axis and calls one of four swipe methods, or calls singleTap when the
 * finger lifts. All five hook methods are empty, so subclasses override the ones they need.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    public SwipeTouchListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new SwipeGestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true here claims the gesture, so the detector keeps getting the rest of it
            // and can later report taps and flings.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // This fires on finger lift, before a double tap can be ruled out, so singleTap also
            // runs for the first tap of a double tap.
            singleTap();
            return super.onSingleTapUp(e);
        }

        // Checks the fling distance and velocity and then fires the appropriate swipe event accordingly
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The axis with the larger displacement wins, and a tie goes to vertical. Example:
                // diffX 150 and diffY -40 is horizontal, and since diffX is positive it calls
                // onSwipeRight.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // Both the distance in pixels and the velocity in pixels per second must
                    // exceed 100. A fling of exactly 100 on either measure is ignored and returns
                    // false.
                    if (!(Math.abs(diffX) > 100) || !(Math.abs(velocityX) > 100)) {
                        return result;
                    }
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                } else {
                    if (!(Math.abs(diffY) > 100) || !(Math.abs(velocityY) > 100)) {
                        return result;
                    }
                    // Screen y grows downward, so a positive diffY means the finger moved toward
                    // the bottom.
                    if (diffY > 0) {
                        onSwipeBottom();
                    } else {
                        onSwipeTop();
                    }
                }
                result = true;

            } catch (Exception exception) {
                // Any exception during classification is printed and the method returns false, so
                // the event is reported as not handled.
                exception.printStackTrace();
            }
            return result;
        }

    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    public void singleTap() {
    }
}
