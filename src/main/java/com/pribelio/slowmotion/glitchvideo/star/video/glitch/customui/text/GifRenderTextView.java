package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.text;

import android.content.Context;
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obnevex.multimedia.timeline.TextData;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.TextStyleManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.Callout;

import java.util.Arrays;

public class GifRenderTextView extends FrameLayout implements CalloutView.OnLayoutListener {

    public interface PositionListener
    {
        void onNewPosition(float x, float y, float width, float height);
        void onRotation(float degrees);
        void onVisible(boolean visible);
    }

    public interface TextChangeListener
    {
        void onModified();
        void textScaled();
        void textMoved();
    }

    public interface KeyboardListener
    {
        void onKeyboardOpened();
        void onKeyboardClosed();
    }


    private final static String TAG = GifRenderTextView.class.getSimpleName();
    private CalloutView renderView;
    private AutoResizeTextView autoResizeView;
    private TextEditorView editView;

    private float baseY;

    private RectF renderRect;
    private RectF autoResizeRect;

    private RotatedBox renderBox;
    private RotatedBox autoResizeBox;

    private PositionListener positionListener;
    private KeyboardListener keyboardListener;
    private TextChangeListener textChangeListener;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    private boolean scaling = false;    // True during scaling.
    private boolean editMode = false;   // True when in special edit mode.
    private int textModeBarHeight;      // Height of text mode bar at the bottom.

    private boolean keyboardOpen = false;   // Tracks whether the keyboard is displayed.
    private boolean exitPending = false;
    private int[] screenLocation = new int[2];
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    private boolean textActivated = false;  // Locks the text when false. Set true when touched.
    private boolean touchHeld = false;      // True while the touch is selecting and moving text.

    private TextData textData;

    // Members for polishing.
    private boolean playing = false;        // True when playing.
    private boolean interceptTouch = false; // True when currently intercepting touch.
    private boolean downPending = false;    // True when onDown has been called.

    /**
     * Constructs a new GifRenderTextView instance.
     *
     * @param context The context of this view.
     */
    public GifRenderTextView(Context context)
    {
        this(context, null);
    }

    /**
     * Constructs a new GifRenderTextView instance.
     *
     * @param context The context of this view.
     * @param attrs The attributes to give this view.
     */
    public GifRenderTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Constructs a new GifRenderTextView instance.
     *
     * @param context The context of this view.
     * @param attrs The attributes to give this view.
     * @param defStyleAttr The default style for this view.
     */
    public GifRenderTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        // Configure EditText view.
        editView = new TextEditorView(getContext());
        // The edit field uses a fixed font asset, independent of the font later set on
        // autoResizeView.
        editView.setTypeface(TextStyleManager.createGifFont(getContext(),"impact.ttf"));

        // Hide the EditText.
        editView.setAlpha(0.0f);

        // Configure AutoResizeTextView.
        renderView = new CalloutView(getContext());
        renderView.setCalloutCallback(this);
        autoResizeView = new AutoResizeTextView(getContext());

        // Assign references to views.
        renderView.setRenderEditText(editView);
        renderView.setAutoResizeTextView(autoResizeView);


        // Begin scale gesture
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if(editMode){
                    // Do not allow scaling while editing.
                    return false;
                }

                // Span deltas are the change in finger spread since the previous event, passed on
                // as width and height changes.
                applyScale(detector.getScaleFactor(), detector.getCurrentSpanX() - detector.getPreviousSpanX(), detector.getCurrentSpanY() - detector.getPreviousSpanY());
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector)
            {
                if(editMode){
                    // Do not allow scaling while editing.
                    return false;
                }

                // textChangeListener and positionListener have no null check here; both must be
                // set before touch input arrives.
                textChangeListener.textScaled();

                // Set scaling to true to disable panning.
                scaling = true;

                // Define that we do want to show the position gadget.
                positionListener.onVisible(true);

                applyScale(detector.getScaleFactor(), detector.getCurrentSpanX() - detector.getPreviousSpanX(), detector.getCurrentSpanY() - detector.getPreviousSpanY());

                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector)
            {
                // Nothing to do.
            }
        });

        // Disable quick scale since we are handling our own.
        scaleDetector.setQuickScaleEnabled(false);

        // End scale gesture

        // Begin pan gesture
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener()
        {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                if(editMode){
                    // Do not allow moving the text while editing.
                    return false;
                }

                // Only move the text if is has been selected and we are not scaling.
                if(touchHeld && !scaling && e2.getPointerCount() == 1)
                {
                    // If this is the first time during the hold, enable moving.
                    if(!textActivated)
                    {
                        textActivated = true;
                    }

                    // downPending is set in onDown, so textMoved fires once per drag rather than
                    // on every scroll step.
                    if(downPending)
                    {
                        textChangeListener.textMoved();
                        downPending = false;
                    }

                    // Move the text.
                    moveBy(distanceX, distanceY);

                }
                else if(!touchHeld && e2.getPointerCount() == 1)
                {
                    positionListener.onVisible(false);
                }

                // Returning true tells the subsystem we have used the event up.
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e)
            {
                downPending = true;
                return super.onDown(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                // First tap on the text only activates it. A further tap on already selected and
                // activated text opens the editor.
                if(hitTest(e))
                {
                    if(isRenderSelected() && textActivated)
                    {
                        textActivated = false;
                        positionListener.onVisible(false);
                        setEditing(true);
                        beginEdit();
                        return true;
                    }
                    else
                    {
                        textActivated = true;
                    }
                }
                else
                {
                    positionListener.onVisible(false);
                    textActivated = false;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                // Only enter edit mode if the text view is activated.
                if(textActivated)
                {

                    // Only enter edit mode if the double tap is on the text.
                    if(hitTest(e))
                    {
                        // set the activated flag false and hide everything.
                        textActivated = false;
                        positionListener.onVisible(false);
                        setEditing(true);
                        beginEdit();

                        return true;
                    }
                    else
                    {
                        // Notify the text view it is no longer activated.
                        textActivated = false;
                    }
                }

                return false;
            }
        });
        // End pan gesture

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // Order of addView sets drawing order: editView is added last and draws on top.
        addView(renderView, layoutParams);
        addView(autoResizeView, layoutParams);
        addView(editView, layoutParams);

        // Set up the view to detect when the keyboard shows.
        getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private Rect r = new Rect();

            @Override
            public void onGlobalLayout() {

                // Get the visible area of the screen.
                getWindowVisibleDisplayFrame(r);

                // Get the height of the root view.
                int heightDiff = getRootView().getHeight() - r.bottom;

                // Determine if the keyboard is open by the size of the heightDiff.
                if(heightDiff > getRootView().getHeight() * 0.15){
                    // The layout listener fires repeatedly; the flag makes enter and exit run once
                    // per transition.
                    if(!keyboardOpen) {

                        keyboardOpen = true;
                        enterEditMode();

                        if(keyboardListener != null) {
                            keyboardListener.onKeyboardOpened();
                        }
                    }
                }
                else{

                    // The keyboard is closed.
                    if(keyboardOpen){
                        // Stop editing if the editView is still editing.
                        if(editView.isEditing()) {
                            editView.setEditing(false);
                        }

                        exitEditMode();

                        if (keyboardListener != null) {
                            keyboardListener.onKeyboardClosed();
                        }
                    }

                    // See if an exit is pending.
                    if(exitPending){
                        exitPending = false;
                    }
                }
            }
        });

        // Calculate text mode bar height.
        textModeBarHeight = (int)getResources().getDimension(R.dimen.text_mode_bar_height) * 2;

        setBackgroundColor(Color.TRANSPARENT);

    }

    /**
     * Sets the base y position of this text view. The y of this text view
     * will be reset using this value whenever it exits edit mode.
     *
     * @param baseY The y value to be restored.
     */
    public void setBaseY(float baseY, float offset) {
        this.baseY = baseY;
        setY(this.baseY);
    }

    /**
     * Hide the guides.
     */
    public void hideGuides() {
        renderView.setDrawLines(false);
        positionListener.onVisible(false);
    }

    /**
     * Returns whether this text view is selected.
     *
     * @return Whether this text view is selected.
     */
    public boolean isRenderSelected()
    {
        return renderView.isDrawLines();
    }


    /**
     * Performs a hit test, determining if the event passed in touches this text view.
     * @param event The event to hit test.
     * @return Whether the event belongs to the element.
     */
    public boolean hitTest(MotionEvent event)
    {
        // No hit until the render box exists.
        if(renderBox == null)
        {
            return false;
        }
        else
        {
            // Raw screen coordinates match the boxes, which are built from getLocationOnScreen.
            return renderBox.containsPoint((int)event.getRawX(), (int)event.getRawY());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Boxes are built once, on the first layout. Later refreshes go through
        // notifyPositionChanged and notifyRotationChanged, which update only once autoResizeBox
        // exists.
        if(autoResizeBox == null) {
            updateBoxes();
        }
    }

    public boolean isEditing()
    {
        return editMode;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        super.onDetachedFromWindow();
    }

    public void setPositionEvents(PositionListener positionListener)
    {
        this.positionListener = positionListener;
    }

    public void setKeyboardEvents(KeyboardListener keyboardListener)
    {
        this.keyboardListener = keyboardListener;
    }

    public void setTextChangeEvents(TextChangeListener textChangeListener)
    {
        this.textChangeListener = textChangeListener;
    }

    /**
     * No-op when the state is unchanged. The text is refreshed both before and after the keyboard
     * or position change.
     */
    public void applyEditing(boolean edit, boolean startedFromEdit)
    {
        // Only apply if this is a change of state.
        if(editMode != edit)
        {
            // Keep the flag set.
            editMode = edit;

            // Refresh the rotation and scale settings of the current text.
            editView.refreshText();

            if(editMode)
            {
                // Open the keyboard if it is not already open.
                if(!keyboardOpen){
                    showKeyboard();
                    editView.setEditing(true);
                }
            }
            else
            {
                // Undoes the setY(0) from enterEditMode.
                setY(baseY);
                if(keyboardOpen){
                    hideKeyboard(startedFromEdit);
                }

                // Set the exitPending flag. It is cleared once the keyboard has closed.
                exitPending = true;
            }

            // Refresh the positioning in the EditorView.
            editView.refreshText();
        }
    }

    public void setEditing(boolean state)
    {
        applyEditing(state, true);
    }

    /**
     * Called from the layout listener once the keyboard appears. editMode is set directly rather
     * than through applyEditing, so showKeyboard is not requested again.
     */
    private void enterEditMode()
    {
        keyboardOpen = true;

        if(renderView != null)
        {
            renderView.setVisibility(View.GONE);
        }

        // Move the TextView to the top of the screen.
        setY(0);

        // Resize the layout to the maximum size to make room for the text mode bar.
        setLayoutSize(editView.getMaximumWidth(), ViewGroup.LayoutParams.MATCH_PARENT, textModeBarHeight);

        // Enable the edit view.
        editView.setEnabled(true);

        // Sync the text rotation and size.
        editView.refreshText();

        // Set the editMode true and the alpha to 1.0 to display it.
        editMode = true;
        editView.setAlpha(1.0f);

        // Hide the auto-resize view.
        autoResizeView.setVisibility(View.GONE);

        setEditTextWhite();
    }

    /**
     * keyboardOpen is cleared first, so setEditing(false) below skips hideKeyboard because the
     * keyboard is already gone.
     */
    private void exitEditMode()
    {
        keyboardOpen = false;

        if(renderView != null)
        {
            renderView.setVisibility(View.VISIBLE);
        }


        // Restores the size limits used outside edit mode, with no bottom margin.
        setLayoutSize(editView.getMaximumWidth(), editView.getMaximumHeight(), 0);

        // Leave edit mode.
        this.setEditing(false);

        // Disable the view.
        editView.setEnabled(false);
        editView.setAlpha(0);

        // Show the auto-resize view.
        autoResizeView.setVisibility(View.VISIBLE);
    }

    /**
     * Changes the callout to the supplied catalog callout.
     *
     * @param callout The callout catalog callout.
     */
    public void setCallout(Callout callout)
    {
        renderView.setCallout(callout);
        // A null callout is stored as type -1 in the text data.
        if (textData != null) {
            if (callout != null) {
                textData.setCalloutType(callout.getCode());
            } else {
                textData.setCalloutType(-1);
            }
        }
        // Refreshes the listener's rotation and the hit boxes after the callout changes.
        notifyRotationChanged();
    }

    /**
     * Returns the callout.
     * @return The callout catalog callout.
     */
    public Callout getCallout()
    {
        return renderView.getCallout();
    }

    private void setEditTextWhite()
    {
        editView.setTextColor(Color.WHITE);
    }



    /**
     * The parent must be a RelativeLayout; other layout params fail the cast.
     */
    public void setLayoutSize(int width,int height,int bottomMargin)
    {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.bottomMargin = bottomMargin;

        setLayoutParams(layoutParams);
        requestLayout();
    }

    /**
     * startedFromEdit true commits the edited text to the render view. False reverts the edit
     * field to the displayed text. Any exception ends the method silently, skipping the steps
     * after it.
     */
    public void hideKeyboard(boolean startedFromEdit)
    {
        try{
            // Apply any text change to the element and hide the keyboard.
            if(!editView.getText().toString().equals("")) {

                // Stop editing.
                editView.setEditing(false);
            }

            if(startedFromEdit){
                renderView.setTextString(editView.getText());
            }else {
                editView.setText(autoResizeView.getText());
            }

            // Disable the edit text.
            editView.setEnabled(false);

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
        }catch(Exception e){

        }

    }

    private void showKeyboard()
    {
        try{
            editView.setEnabled(true);
            editView.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editView, InputMethodManager.SHOW_IMPLICIT);

        }catch(Exception e){

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Check for intercept.
        if(!interceptTouch)
        {
            return false;
        }

        if(editMode)
        {
            // Pass touch events to the editView directly.
            return editView.onTouchEvent(event);
        }

        // Check for a hit.
        boolean hit = hitTest(event);
        // While unselected, a down outside the text returns false, so the rest of that gesture is
        // not delivered here.
        if(!isRenderSelected())
        {
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                if(!hit)
                {
                    return false;
                }
                else
                {
                    if(!touchHeld)
                    {
                        touchHeld = true;
                        positionListener.onVisible(true);
                    }
                }
            }
        }
        else
        {
            if(hit)
            {
                if(!touchHeld)
                {
                    touchHeld = true;
                }
            }
        }

        // Cleared before the detectors run, so onScroll never moves text on the release event.
        if(event.getAction() == MotionEvent.ACTION_UP)
        {
            touchHeld = false;
        }

        // Dispatch touch events to the scale and pan detectors.
        scaleDetector.onTouchEvent(event);

        // Scaling stays true until the finger lifts. The gesture detector gets no events for the
        // rest of a gesture once a scale has begun, so panning cannot resume mid-gesture.
        if(event.getAction() == MotionEvent.ACTION_UP)
        {
            scaling = false;
        }

        if(!scaling)
        {
            gestureDetector.onTouchEvent(event);
        }

        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        return super.dispatchTouchEvent(event);
    }

    /**
     * Indicates to this view that playing has started.
     * See polishing members.
     * @param state True if the video is playing, otherwise false.
     */
    public void setPlaying(boolean state)
    {
        playing = state;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // If this is the beginning of a new event, determine whether this view should intercept the event.
        boolean rv;
        // Operator precedence groups this as (ACTION_DOWN && hit && !editMode && !playing) ||
        // selected || editMode. A selected view or edit mode intercepts every event, even while
        // playing.
        if(ev.getAction() == MotionEvent.ACTION_DOWN && hitTest(ev) && !editMode && !playing || isRenderSelected() || editMode)
        {
            // Intercept the event.
            rv = true;
        }
        else
        {
            // Do not intercept the event.
            rv = false;

        }

        // Set the flag to pass this down to onTouch.
        interceptTouch = rv;

        return rv;
    }

    public void applyScale(float scale, float widthDelta, float heightDelta)
    {
        if(scale <= 0)
        {
            return;
        }

        renderView.scale(scale, widthDelta, heightDelta);
        notifyPositionChanged();
    }

    private void updateBoxes()
    {
        // Create/Update Render box.
        renderView.getLocationOnScreen(screenLocation);
        if(renderRect == null)
        {
            renderRect = new RectF(screenLocation[0],
                    screenLocation[1],
                    screenLocation[0] + renderView.getWidth(),
                    screenLocation[1] + renderView.getHeight());
        }
        else
        {
            renderRect.set(screenLocation[0],
                    screenLocation[1],
                    screenLocation[0] + renderView.getWidth(),
                    screenLocation[1] + renderView.getHeight());
        }

        if(renderBox == null)
        {
            renderBox = new RotatedBox(renderRect);
        }
        else
        {
            renderBox.update(renderRect,
                    renderView.getRotation(), renderRect.left + renderView.getPivotX(), renderRect.top + renderView.getPivotY());
        }

        // Create/Update AutoResize box.
        autoResizeView.getLocationOnScreen(screenLocation);
        if(autoResizeRect == null)
        {
            autoResizeRect = new RectF(screenLocation[0],
                    screenLocation[1],
                    screenLocation[0] + autoResizeView.getWidth(),
                    screenLocation[1] + autoResizeView.getHeight());
        }
        else
        {
            autoResizeRect.set(screenLocation[0],
                    screenLocation[1],
                    screenLocation[0] + autoResizeView.getWidth(),
                    screenLocation[1] + autoResizeView.getHeight());
        }

        if(autoResizeBox == null)
        {
            autoResizeBox = new RotatedBox(autoResizeRect);
        }
        else
        {
            autoResizeBox.update(autoResizeRect,
                    autoResizeView.getRotation(), autoResizeRect.left + autoResizeView.getPivotX(), autoResizeRect.top + autoResizeView.getPivotY());
        }
    }

    @Override
    public void onLayout()
    {
        notifyPositionChanged();
        notifyRotationChanged();
    }

    /**
     * positionListener must be set; there is no null check. Reported x uses this view's left and y
     * uses its current translation.
     */
    public void notifyPositionChanged()
    {

        // Notify the listener that the position has changed.
        if(autoResizeBox != null)
        {
            updateBoxes();
        }

        positionListener.onNewPosition(
                renderView.getX() + getLeft(),
                renderView.getY() + getY(),
                renderView.getActualWidth(),
                renderView.getActualHeight());
    }

    /**
     * The box refresh happens only after the first layout created the boxes.
     */
    public void notifyRotationChanged()
    {
        positionListener.onRotation(renderView.getRotation());
        if(autoResizeBox != null)
        {
            updateBoxes();
        }
    }

    /**
     * The scroll distances are passed straight to translate.
     */
    public void moveBy(float dx, float dy)
    {
        if (textChangeListener != null)
        {
            textChangeListener.onModified();
        }

        renderView.translate(dx, dy);
        notifyPositionChanged();
    }

    public void setText(String text)
    {
        editView.setText(text);
        renderView.setTextString(text);
        invalidate();
    }

    public String getText()
    {
        return autoResizeView.getText().toString();
    }

    public void setMaximumWidth(int width)
    {
        renderView.setMaximumWidth(width);
        editView.setMaximumWidth(width);
    }

    public void setMaximumHeight(int height)
    {
        renderView.setMaximumHeight(height);
        editView.setMaximumHeight(height);
    }

    public int getTextColor()
    {
        return autoResizeView.getTextColor();
    }

    public void setColor(int color)
    {
        autoResizeView.setTextColor(color);
    }

    public void setAlignment(int alignment)
    {
        autoResizeView.setAlignment(alignment);
    }

    public void setFont(Typeface t)
    {
        editView.setIncludeFontPadding(true);
        autoResizeView.setTypeface(t);

    }

    public void setFontIndex(int index)
    {
        autoResizeView.setFontIndex(index);
    }

    public int getFontIndex()
    {
        return autoResizeView.getFontIndex();
    }

    public void beginEdit()
    {
        editView.centerInParent();
    }

    public void endEdit()
    {
        editView.clearText();
    }

    public void setTextData(TextData textData)
    {
        this.textData = textData;
        // Empty or missing text hides the view. Nothing in this method makes it visible again.
        if (textData == null || textData.getText() == null || textData.getText() .equals("") ) {
            setVisibility(View.INVISIBLE);
        }
        // The models are assigned even when textData is null.
        autoResizeView.setCalloutModel(this.textData);
        renderView.setCalloutModel(textData);
        if(textData != null)
            editView.setText(textData.getText());

    }

    public int getXOffset()
    {
        return (int)autoResizeView.getXPosition();
    }

    public int getYOffset()
    {
        return (int)autoResizeView.getYPosition();
    }

    public int getTextWidth()
    {
        return autoResizeView.getTextWidth();
    }

    public int getTextHeight()
    {
        return autoResizeView.getTextHeight();
    }

    public int getExportedWidth()
    {
        return renderView.getExportedWidth();
    }

    public int getExportedHeight()
    {
        return renderView.getExportedHeight();
    }


    /**
     * Ignored during edit mode. Hiding the lines also deactivates the text, so the next tap
     * selects rather than edits.
     */
    public void setDrawLines(boolean state)
    {
        if(!editMode)
        {
            renderView.setDrawLines(state);
            if(!state)
            {
                textActivated = false;
            }
        }
    }

    public void setTextActivated(boolean state)
    {
        this.textActivated = state;
    }

    public Bitmap exportBitmap()
    {
        return renderView.exportBitmap();
    }

    public int getAlignment()
    {
        return autoResizeView.getAlignment();
    }

    /**
     * px and py are offsets inside targetRect, made absolute here. Requires autoResizeBox to
     * exist.
     */
    public void updateAutoBox(RectF targetRect,float rotation,float px,float py){
        autoResizeBox.reset(targetRect, rotation, px + targetRect.left, py + targetRect.top);
    }

    /**
     * Uses renderView's own pivot. Requires renderBox to exist.
     */
    public void updateRenderBox(RectF targetRect,float rotation){
        renderBox.reset(targetRect, rotation, targetRect.left + renderView.getPivotX(), targetRect.top + renderView.getPivotY());
    }

    /**
     * Hit-test shape for a view that may be rotated, kept in screen coordinates. It holds the four
     * rotated corners, in perimeter order, and their axis-aligned bounds.
     */
    private class RotatedBox
    {
        // Screen area.
        private RectF bounds;

        // Raw width and height.
        private float width;
        private float height;

        // Bounding box of the rotated points.
        private float minX;
        private float minY;
        private float maxX;
        private float maxY;

        // Points that define the box.
        private Point2F topLeft;
        private Point2F topRight;
        private Point2F bottomRight;
        private Point2F bottomLeft;

        // Matrix and rotation.
        private Matrix matrix;
        private float rotation;

        // Defines a lenient interaction area.
        private HitPolygon hitArea;

        /**
         * Starts with no rotation, so the corners equal the rectangle. Pivoting on its centre
         * therefore leaves them in place.
         */
        RotatedBox(RectF nonRotatedRect)
        {
            // Define the bounds.
            bounds = nonRotatedRect;

            // Calculate the width and height.
            width = nonRotatedRect.width();
            height = nonRotatedRect.height();

            // Create the points prior to rotation.
            topLeft = new Point2F(nonRotatedRect.left, nonRotatedRect.top);
            topRight = new Point2F(nonRotatedRect.left + width, nonRotatedRect.top);
            bottomRight = new Point2F(nonRotatedRect.left + width, nonRotatedRect.top + height);
            bottomLeft = new Point2F(nonRotatedRect.left, nonRotatedRect.top + height);

            // Create the hit area.
            hitArea = new HitPolygon();
            hitArea.setArea(width * height);

            // Create rotation matrix.
            matrix = new Matrix();
            rotation = 0.0f;

            // Apply the rotation.
            applyRotation(nonRotatedRect.centerX(), nonRotatedRect.centerY());
        }

        /**
         * Rebuilds the corners from an unrotated rectangle and rotates them about the given
         * absolute pivot. The hit area value is recomputed from the new size.
         */
        void reset(RectF nonRotatedRect, float rotation, float pivotX, float pivotY) {

            // Define the bounds.
            bounds = nonRotatedRect;

            // Calculate the width and height.
            width = nonRotatedRect.width();
            height = nonRotatedRect.height();

            // Create the points prior to rotation.
            topLeft = new Point2F(nonRotatedRect.left, nonRotatedRect.top);
            topRight = new Point2F(nonRotatedRect.left + width, nonRotatedRect.top);
            bottomRight = new Point2F(nonRotatedRect.left + width, nonRotatedRect.top + height);
            bottomLeft = new Point2F(nonRotatedRect.left, nonRotatedRect.top + height);

            // Update the hit area.
            hitArea.setArea(width * height);

            // Create rotation matrix.
            matrix.reset();
            this.rotation = rotation;

            // Reset rotation
            applyRotation(pivotX, pivotY);
        }

        /**
         * Update the rotated box.
         * @param newBounds New rectangular bounds.
         * @param newRot New rotation.
         * @param pivotX New x pivot.
         * @param pivotY New y pivot.
         */
        public void update(RectF newBounds, float newRot, float pivotX, float pivotY)
        {
            // Define the bounds.
            bounds = newBounds;

            // Calculate the width and height.
            width = newBounds.width();
            height = newBounds.height();

            // Update the hit area.
            hitArea.setArea(width * height);

            // Create the points prior to rotation.
            float rectX = newBounds.left;
            float rectY = newBounds.top;

            // Undo the current rotation of the top-left corner.
            matrix.reset();
            matrix.setRotate(-newRot, pivotX, pivotY);
            float[] coords =
            {
                    rectX, rectY,
            };

            matrix.mapPoints(coords);
            rectX = coords[0];
            rectY = coords[1];

            // Set the points again.
            topLeft = new Point2F(rectX, rectY);
            topRight = new Point2F(rectX + width, rectY);
            bottomRight = new Point2F(rectX + width, rectY + height);
            bottomLeft = new Point2F(rectX, rectY + height);

            // Create rotation matrix.
            matrix.reset();
            this.rotation = newRot;

            // Reset rotation
            applyRotation(pivotX, pivotY);
        }

        /**
         * Apply the rotation.
         * @param pivotX X offset to use in rotating view.
         * @param pivotY Y offset to use in rotating view.
         */
        public void applyRotation(float pivotX, float pivotY)
        {
            matrix.setRotate(rotation, pivotX, pivotY);
            float[] allPoints =
            {
                    topLeft.x, topLeft.y,
                    topRight.x, topRight.y,
                    bottomRight.x, bottomRight.y,
                    bottomLeft.x, bottomLeft.y
            };

            matrix.mapPoints(allPoints);

            // Create polygon.
            Point2F[] points = new Point2F[4];
            int index = 0;
            for(int i = 0; i < points.length; ++i)
            {
                points[i] = new Point2F(allPoints[index], allPoints[index + 1]);
                index += 2;
            }

            hitArea.setCorners(points);

            // Calculate min and max.
            float minX = Float.MAX_VALUE;
            float minY = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE;
            float maxY = -Float.MAX_VALUE;

            // Axis-aligned bounds of the rotated corners. For example, a 100x50 box rotated 90
            // degrees about its centre spans 50x100.
            for(int i = 0; i < allPoints.length; i +=2)
            {
                if(allPoints[i] < minX)
                {
                    minX = allPoints[i];
                }

                if(allPoints[i+1] < minY)
                {
                    minY = allPoints[i+1];
                }

                if(allPoints[i] > maxX)
                {
                    maxX = allPoints[i];
                }

                if(allPoints[i+1] > maxY)
                {
                    maxY = allPoints[i+1];
                }
            }

            this.minX = minX;
            this.minY = minY;
            this.maxX = maxX;
            this.maxY = maxY;
        }

        public float getMinX()
        {
            return minX;
        }

        public float getMinY()
        {
            return minY;
        }

        public float getWidth()
        {
            return maxX - minX;
        }

        public float getHeight()
        {
            return maxY - minY;
        }

        public boolean containsPoint(float x, float y)
        {
            return hitArea.containsPoint(new Point2F((int)x,(int)y));
        }

        class Point2F
        {
            float x;
            float y;

            Point2F(float x, float y)
            {
                this.x = x;
                this.y = y;
            }

            public String toString()
            {
                return "[x:" + x + ", y:" + y + "]";
            }
        }

        /**
         * Point-in-quadrilateral test by area. Triangles from the point to each edge sum to the
         * quad's area only when the point lies inside.
         */
        class HitPolygon
        {
            // Triangle areas are computed from the vertex coordinates.

            Point2F[] corners;
            double area;

            HitPolygon()
            {
                corners = new Point2F[4];
            }

            void setCorners(Point2F[] corners)
            {
                this.corners = corners;
            }

            void setArea(float area)
            {
                this.area = area;
            }

            double triangleArea(Point2F a, Point2F b, Point2F c)
            {
                return Math.abs((a.x * (b.y - c.y) + b.x * (c.y - a.y) + c.x * (a.y - b.y)) / 2);
            }

            /**
             * Each edge (0-3, 3-2, 2-1, 1-0) is used once, so the corners must be in perimeter
             * order.
             */
            public boolean containsPoint(Point2F point)
            {
                // Triangle 1 area.
                double a1 = triangleArea(corners[0], point, corners[3]);

                // Triangle 2 area.
                double a2 = triangleArea(corners[3], point, corners[2]);

                // Triangle 3 area.
                double a3 = triangleArea(corners[2], point, corners[1]);

                // Triangle 4 area.
                double a4 = triangleArea(point, corners[1], corners[0]);

                // Check for exact match.
                int areaSum = (int)(a1 + a2 + a3 + a4);
                int truncated = (int)area;
                if(areaSum > truncated)
                {
                    // Test value is larger than area of the polygon.
                    return false;
                }
                else if(areaSum == truncated)
                {
                    // Triangle sums add up to exact area.
                    return a1 != 0 && a2 != 0 && a3 != 0 && a4 != 0;
                }
                else if(Math.abs(areaSum - truncated) == 1)
                {
                    // Triangle sums are within one coordinate of the exact area.
                    return true;
                }
                else
                {
                    // Triangle sums differ too greatly from area to contain point.
                    return false;
                }
            }

            public String toString()
            {
                return "Points:" + Arrays.toString(corners);
            }
        }
    }

    public float getTextRotation()
    {
        return autoResizeView.getRotation();
    }

    public void setTextRotation(float rotation)
    {
        if (textChangeListener != null)
        {
            textChangeListener.onModified();
        }
        renderView.setRotation(rotation);
        notifyRotationChanged();
    }

    /**
     * Requires autoResizeBox, which exists only after the first layout.
     */
    public float getStartX()
    {
        return autoResizeBox.getMinX();
    }

    public float getStartY()
    {
        return autoResizeBox.getMinY();
    }

    public void setTextSize(float size) {

    }

    /**
     * Axis-aligned bounding rectangle of the rotated render view in screen coordinates. Requires
     * renderBox, which exists only after the first layout.
     */
    public RectF getCalloutRenderRect() {
        float left = renderBox.getMinX();
        float top = renderBox.getMinY();
        float right = renderBox.getWidth()+left;
        float bottom = renderBox.getHeight()+top;
        return new RectF(left,top,right,bottom);
    }
}
