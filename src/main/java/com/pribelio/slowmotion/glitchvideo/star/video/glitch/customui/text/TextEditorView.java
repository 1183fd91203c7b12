/*
 * An EditText for typing overlay text whose drawing and touch handling are gated by an editing
 * flag. It starts disabled, holds at most 32 characters and is centred, and it shows a hint
 * whenever it becomes empty. Switching editing on resets rotation, applies the default text size
 * and centres the view in the area set by setMaximumWidth and setMaximumHeight. Those maxima must
 * be set first; otherwise -1 / 2 gives 0 and the view centres on the origin.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.StaticLayout;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

public class TextEditorView extends AppCompatEditText {
    private static final String TAG = "TextEditorView";
    private float defaultTextSize;
    private int maxHeight = -1;
    private int maxWidth = -1;
    private boolean editing = false;
    private Rect tmpRect = new Rect();
    private StaticLayout staticLayout = null;

    public TextEditorView(Context context) {
        this(context, null);
    }

    public TextEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
        setBackground(null);
        setEnabled(false);
        setIncludeFontPadding(true);
        setLineSpacing(0, 1);
        // Input is capped at 32 characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        setTextColor(getResources().getColorStateList(R.color.text_color));
        defaultTextSize = getResources().getDimension(R.dimen.text_mode_default_text_size);
        // The watcher is added after this call, so clearing the text here does not set the hint;
        // only later changes toggle it.
        setText("");
        setTextAlignment(TEXT_ALIGNMENT_CENTER);
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().equals("")) {
                    setHint(R.string.text_hint_text);
                } else {
                    setHint("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setPadding(0, 0, 0, 0);

    }

    public int getMaximumWidth() {
        return maxWidth;
    }

    public int getMaximumHeight() {
        return maxHeight;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Touches are reported as consumed only while editing. super is never called, so the
        // default EditText touch handling does not run from here.
        return editing;
    }


    public void setDefaultTextSize(float size) {
        this.defaultTextSize = size;
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
    }

    public void refreshText() {
        // Re-setting the same text runs the text watcher and a relayout again.
        setText(getText());
    }


    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean value) {
        if (editing != value) {
            if (value) {
                // Entering edit mode straightens the view and restores the default size before
                // centring, so centring uses the final size.
                setRotation(0);

                applyDefaultTextSize();
                centerInParent();
            }
            editing = value;
        }
    }

    public int getTextColor() {
        return getTextColors().getDefaultColor();
    }

    public void centerInParent() {
        centerAt(maxWidth / 2, maxHeight / 2);
    }

    public void clearText() {
        if (!getText().toString().equals("")) {
            setText("");
        }
    }

    public void applyDefaultTextSize() {
        // Both values are in pixels, because defaultTextSize comes from getDimension, so the size
        // is applied in COMPLEX_UNIT_PX.
        if (getTextSize() != defaultTextSize)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
    }

    public void centerAt(float x, float y) {
        int measuredWidth = getWidth();
        // Before the first layout the width is 0, so the hint's width at the current paint is used
        // instead. The height is not estimated, so y is used unchanged in that case.
        if (measuredWidth == 0) {
            String hint = getContext().getString(R.string.text_hint_text);
            getPaint().getTextBounds(hint, 0, hint.length(), tmpRect);
            measuredWidth = tmpRect.width();
        }
        setX(x - measuredWidth / 2);
        setY(y - getHeight() / 2);
    }

    public void setMaximumWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMaximumHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onLayout(boolean changed,
                            int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn outside edit mode.
        if (editing) {
            super.onDraw(canvas);
        }
    }

}
