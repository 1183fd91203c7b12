/*
 * Hosts a single OverlayTextView over the video and turns touch gestures into dragging,
 * pinch-scaling and editing of that text. onInterceptTouchEvent decides whether this view takes a
 * touch stream. onTouchEvent then sends events to the text view while editing, or else to a
 * ScaleGestureDetector and a GestureDetector, which call scaleText and moveText. Those report the
 * new geometry through notifyPositionChanged and refresh the screen-space hit box kept in
 * RotatedBounds. A global-layout listener infers whether the soft keyboard is showing and switches
 * the view between its editing layout and its normal layout.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.text;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obnevex.multimedia.timeline.TextData;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

import java.util.Arrays;

/**
 * The hit box is built only in the first onLayout. Until then isTouchInside returns false, and
 * updateBounds, getStartX and getStartY would dereference null.
 */
public class RenderTextView extends FrameLayout {
    private final static String TAG = "RenderTextView";

    /**
     * notifyPositionChanged passes x, y, width and height to onNewPosition, whatever its parameter
     * names say. onVisible(true) is sent when a touch starts inside the text or a pinch begins;
     * onVisible(false) is sent when the text is deselected or editing starts.
     */
    public interface PositionListener {
        void onNewPosition(float left, float top, float right, float bottom);
        void onRotation(float degrees);
        void onVisible(boolean mode);
    }

    /**
     * textMoved fires once per drag gesture and textScaled once per pinch. onModified fires before
     * every individual move, scale or rotation step.
     */
    public interface TextChangeListener{
        void textMoved();
        void textScaled();
        void onModified();
    }

    /**
     * Called only when the keyboard state changes, not on every layout pass.
     */
    public interface KeyboardListener {
        void onKeyboardOpened();
        void onKeyboardClosed();
    }

    // Listeners
    private KeyboardListener keyboardListener;
    private PositionListener positionListener;
    private TextChangeListener textChangeListener;
    /**
     * Quick scale is turned off in the constructor, so only two-finger pinches change the size.
     */
    private ScaleGestureDetector scaleDetector;
    /**
     * The only child, added centred with WRAP_CONTENT in the constructor. Almost every getter and
     * setter here delegates to it.
     */
    private OverlayTextView editText;
    private LayoutListener layoutListener;
    /**
     * Reused RectF holding the child's on-screen rectangle. After construction and each update,
     * bounds keeps a reference to this same object.
     */
    private RectF screenBounds;
    /**
     * Stays null until the first onLayout has measured the child.
     */
    private RotatedBounds bounds;
    private GestureDetector gestureDetector;

    // Drag information
    private float baseY;
    /**
     * Set when a pinch begins and cleared only on ACTION_UP. For the rest of that gesture it keeps
     * events away from the gesture detector.
     */
    private boolean scaling = false;
    private boolean editing = false;
    /**
     * Tracks the keyboard as inferred by LayoutListener, not the result of any show or hide
     * request.
     */
    private boolean keyboardOpen = false;
    private boolean keyboardHidePending = false;
    /**
     * Tap-selection state. One tap inside the text sets it; a further tap (with the editor active)
     * or a double tap then enters editing.
     */
    private boolean textActivated = false;
    /**
     * True from a touch that lands inside the hit box until ACTION_UP. Drags only move the text
     * while it is set.
     */
    private boolean touchDown = false;
    /**
     * Shared scratch buffer for getLocationOnScreen, reused so no array is allocated per event.
     */
    private int [] screenLocation = new int[2];
    /**
     * While true, a fresh ACTION_DOWN inside the text is not intercepted, unless the editor is
     * active or editing.
     */
    private boolean playing = false;
    /**
     * Recomputed for each intercepted event; onTouchEvent ignores every event while it is false.
     */
    private boolean intercepting = false;
    /**
     * Twice the text-mode bar height. It is the bottom margin used while the keyboard is up.
     */
    private int editingBottomMargin;
    private int editingColor = 0;

    // Info
    private float rotationOffset = 0f;

    // Sub scrolling
    private boolean scrollStarted = false;

    public RenderTextView(Context context) {
        this(context, null);
    }

    public void setEditingColor(int color) {
        editingColor = color;
    }

    /**
     * positionListener must already be set, since it is called without a null check.
     */
    public void hideDrawLines(){
        editText.setDrawLines(false);
        positionListener.onVisible(false);
    }

    /**
     * The child's draw-lines flag doubles as "text is selected" throughout touch handling.
     */
    public boolean isEditorActive() {
        return editText.isDrawLines();
    }

    /**
     * Raw screen coordinates are used because the hit box is built from getLocationOnScreen. Both
     * values are truncated to int before the test.
     */
    public boolean isTouchInside(MotionEvent event) {
        return bounds != null && bounds.contains((int)event.getRawX(), (int)event.getRawY());
    }

    /**
     * Detects the soft keyboard from the visible display frame, since the platform gives no direct
     * callback for it.
     */
    private class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private Rect r = new Rect();

        @Override
        public void onGlobalLayout() {
            getWindowVisibleDisplayFrame(r);
            int screenHeight = getRootView().getHeight();

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - r.bottom;
            // The keypad is treated as open when more than 15% of the root height is covered.
            // Example: root 2000 px and r.bottom 1200 gives 800 > 300, so open; a 100 px
            // navigation bar gives 100 < 300, so closed.
            if (keypadHeight > screenHeight * 0.15) {
                if (!keyboardOpen) {
                    keyboardOpen = true;
                    onKeyboardShown();
                    if (keyboardListener != null) {
                        keyboardListener.onKeyboardOpened();
                    }
                }
            } else {
                if (keyboardOpen){
                    // The child leaves edit mode before onKeyboardHidden resets the layout and
                    // calls setEditing(false).
                    if (editText.isEditing()) {
                        editText.setEditing(false, true);
                    }
                    onKeyboardHidden();
                    if (keyboardListener!= null) {
                        keyboardListener.onKeyboardClosed();
                    }
                }
                if (keyboardHidePending) {
                    keyboardHidePending = false;
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The superclass lays out the child first, so its on-screen location and size are valid
        // when the hit box is created.
        super.onLayout(changed, left, top, right, bottom);
        // Runs once. Later changes to the box come from notifyPositionChanged,
        // notifyRotationChanged or updateBounds.
        if (bounds == null) {
            editText.getLocationOnScreen(screenLocation);
            screenBounds = new RectF(screenLocation[0], screenLocation[1],
                    screenLocation[0] + editText.getWidth(), screenLocation[1] + editText.getHeight());
            bounds = new RotatedBounds(screenBounds);
        }
    }

    /**
     * Removes the keyboard detector registered in the constructor. If removal throws, for example
     * because the ViewTreeObserver is no longer alive, the exception is swallowed and
     * layoutListener keeps its value.
     */
    public void detachLayoutListener() {
        try {
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }catch (Exception e) {}
    }

    /**
     * The stored baseY is what setEditing(false) restores after onKeyboardShown has moved the view
     * to the top.
     */
    public void setBaseY(float baseY, float offset) {
        this.baseY = baseY;
        setY(baseY);
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Returns the child's rotation; this view itself is never rotated here.
     */
    public float getTextRotation() {
        return editText.getRotation();
    }

    /**
     * The offset goes to the child, then the rotation listener and the hit box are refreshed from
     * the child's rotation.
     */
    public void setTextRotationOffset(float rotationOffset) {
        editText.setTextRotationOffset(rotationOffset);
        notifyRotationChanged();
    }

    public void setTextRotation(float rotation) {
        if(textChangeListener!=null)
        textChangeListener.onModified();
         editText.setRotation(rotation);
        notifyRotationChanged();
    }

    public void setPositionEvents(PositionListener listener) {
        positionListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setKeyboardEvents(KeyboardListener listener) {
        keyboardListener = listener;
    }

    public void setTextChangeEvents(TextChangeListener listener) {
        textChangeListener = listener;
    }

    /**
     * Acts only when the flag changes. On entry, it asks for the keyboard only when it is not
     * already open; the layout listener then calls onKeyboardShown. On exit, it restores baseY and
     * hides the keyboard if it is open. onKeyboardHidden calls back into this method after
     * clearing keyboardOpen, so that second call does not ask to hide the keyboard again.
     */
    public void setEditing(boolean flag) {
        if (editing != flag) {
            editing = flag;
            editText.reapplyText();
            if (editing) {
                if (!keyboardOpen) {
                    showKeyboard();
                    editText.setEditing(true, false);
                }
            } else {
                setY(baseY);
                if (keyboardOpen) {
                    hideKeyboard();
                }
                keyboardHidePending = true;
            }
            editText.reapplyText();
        }
    }

    /**
     * Moves the view to the top and makes it full height (-1 is MATCH_PARENT), with a bottom
     * margin above the keyboard bar. It sets editing directly, so editing also starts when the
     * keyboard appears without setEditing(true) having been called.
     */
    private void onKeyboardShown() {
        keyboardOpen = true;
        setY(0);
        setLayoutSize(editText.getMaximumWidth(), -1, editingBottomMargin);
        editText.setEnabled(true);
        editText.reapplyText();
        editing = true;
    }

    private void onKeyboardHidden() {
        // Cleared before setEditing(false) so that call does not try to hide the keyboard again.
        keyboardOpen = false;
        setLayoutSize(editText.getMaximumWidth(), editText.getMaximumHeight(), 0);
        setEditing(false);
        editText.setEnabled(false);
        editText.setWaitingForUpdate(true);
    }

    /**
     * The cast assumes the parent is a RelativeLayout; any other parent throws ClassCastException
     * here.
     */
    public void setLayoutSize(int width, int height, int bottomMargin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        params.width = width;
        params.height = height;
        params.bottomMargin = bottomMargin;
        this.setLayoutParams(params);
        requestLayout();
    }

    public void hideKeyboard() {
        try {
            // The child's edit mode is ended here only when it holds text. The disable and hide
            // steps below always run, and any exception is swallowed.
            if(!editText.getText().toString().equals("")) {
                editText.setEditing(false, false);
            }
            editText.setEnabled(false);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }catch (Exception e){}
    }

    private void showKeyboard() {
        try {
            editText.setEnabled(true);
            // The child is focused before showSoftInput, because the input method shows only for a
            // focused view. SHOW_IMPLICIT marks the request as not explicitly made by the user.
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }catch (Exception e){}
    }

    // Constructors

    public RenderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Builds the two gesture detectors, adds the child, registers the keyboard detector and
        // computes the editing margin. Any of the three public constructors ends up here.
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
            if (editing) return false; // not while editing text
            // The relative scale step becomes an additive text-size change. A factor of 1.05 gives
            // +5 and 0.98 gives -2, which scaleText adds to the current size.
            float scaledFactor = (detector.getScaleFactor() - 1f) * 100;
            scaleText(scaledFactor);
            return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // textChangeListener and positionListener are called here without null checks. The
                // first scaling step is applied at once, not left for the next onScale.
                if (editing) return false; // not while editing text
                textChangeListener.textScaled();
                scaling = true;
                positionListener.onVisible(true);
                float scaledFactor = (detector.getScaleFactor() - 1f) * 100;
                scaleText(scaledFactor);
               return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // scaling stays true after this call; onTouchEvent clears it on ACTION_UP.
                editText.refreshPosition();
            }
        });
        scaleDetector.setQuickScaleEnabled(false);

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (editing) return false; // not while editing text
                // A drag moves the text only if the touch began inside the hit box, no pinch is
                // running, and one finger is down.
                if (touchDown && !scaling && e2.getPointerCount() == 1) {
                    if(!textActivated) {
                        textActivated = true;
                    }
                    //move text
                    float nextX = e2.getX();
                    float nextY = e2.getY();
                    // onDown sets scrollStarted, so textMoved fires only on the first scroll step
                    // of each gesture.
                    if (scrollStarted) {
                        textChangeListener.textMoved();
                        scrollStarted = false;
                    }
                    moveText(nextX, nextY);
                } else if (!touchDown && e2.getPointerCount() == 1) {
                    positionListener.onVisible(false);
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                scrollStarted = true;
                return super.onDown(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap inside either enters editing (when the editor is active and the text was
                // already activated) or activates the text. A tap outside deactivates it. The
                // method returns true only when editing starts.
                if (isTouchInside(e)) {
                    if (isEditorActive() && textActivated) {
                        textActivated = false;
                        positionListener.onVisible(false);
                        setEditing(true);
                        focusText();
                        return true;
                    }
                    else {
                        textActivated = true;
                    }
                }
                else {
                    positionListener.onVisible(false);
                    textActivated = false;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Enters editing only if the text was already activated and the second tap lands
                // inside. A double tap outside just deactivates the text.
                if (textActivated) {
                    if (isTouchInside(e)) {
                        textActivated = false;
                        positionListener.onVisible(false);
                        setEditing(true);
                        focusText();
                        return true;
                    }
                    else {
                        textActivated = false;
                    }
                }
                return false;
            }
        });

        editText = new OverlayTextView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(editText, params);

        layoutListener = new LayoutListener();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        Resources resources = getResources();
        float height = resources.getDimension(R.dimen.text_mode_bar_height);

        // The cast binds before the multiplication, so a dimension of 24.6 px gives 24 * 2 = 48.
        editingBottomMargin = ((int) height * 2);

        setBackgroundColor(Color.TRANSPARENT);
    }

    public RenderTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Set by onInterceptTouchEvent for the same stream. If it is false, the event is declined.
        if (!intercepting) {
            return false;
        }
        boolean touchInside = isTouchInside(event);

        // With the editor inactive, ACTION_DOWN outside the hit box returns false, so the rest of
        // that gesture is not delivered here.
        if (!isEditorActive()) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                if(!touchInside) return false;
                if(!touchDown) {
                    touchDown = true;
                    positionListener.onVisible(true);
                }
            }
        }
        else {
            // With the editor active, any event inside the hit box sets touchDown, not only
            // ACTION_DOWN.
            if (touchInside) {
                if (!touchDown) {
                    touchDown = true;
                }
            }
        }

        if(event.getAction() == MotionEvent.ACTION_UP && touchDown) {
            touchDown = false;
        }
        // While editing, the child receives the events and neither gesture detector sees them.
        if (editing) {
            return editText.onTouchEvent(event);
        }
        // The scale detector always sees the event first. Once a pinch starts, the gesture
        // detector is skipped until ACTION_UP, so no taps or drags register mid-pinch.
        scaleDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            scaling = false;
        }
        if (!scaling) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public void setPlaying(boolean flag) {
        playing = flag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // && binds tighter than ||. The test is therefore (a DOWN inside, not editing, not
        // playing) OR editor active OR editing. While the editor is active or editing, events are
        // taken wherever they land.
        if (event.getAction() == MotionEvent.ACTION_DOWN &&
            isTouchInside(event) && !editing && !playing || isEditorActive() || editing) {
            intercepting = true;
        } else {
            intercepting = false;
        }
        // The same decision is passed to the child.
        editText.setIntercept(intercepting);
        return intercepting;
    }

    public void scaleText(float scaleFactor) {
        if(textChangeListener!=null)
        textChangeListener.onModified();

        // The step is added to the child's current scaled size. Example: 40 + 5 = 45, or 40 - 2 =
        // 38 when pinching in.
        float newSize = editText.getScaledTextSize() + scaleFactor;
        setTextSize(newSize);
        notifyPositionChanged();
    }

    public void notifyPositionChanged() {
        // The x value adds the child x to this view's left. The y value adds the child y to
        // getY(), which includes translation set by setY. The last two arguments are width and
        // height.
        positionListener.onNewPosition(editText.getX()+getLeft(), editText.getY()+getY(), editText.getWidth(), editText.getHeight());
        if (bounds != null) {
            // Re-reads the child's on-screen rectangle and rotation so touch hit-testing follows
            // the moved or resized text.
            editText.getLocationOnScreen(screenLocation);
            screenBounds.set(screenLocation[0], screenLocation[1],
                             screenLocation[0] + editText.getWidth(), screenLocation[1] + editText.getHeight());
            bounds.update(screenBounds, editText.getRotation());
        }
    }

    public void notifyRotationChanged() {
        // Rotation is reported first, then the hit box is rebuilt the same way
        // notifyPositionChanged rebuilds it.
        positionListener.onRotation(editText.getRotation());
        if (bounds != null) {
            editText.getLocationOnScreen(screenLocation);
            screenBounds.set(screenLocation[0], screenLocation[1],
                             screenLocation[0] + editText.getWidth(), screenLocation[1] + editText.getHeight());
            bounds.update(screenBounds, editText.getRotation());
        }
    }

    public void setTextCallback(OverlayTextView.TextCallback callback) {
        editText.setTextCallback(callback);
    }

    /**
     * Marks the text as modified, moves the child, then republishes the geometry and refreshes the
     * hit box.
     */
    public void moveText(float rawX, float rawY) {
        if(textChangeListener!=null)
        textChangeListener.onModified();

        editText.moveTo(rawX, rawY);
        notifyPositionChanged();
    }

    public void setText(String text) {
        editText.setText(text);
        invalidate();
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setMaximumWidth(int width) {
        editText.setMaximumWidth(width);
    }

    public void setMaximumHeight(int height) {
        editText.setMaximumHeight(height);
    }

    public void setTextSize(float textSize) {
        editText.setTextSize(textSize);
    }

    public int getTextColor() {
        return editText.getTextColor();
    }

    public void setColor(int color) {
        editText.setTextColor(color);
    }

    public void setAlignment(int gravity) {
        editText.setAlignment(gravity);
    }

    public void setFont(Typeface typeface) {
        editText.setTypeface(typeface);
        editText.setIncludeFontPadding(true);
    }

    public void setFontIndex(int index) {
        editText.setFontIndex(index);
    }

    public int getFontIndex() {
        return editText.getFontIndex();
    }

    public Typeface getFont() {
        return editText.getTypeface();
    }

    public float getTextSize() {
        return editText.getScaledTextSize();
    }

    public void focusText() {
        editText.centerView();
    }

    public void commitText() {
        editText.clearText();
    }
    public void refreshText(){ editText.resetTextSize();}

    public void setTextData(TextData textData) {
        // Null or empty text hides the view, but the model is still bound. Nothing here makes the
        // view visible again.
        if (textData == null || textData.getText() == null || textData.getText().equals("")) {
            setVisibility(View.INVISIBLE);
        }
        editText.bindModel(textData);
    }

    /**
     * The child's position is truncated toward zero.
     */
    public int getXOffset() {
        return (int)editText.getXPosition();
    }

    public int getYOffset() {
        return (int)editText.getYPosition();
    }

    public int getTextWidth() {
        return editText.getTextWidth();
    }

    public int getTextHeight() {
        return editText.getTextHeight();
    }

    public int getExportedWidth() {
        return editText.getExportedWidth();
    }

    public int getExportedHeight() {
        return editText.getExportedHeight();
    }

    /**
     * The text's hit area in screen coordinates: a rectangle rotated about its own centre, held as
     * four corners plus the unrotated area for the containment test. It also keeps the smallest X
     * and Y over the rotated corners.
     */
    private class RotatedBounds {
        private QuadShape quad;
        private RectF rect;
        private float width, height;
        private Vertex topLeft, topRight, bottomLeft, bottomRight;
        private Matrix matrix;
        private float rotation;
        private float minX, minY;

        /**
         * Starts unrotated, with corners taken straight from the rectangle.
         */
        RotatedBounds(RectF rect) {
            this.rect = rect;
            width = rect.width();
            height = rect.height();
            float offsetX = rect.left;
            float offsetY = rect.top;

            topLeft = new Vertex(offsetX, offsetY);
            topRight = new Vertex(offsetX + width, offsetY);
            bottomRight = new Vertex(offsetX + width, offsetY + height);
            bottomLeft = new Vertex(offsetX, offsetY + height);

            quad = new QuadShape();
            quad.setArea(width * height);
            matrix = new Matrix();
            rotation = 0;
            recomputeCorners();
        }

        /**
         * Unlike update, the rectangle's corners are used as given, with no counter-rotation,
         * before the new angle is applied.
         */
        void reset(RectF rect, float rot) {
            this.rect = rect;
            width = rect.width();
            height = rect.height();
            float offsetX = rect.left;
            float offsetY = rect.top;

            topLeft = new Vertex(offsetX, offsetY);
            topRight = new Vertex(offsetX + width, offsetY);
            bottomRight = new Vertex(offsetX + width, offsetY + height);
            bottomLeft = new Vertex(offsetX, offsetY + height);

            quad.setArea(width * height);
            matrix.reset();
            rotation = rot;
            recomputeCorners();
        }

        /**
         * The area is computed from the unrotated width and height; rotation does not change it.
         */
        public void update(RectF rect, float rot) {
            this.rect = rect;
            width = rect.width();
            height = rect.height();
            float area = width * height;
            quad.setArea(area);
            float offsetX = rect.left;
            float offsetY = rect.top;

            // Recompute corners
            matrix.reset();
            // Maps the new top-left back through the new rotation, about the new centre, so the
            // corners start from an unrotated box before the new angle is applied.
            matrix.setRotate(-rot, this.rect.centerX(), this.rect.centerY());
            float [] pts = new float[]{offsetX, offsetY};
            matrix.mapPoints(pts);
            offsetX = pts[0];
            offsetY = pts[1];

            topLeft = new Vertex(offsetX, offsetY);
            topRight = new Vertex(offsetX + width, offsetY);
            bottomRight = new Vertex(offsetX + width, offsetY + height);
            bottomLeft = new Vertex(offsetX, offsetY + height);

            matrix.reset();

            rotation = rot;
            recomputeCorners();
        }

        /**
         * Rotates the corners about the rectangle centre in the order top-left, top-right,
         * bottom-right, bottom-left. Example: a 100x50 rect at (0,0) rotated 90 about (50,25) maps
         * to (75,-25), (75,75), (25,75), (25,-25), giving minX 25 and minY -25.
         */
        public void recomputeCorners() {
            matrix.setRotate(rotation, rect.centerX(), rect.centerY());
            float [] pts = new float[]{
                  topLeft.posX,     topLeft.posY,      topRight.posX,    topRight.posY,
                  bottomRight.posX, bottomRight.posY,  bottomLeft.posX,  bottomLeft.posY };
            matrix.mapPoints(pts);
            Vertex[] vertices = new Vertex[4];
            int k = 0;
            // Each vertex reads two consecutive floats, so k advances by 2 per corner.
            for (int j = 0; j < vertices.length; j++) {
                vertices[j] = new Vertex(pts[k], pts[k + 1]);
                k += 2;
            }
            quad.setCorners(vertices);

            float minX = Float.MAX_VALUE;
            float minY = Float.MAX_VALUE;
            for(int i = 0; i < pts.length; i += 2) {
                if (pts[i] < minX) minX = pts[i];
                if (pts[i + 1] < minY) minY = pts[i + 1];
            }
            this.minX = minX;
            this.minY = minY;
        }

        public float getMinX() {
            return minX;
        }

        public float getMinY() {
            return minY;
        }

        /**
         * Both coordinates are truncated to whole pixels before the test.
         */
        public boolean contains(float x, float y) {
            return quad.contains(new Vertex((int)x, (int)y));
        }

        class Vertex {
            float posX, posY;
            Vertex(float x, float y) {
                posX = x;
                posY = y;
            }

            @Override
            public String toString() {
                return "[x:"+posX+", y:"+posY+"]";
            }
        }

        /**
         * Its corners are the four rotated vertices. Its area is the rectangle's width times
         * height, which rotation does not change.
         */
        class QuadShape {
            Vertex[] corners = new Vertex[4];
            double area;

            void setCorners(Vertex[] newPoints) {
                corners = newPoints;
            }

            void setArea(float newArea) {
                area = newArea;
            }

            /**
             * Half the absolute cross product of the three points, i.e. the shoelace formula for
             * one triangle.
             */
            double triangleArea(Vertex a, Vertex b, Vertex c) {
                return Math.abs((a.posX * (b.posY - c.posY) + b.posX * (c.posY - a.posY) + c.posX * (a.posY - b.posY)) / 2.0f);
            }

            /**
             * Joins P to each edge to form four triangles, whose areas sum to the quad's area
             * exactly when P is inside. Example: 100x50 corners at the origin with P (50,25) gives
             * 1250 four times, 5000 in total, so P is inside. P (150,25) gives a sum above 5000,
             * so P is outside.
             */
            public boolean contains(Vertex P) {
                double a0 = triangleArea(corners[0], P, corners[3]);
                double a1 = triangleArea(corners[3], P, corners[2]);
                double a2 = triangleArea(corners[2], P, corners[1]);
                double a3 = triangleArea(P, corners[1], corners[0]);
                // The sum is truncated to int before being compared with the truncated area.
                int check = (int) (a0 + a1 + a2 + a3);

                int intArea = (int) area;
                if (check > intArea) {
                    return false;
                } else if (check == intArea) {
                    // A zero triangle means P lies on an edge's line, and that point is rejected.
                    return a0 != 0 && a1 != 0 && a2 != 0 && a3 != 0;
                } else {
                    int diff = Math.abs(check - intArea);
                    // A sum one below the area is accepted as truncation slack; any larger
                    // shortfall returns false.
                    return diff == 1;
                }
            }

            @Override
            public String toString() {
                return "Points:" + Arrays.toString(corners);
            }
        }
    }

    public int getAlignment() {
        return editText.getAlignment();
    }

    public float getLayoutWidth() {
        return editText.getLayoutWidth();
    }

    public float getLayoutHeight() {
        return editText.getLayoutHeight();
    }

    public Bitmap getTextBitmap() {
        return editText.renderBitmap();
    }

    public void setTextActivated(boolean b) {
        textActivated = b;
    }

    /**
     * Ignored while editing. Turning the lines off also clears textActivated.
     */
    public void setDrawLines(boolean flag) {
        if (!editing) {
            editText.setDrawLines(flag);
            if (flag == false) {
                textActivated = false;
            }
        }
    }

    /**
     * Replaces the hit box with the given rectangle and angle, taking the corners as given. It
     * needs the first onLayout to have built bounds.
     */
    public void updateBounds(RectF rect, float angle) {
        bounds.reset(rect, angle);
    }

    /**
     * Smallest X over the rotated corners, in the same screen coordinates as the hit box.
     */
    public float getStartX() {
        return bounds.getMinX();
    }

    public float getStartY() {
        return bounds.getMinY();
    }
}
