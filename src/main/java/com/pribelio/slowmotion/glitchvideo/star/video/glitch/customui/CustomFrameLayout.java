/*
 * Hosts a camera screen's two sliding panes and moves the screen's bars out of their way. Touches
 * are intercepted only when they start outside the filter strip and top layout and then travel
 * sideways past the touch slop. onTouchEvent then drags the left settings pane in from a negative
 * x, or the right pane in from the screen's right edge, while shiftView moves the top layout,
 * toolbar and landscape filter strip off screen in step. On release, settleRightPane and
 * settleLeftPane snap each pane fully open or closed, update the frame renderer's recording and
 * rendering state, and report to the PaneListener. onFinishInflate must run before any touch,
 * because it binds the child views.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.FrameRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

public class CustomFrameLayout extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "CustomFrameLayout";
    /**
     * Receives pane open/close and page changes. Several methods call it before any null check, so
     * it must be set before a pane can move.
     */
    private PaneListener paneListener;
    private ScaleGestureDetector scaleDetector;
    private View topRootLayout, paneOverlay;
    private Toolbar toolbar;
    private RelativeLayout leftPane;
    private FrameLayout rightPane;
    /**
     * rightPaneVisible is true while any part of the right pane is on screen, including mid-drag.
     * rightPaneOpened is true only after the pane settles open. leftPaneOpen becomes true as soon
     * as the left pane leaves its closed position.
     */
    private boolean rightPaneVisible, leftPaneOpen, rightPaneOpened = false;
    /**
     * Set when a drag pushes a pane back to its closed limit, so the same gesture cannot go on to
     * pull in the other pane. Both flags are cleared on the next ACTION_DOWN.
     */
    private boolean rightSwipeDone, leftSwipeDone;
    /**
     * Set by lockTouch for the current gesture. ACTION_DOWN in onInterceptTouchEvent clears it,
     * and onTouchEvent clears it on ACTION_UP.
     */
    private boolean touchLocked = false;
    /**
     * Set once a tablet gesture touches the filter strip. It keeps the rest of that gesture with
     * the children until UP or CANCEL.
     */
    private boolean overTablet = false;
    private LinearLayout landscapeFilterRoot;
    private FrameLayout portraitFilterParent;
    /**
     * True while slideLeftPane's animation runs. pendingX holds a left-pane x to apply when that
     * animation ends; Float.MAX_VALUE means none is pending.
     */
    private boolean animating = false;
    private float pendingX = Float.MAX_VALUE;
    /**
     * True once the right pane has settled open and rendering has started. It decides whether
     * stopRendering is needed and stops moveRightPane from settling twice in one drag.
     */
    private boolean rightPaneChanged = false;
    /**
     * scaleActive is set from outside through setScale and blocks interception. layoutLocked makes
     * onTouchEvent ignore drags.
     */
    private boolean scaleActive, layoutLocked;
    private FrameRenderer previewCallback;
    private InstantActionRecyclerView instantActionView;
    private DisplayMetrics displayMetrics;
    private Context context;
    private int overlayColor, touchSlop;
    private boolean tracking, horizontalScrolling, firstMove;
    /**
     * leftPaneOffset is the left pane's width in pixels, so the pane's closed x is
     * -leftPaneOffset. downRawX is the raw x at ACTION_DOWN. lastX is the previous x used to
     * compute each drag delta.
     */
    private float leftPaneOffset, downRawX, lastX;

    public CustomFrameLayout(Context context) {
        this(context, null);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Screen size is read once here. widthPixels is the right pane's closed x, and
        // heightPixels anchors the bottom-aligned top layout.
        displayMetrics = GlitchStarUtils.getDisplayMetrics(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.context = context;
        overlayColor = GlitchStarUtils.getColorCompat(this.context, R.color.record_overlay);

    }

    /**
     * Must be called before touches arrive, because onInterceptTouchEvent feeds this detector
     * without a null check whenever both panes are closed.
     */
    public void setScaleDetector(ScaleGestureDetector.OnScaleGestureListener listener) {
        this.scaleDetector = new ScaleGestureDetector(context, listener);
    }

    public void setScale(boolean val) {
        scaleActive = val;
    }

    public void lockTouch() {
        touchLocked = true;
    }

    public void setLockLayout(boolean val) {
        layoutLocked = val;
    }

    /**
     * Syncs the renderer's recording flag with the right pane's current visibility at once, so the
     * callback must not be null.
     */
    public void setPreviewCallback(FrameRenderer callback) {
        previewCallback = callback;
        previewCallback.setRecording(rightPaneVisible);
    }

    public void setPaneChangesListener(PaneListener listener) {
        this.paneListener = listener;
    }

    /**
     * While this recycler view reports a touch, the layout never intercepts, so the recycler
     * view's own scrolling wins.
     */
    public void setInterceptIAView(InstantActionRecyclerView val) {
        instantActionView = val;
    }

    public boolean getRightPaneOpened() {
        return rightPaneOpened;
    }

    public boolean getLeftPaneOpened() {
        return leftPaneOpen;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Masked so that secondary-pointer events compare by action alone, without pointer-index
        // bits.
        final int action = MotionEventCompat.getActionMasked(ev);
        // Each new gesture starts with locks, swipe flags and tracking cleared.
        if (action == MotionEvent.ACTION_DOWN) {
            touchLocked = false;
            leftSwipeDone = false;
            rightSwipeDone = false;
            horizontalScrolling = false;
            tracking = false;
        }
        // Release and cancel are never intercepted. They end the gesture, resetting the tablet and
        // scale flags.
        if ((action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)) {
            overTablet = false;
            horizontalScrolling = false;
            scaleActive = false;
            return false;
        }

        // Pinch gestures reach the scale detector only while both panes are closed.
        if (!rightPaneVisible && !leftPaneOpen) {
            scaleDetector.onTouchEvent(ev);
            if (touchLocked)
                return false;
        }

        if (instantActionView != null)
            if (instantActionView.isTouching())
                return false;
        if (scaleActive)
            return false;

        // A lock set during this gesture makes the layout take the events, and onTouchEvent then
        // swallows them until the finger lifts.
        if (touchLocked)
            return true;

        // On tablets with both panes closed, the raw screen point is tested against the filter
        // container's window bounds. Once the finger has been over it, the whole gesture stays
        // with the children.
        if (getResources().getBoolean(R.bool.isTablet) && !rightPaneVisible && !leftPaneOpen) {
            ViewGroup filterRoot;
            if (GlitchStarUtils.isNormalOrientation(AADazzleApplication.getDeviceAngle()))
                filterRoot = landscapeFilterRoot;
            else
                filterRoot = portraitFilterParent;
            int[] location = new int[2];
            filterRoot.getLocationInWindow(location);
            Rect rect = new Rect(location[0], location[1], location[0] + filterRoot.getWidth(), location[1] + filterRoot.getHeight());
            if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                overTablet = true;
                return false;
            } else if (overTablet)
                return false;
        }
        // Touches landing on the current orientation's filter area or on the top layout go to the
        // children. These checks compare view-local getX/getY against bounds taken from window
        // locations.
        if (GlitchStarUtils.isNormalOrientation(AADazzleApplication.getDeviceAngle())) {
            int[] location = new int[2];
            landscapeFilterRoot.getLocationInWindow(location);
            Rect rect = new Rect(location[0], location[1], location[0] + landscapeFilterRoot.getWidth(), location[1] + landscapeFilterRoot.getHeight());
            if (rect.contains((int) ev.getX(), (int) ev.getY()))
                return false;
        } else {
            int[] location = new int[2];
            portraitFilterParent.getLocationInWindow(location);
            Rect rect = new Rect(location[0], location[1], location[0] + portraitFilterParent.getWidth(), location[1] + portraitFilterParent.getHeight());
            if (rect.contains((int) ev.getX(), (int) ev.getY()))
                return false;
        }
        int[] location = new int[2];
        topRootLayout.getLocationInWindow(location);
        Rect rect = new Rect(location[0], location[1], location[0] + topRootLayout.getWidth(), location[1] + topRootLayout.getHeight());
        if (rect.contains((int) ev.getX(), (int) ev.getY()))
            return false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                scaleActive = false;
                // Start point for the slop test. firstMove tells onTouchEvent to seed lastX on its
                // first move.
                downRawX = ev.getRawX();
                firstMove = true;
                horizontalScrolling = false;
                tracking = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    break;
                }
                if (overTablet) {
                    break;
                }
                if (horizontalScrolling) {
                    return true;
                }
                // Example: slop 24 px, down at raw x 100, move to 130 gives 30 > 24, so the
                // gesture is intercepted. Later moves are intercepted at once through
                // horizontalScrolling.
                if ((Math.abs(ev.getRawX() - downRawX) > touchSlop)) {
                    horizontalScrolling = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                tracking = false;
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, drags are ignored. Only a touch lock is cleared, on release, and that
        // event is reported as handled.
        if (layoutLocked || touchLocked) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (touchLocked) {
                    touchLocked = false;
                    return true;
                }
            }
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // The first move after interception seeds lastX from downRawX, so the first delta
                // covers the travel that triggered interception.
                if (firstMove) {
                    lastX = downRawX;
                    firstMove = false;
                }
                float currentX = event.getX();
                float dx = currentX - lastX;
                // A rightward move pushes an open right pane back out or pulls the left pane in; a
                // leftward move closes an open left pane or pulls the right pane in. Example: both
                // panes closed, finger from 200 to 180 gives dx -20, so moveRightPane(-20) brings
                // the right pane 20 px onto the screen.
                if (currentX > lastX) {
                    if (rightPaneVisible && !leftSwipeDone) {
                        rightSwipeDone = false;
                        moveRightPane(dx);
                    } else if (!rightSwipeDone) {
                        leftSwipeDone = false;
                        moveLeftPane(dx);
                    }
                } else {
                    if (leftPaneOpen && !rightSwipeDone) {
                        leftSwipeDone = false;
                        moveLeftPane(dx);
                    } else if (!leftSwipeDone) {
                        rightSwipeDone = false;
                        moveRightPane(dx);
                    }
                }
                lastX = currentX;
                break;
            // The right pane is always settled on release. The left pane is settled only if it
            // moved off its closed position.
            case MotionEvent.ACTION_UP:
                settleRightPane();
                if (leftPaneOpen)
                    settleLeftPane();
                return false;
        }
        invalidate();
        return true;
    }

    private void settleLeftPane() {

        // The pane opens if it is at least halfway out. Example: offset 300 and x -120; since -120
        // >= -150, it slides to 0 and opens.
        if (leftPane.getX() >= -(leftPaneOffset / 2)) {
            slideLeftPane(0);
            leftPaneOpen = true;
            paneOverlay.setBackgroundColor(overlayColor);
            hideView(topRootLayout, 1, 200);
            hideView(toolbar, 0, 200);
            hideView(landscapeFilterRoot, 0, 200);
            // While the left pane is open, the overlay tints the screen and takes clicks, so a tap
            // closes the pane through onClick.
            paneOverlay.setClickable(true);
            paneListener.onPageChanged(0);
        } else {
            slideLeftPane(-leftPaneOffset);
            leftPaneOpen = false;
            paneOverlay.setBackgroundColor(Color.TRANSPARENT);
            paneOverlay.setClickable(false);
            animateView(topRootLayout, 1, 200);
            animateView(toolbar, 0, 200);
            animateView(landscapeFilterRoot, 0, 200);
            paneListener.onPageChanged(1);
        }
        if (previewCallback != null) {
            previewCallback.setRecording(rightPaneVisible);
        }
        if (paneListener != null)
            paneListener.onPaneOpened(leftPaneOpen);
    }

    private void settleRightPane() {
        float rightPaneX = rightPane.getX();
        boolean rightPaneOpen;

        // The threshold depends on the previous state. Example: width 1080. An opened pane stays
        // open only at x <= 270, while a closed pane opens once x < 810.
        if (rightPaneOpened)
            rightPaneOpen = rightPaneX <= displayMetrics.widthPixels * 0.25f;
        else
            rightPaneOpen = rightPaneX < displayMetrics.widthPixels * 0.75f;

        float rightPaneTargetX;
        if (rightPaneOpen) {
            hideView(topRootLayout, 1, 200);
            hideView(toolbar, 0, 200);
            hideView(landscapeFilterRoot, 0, 200);
            rightPaneTargetX = 0;
        } else {
            animateView(topRootLayout, 1, 200);
            animateView(toolbar, 0, 200);
            animateView(landscapeFilterRoot, 0, 200);
            // Page 1 is reported here on close. Page 2 is reported below only when a renderer is
            // set.
            paneListener.onPageChanged(1);
            rightPaneTargetX = displayMetrics.widthPixels;
        }

        // All three right-pane flags follow the settled result.
        rightPaneVisible = rightPaneOpen;
        rightPaneOpened = rightPaneOpen;
        rightPaneChanged = rightPaneOpen;
        animateRightPane(rightPaneTargetX, 200);
        if (previewCallback != null) {
            previewCallback.setRecording(rightPaneVisible);
            if (rightPaneChanged) {
                paneListener.onPageChanged(2);
                previewCallback.startRendering();
            } else {
                previewCallback.stopRendering();
            }
        }
        if (paneListener != null) {
            paneListener.onPaneOpened(rightPaneVisible);
        }
    }

    private void moveLeftPane(float dx) {
        // Left pane x runs from -leftPaneOffset (closed) to 0 (open). Positions past either end
        // are clamped.
        float leftPanePos = leftPane.getX() + dx;

        // Dragged past fully open: the pane is pinned at 0, treated as open, and the bars are
        // hidden.
        if (leftPanePos > 0) {
            paneOverlay.setBackgroundColor(overlayColor);
            hideView(topRootLayout, 1, 200);
            hideView(toolbar, 0, 200);
            hideView(landscapeFilterRoot, 0, 200);
            leftPaneOpen = true;
            leftPane.setX(0);
        } else if (leftPanePos < -leftPaneOffset) {
            animateView(topRootLayout, 1, 200);
            animateView(toolbar, 0, 200);
            animateView(landscapeFilterRoot, 0, 200);
            paneOverlay.setBackgroundColor(Color.TRANSPARENT);
            paneOverlay.setClickable(false);
            leftPaneOpen = false;
            leftSwipeDone = true;
            float pos = -leftPaneOffset;
            leftPane.setX(pos);
            if (animating)
                pendingX = pos;
        } else {
            leftPaneOpen = true;
            leftPane.setX(leftPanePos);
            // The sign is reversed, so opening (dx > 0) gives a negative shift, which moves the
            // top-anchored bars up and the bottom-anchored one down.
            float offset = -dx;
            shiftView(offset, leftPane.getWidth(), topRootLayout, 1);
            shiftView(offset, leftPane.getWidth(), toolbar, 0);
            shiftView(offset, leftPane.getWidth(), landscapeFilterRoot, 0);
        }
        if (previewCallback != null) {
            previewCallback.setRecording(rightPaneVisible);
        }
    }

    private void moveRightPane(float dx) {
        // Right pane x runs from 0 (fully open) to widthPixels (hidden).
        float rightPanePos = rightPane.getX() + dx;
        // Inside the range the pane follows the finger and the bars shift by the same dx. A pane
        // that had settled open stops rendering as soon as it is dragged.
        if (rightPanePos >= 0 && rightPanePos <= displayMetrics.widthPixels) {
            rightPaneVisible = true;
            rightPane.setX(rightPanePos);
            shiftView(dx, rightPane.getWidth(), topRootLayout, 1);
            shiftView(dx, rightPane.getWidth(), toolbar, 0);
            shiftView(dx, rightPane.getWidth(), landscapeFilterRoot, 0);
            if (previewCallback != null) {
                if (rightPaneChanged) {
                    previewCallback.stopRendering();
                }
            }
            rightPaneChanged = false;
        } else if (rightPanePos < 0) {
            hideView(topRootLayout, 1, 200);
            hideView(toolbar, 0, 200);
            hideView(landscapeFilterRoot, 0, 200);
            rightPaneVisible = true;
            rightPane.setX(0);
            if (!rightPaneChanged)
                settleRightPane();
        } else {
            rightSwipeDone = true;
            animateView(topRootLayout, 1, 200);
            animateView(toolbar, 0, 200);
            animateView(landscapeFilterRoot, 0, 200);
            rightPaneChanged = false;
            rightPaneVisible = false;
            rightPane.setX(displayMetrics.widthPixels);
        }
        if (previewCallback != null) {
            previewCallback.setRecording(rightPaneVisible);
        }
    }

    // Moves a view along with the pane drag, clamped to its shown/hidden range
    private void shiftView(float dx, int width, View view, int axisType) {
        // The shift scales pane travel to the view's size. Example: a 120 px toolbar, a 1080 px
        // pane and dx -90 give 120 * -90 / 1080 = -10 px.
        float clamped;
        // Type 0 is top-anchored: y stays between -height (hidden) and 0 (shown).
        if (axisType == 0) {
            float shiftAmount = view.getHeight() * dx / width;
            float yPos = view.getY() + shiftAmount;

            if (yPos < -view.getHeight())
                clamped = -view.getHeight();
            else if (yPos > 0) {
                clamped = 0;
            } else {
                clamped = yPos;
            }
            view.setY(clamped);
        } else if (axisType == 1) {
            float shiftAmount = view.getHeight() * dx / width;

            float hiddenY = displayMetrics.heightPixels;
            float shownY = displayMetrics.heightPixels - view.getHeight();
            float yPos = view.getY() - shiftAmount;
            if (yPos > hiddenY)
                clamped = hiddenY;
            else if (yPos < shownY) {
                clamped = shownY;
            } else {
                clamped = yPos;
            }
            view.setY(clamped);
        } else if (axisType == 4) {
            float shiftAmount = view.getWidth() * dx / width;
            float xPos = view.getX() - shiftAmount;
            float hiddenX = view.getWidth() + view.getPaddingStart() + view.getPaddingEnd();
            if (xPos > hiddenX)
                clamped = hiddenX;
            else if (xPos < 0) {
                clamped = 0;
            } else {
                clamped = xPos;
            }
            view.setX(clamped);
        }
    }

    /**
     * Returns a view to its shown position for the given type. A zero duration sets the position
     * directly; otherwise layout is requested when the animation ends.
     */
    private void animateView(final View view, int axisType, int duration) {
        Runnable requestLayout = new Runnable() {
            @Override
            public void run() {
                view.requestLayout();
            }
        };
        if (axisType == 0) {
            if (duration > 0)
                view.animate().y(0).setDuration(duration).withEndAction(requestLayout).start();
            else
                view.setY(0);
        } else if (axisType == 1) {
            int moveTo = displayMetrics.heightPixels - view.getHeight();
            if (duration > 0)
                view.animate().y(moveTo).setDuration(duration).withEndAction(requestLayout).start();
            else
                view.setY(moveTo);
        } else if (axisType == 4) {
            try {
                if (duration > 0)
                    view.animate().x(0).setDuration(duration).withEndAction(requestLayout).start();
                else
                    view.setX(0);
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Moves a view to its hidden position for the given type, always over 200 ms whatever duration
     * is passed.
     */
    private void hideView(View view, int axisType, int duration) {
        if (axisType == 0) {
            int moveTo = -view.getHeight();
            view.animate().y(moveTo).setDuration(200).start();
        } else if (axisType == 1) {
            int moveTo = displayMetrics.heightPixels;
            view.animate().y(moveTo).setDuration(200).start();
        } else if (axisType == 4) {
            int moveTo = view.getWidth() + view.getPaddingStart() + view.getPaddingEnd();
            view.animate().x(moveTo).setDuration(200).start();
        }

    }

    @Override
    protected void onFinishInflate() {
        // Binds the children by id and parks the right pane just off the right edge. The overlay
        // starts non-clickable.
        leftPane = (RelativeLayout) findViewById(R.id.left_pane);
        rightPane = (FrameLayout) findViewById(R.id.right_pane);
        landscapeFilterRoot = (LinearLayout) findViewById(R.id.filter_root_landscape);
        portraitFilterParent = (FrameLayout) findViewById(R.id.filter_parent_portrait);
        rightPane.setX(displayMetrics.widthPixels);
        paneOverlay = findViewById(R.id.pane_overlay);
        paneOverlay.setOnClickListener(this);
        paneOverlay.setClickable(false);
        topRootLayout = findViewById(R.id.top_root_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        leftPaneOffset = getResources().getDimension(R.dimen.camera_setting_layout);
        super.onFinishInflate();
    }

    @Override
    public void onClick(View view) {
        // The overlay is clickable only while the left pane is open, so a tap closes it.
        if (view.getId() == R.id.pane_overlay) {
            if (leftPaneOpen)
                closeLeftPane();
        }

    }

    /**
     * Closes the left pane with a 200 ms slide and animates the bars back in.
     */
    private void closeLeftPane() {
        paneListener.onPageChanged(1);
        slideLeftPane(-leftPaneOffset);

        leftPaneOpen = false;
        paneOverlay.setBackgroundColor(Color.TRANSPARENT);
        paneOverlay.setClickable(false);
        animateView(topRootLayout, 1, 200);
        animateView(toolbar, 0, 200);
        animateView(landscapeFilterRoot, 0, 200);
        if (paneListener != null)
            paneListener.onPaneOpened(false);

    }

    /**
     * Animated close of the right pane. Rendering is stopped only if it had started.
     */
    public void hideRightPane() {
        paneListener.onPageChanged(1);
        animateRightPane(displayMetrics.widthPixels, 200);
        animateView(topRootLayout, 1, 200);
        animateView(toolbar, 0, 200);
        animateView(landscapeFilterRoot, 0, 200);
        if (previewCallback != null)
            if (rightPaneChanged) {
                previewCallback.stopRendering();
            }
        rightPaneOpened = rightPaneVisible = false;
        if (previewCallback != null)
            previewCallback.setRecording(false);
        if (paneListener != null)
            paneListener.onPaneOpened(false);

        requestLayout();
        forceLayout();
        invalidate();
    }

    /**
     * Closes the left pane instantly, using a zero-length animation, and snaps the bars back
     * without animation.
     */
    public void resetLeftPane() {
        paneListener.onPageChanged(1);
        snapLeftPane(-leftPaneOffset);

        leftPaneOpen = false;
        paneOverlay.setBackgroundColor(Color.TRANSPARENT);
        paneOverlay.setClickable(false);
        animateView(topRootLayout, 1, 0);
        animateView(toolbar, 0, 0);
        animateView(landscapeFilterRoot, 0, 0);
        if (paneListener != null)
            paneListener.onPaneOpened(false);
    }

    /**
     * Slides the left pane closed over 200 ms while the bars jump back at once.
     */
    public void collapseLeftPane() {
        paneListener.onPageChanged(1);
        slideLeftPane(-leftPaneOffset);

        leftPaneOpen = false;
        paneOverlay.setBackgroundColor(Color.TRANSPARENT);
        paneOverlay.setClickable(false);
        animateView(topRootLayout, 1, 0);
        animateView(toolbar, 0, 0);
        animateView(landscapeFilterRoot, 0, 0);
        if (paneListener != null)
            paneListener.onPaneOpened(false);
    }

    /**
     * Hides the right pane and restores the bars instantly, clearing all three right-pane flags.
     */
    public void resetRightPane() {
        paneListener.onPageChanged(1);
        animateRightPane(displayMetrics.widthPixels, 0);
        animateView(topRootLayout, 1, 0);
        animateView(toolbar, 0, 0);
        animateView(landscapeFilterRoot, 0, 0);
        if (previewCallback != null)
            if (rightPaneChanged) {
                previewCallback.stopRendering();
            }
        rightPaneOpened = rightPaneChanged = rightPaneVisible = false;
        if (previewCallback != null)
            previewCallback.setRecording(false);
        if (paneListener != null)
            paneListener.onPaneOpened(false);
        requestLayout();
        forceLayout();
        invalidate();
    }

    /**
     * Opens the right pane over 200 ms, hides the bars and starts rendering. The listener must
     * already be set.
     */
    public void openRightPane() {
        paneListener.onPageChanged(2);
        animateRightPane(0, 200);
        hideView(topRootLayout, 1, 200);
        hideView(toolbar, 0, 200);
        hideView(landscapeFilterRoot, 0, 200);
        rightPaneOpened = true;
        rightPaneChanged = true;
        rightPaneVisible = true;
        if (previewCallback != null)
            previewCallback.setRecording(true);
        if (previewCallback != null) {
            if (rightPaneChanged) {
                previewCallback.startRendering();
            }
        }
        if (paneListener != null)
            paneListener.onPaneOpened(true);
        requestLayout();
        forceLayout();
        invalidate();
    }

    /**
     * Marks the right pane open, slides it to mid-screen over 400 ms, then closes it again the way
     * resetRightPane does, but sliding out over 200 ms.
     */
    public void peekRightPane() {
        paneListener.onPageChanged(2);
        hideView(topRootLayout, 1, 200);
        hideView(toolbar, 0, 200);
        hideView(landscapeFilterRoot, 0, 200);
        rightPaneOpened = true;
        rightPaneChanged = true;
        rightPaneVisible = true;
        if (previewCallback != null)
            previewCallback.setRecording(true);
        if (previewCallback != null) {
            if (rightPaneChanged) {
                previewCallback.startRendering();
            }
        }
        if (paneListener != null)
            paneListener.onPaneOpened(true);
        requestLayout();
        forceLayout();
        invalidate();
        rightPane.animate().x(displayMetrics.widthPixels / 2).setDuration(400).withEndAction(new Runnable() {
            @Override
            public void run() {
                // releaseViews may run during the 400 ms slide, which nulls displayMetrics; the
                // closing steps are then skipped.
                if (displayMetrics != null) {
                    paneListener.onPageChanged(1);
                    animateRightPane(displayMetrics.widthPixels, 400);
                    animateView(topRootLayout, 1, 0);
                    animateView(toolbar, 0, 0);
                    animateView(landscapeFilterRoot, 0, 0);
                    if (previewCallback != null)
                        if (rightPaneChanged) {
                            previewCallback.stopRendering();
                        }
                    rightPaneOpened = rightPaneChanged = rightPaneVisible = false;
                    if (previewCallback != null)
                        previewCallback.setRecording(false);
                    if (paneListener != null)
                        paneListener.onPaneOpened(false);
                    requestLayout();
                    forceLayout();
                    invalidate();
                }
            }
        }).start();
    }

    /**
     * Any positive duration animates over 200 ms; zero sets x directly.
     */
    private void animateRightPane(float x, int duration) {
        if (duration > 0)
            rightPane.animate().x(x).setDuration(200).start();
        else
            rightPane.setX(x);
    }

    private void snapLeftPane(float moveTo) {
        leftPane.animate().x(moveTo).setDuration(0).start();
    }


    /**
     * The start and end actions maintain the animating flag, so moveLeftPane can queue a clamped
     * position in pendingX rather than have the slide override it.
     */
    private void slideLeftPane(float moveTo) {
        leftPane.animate().x(moveTo).setDuration(200)
                .withStartAction(new Runnable() {
                    @Override
                    public void run() {
                        animating = true;
                    }
                })
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        animating = false;
                        // apply a position that was requested while the slide was running
                        if (pendingX != Float.MAX_VALUE) {
                            leftPane.setX(pendingX);
                            pendingX = Float.MAX_VALUE;
                        }
                    }
                }).start();
    }

    /**
     * Drops references to the context and child views. Touch handling and the pane methods
     * dereference these fields, so they must not run afterwards.
     */
    public void releaseViews() {
        context = null;
        displayMetrics = null;
        leftPane = null;
        toolbar = null;
        rightPane = null;
        paneOverlay = null;
        landscapeFilterRoot = null;
        portraitFilterParent = null;
    }

    /**
     * onPaneOpened reports whether a pane ended open. onPageChanged gets 0 when the left pane
     * opens, 1 when the main view returns and 2 when the right pane opens.
     */
    public interface PaneListener {
        void onPaneOpened(boolean val);

        void onPageChanged(int val);
    }
}
