/*
 * Shows an editable text overlay inside an area of maxWidth by maxHeight pixels and keeps a bound
 * TextData model in step with it. bindModel copies text, font, size, rotation, alignment and color
 * from the model into the view. The position is applied later, on the next onLayout. From then on,
 * the overridden setters write each change back into the model. setEditing switches between an
 * upright, default-size, centered editing state and the placed state, saving and restoring the
 * placed properties around it. When not editing, onDraw draws its own StaticLayout wrapped at the
 * model's stored width, and renderBitmap produces a rotated bitmap of the same text. A callback
 * must be set before editing starts or a model is laid out, because those paths call it without a
 * null check.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.obnevex.multimedia.timeline.TextData;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

public class OverlayTextView extends AppCompatEditText {
    /**
     * Hooks supplied by the host. finishedUpdateLayout runs after each layout and after a deferred
     * redraw. updateEditing runs when editing starts. getFont maps a model font index to a
     * typeface.
     */
    public interface TextCallback {
        void finishedUpdateLayout();

        void updateEditing();

        Typeface getFont(int fontIndex);
    }

    private int layoutWidth;
    private int layoutHeight;
    /**
     * When set, the next onDraw only schedules another draw, and the waitingForUpdate work runs on
     * the draw after that.
     */
    private boolean needsInvalidate = false;
    /**
     * Bounds of the area the view must stay inside, in pixels; -1 means not set yet.
     */
    private int maxHeight = -1;
    private int maxWidth = -1;
    private boolean drawLines = false;
    private boolean editing = false;
    /**
     * Set by bindModel so that the first onLayout afterwards moves the view to the model's stored
     * coordinates.
     */
    private boolean pendingPosition = false;
    private float savedTextSize = -1;
    /**
     * Saved center point of the view, not its top-left corner; -1 means no saved position.
     */
    private float savedX = -1;
    private float savedY = -1;
    private float savedRotation = 0;
    private TextCallback callback;
    private boolean waitingForUpdate = false;

    private int alignment = -1;
    /**
     * Raw angle last requested, kept before setRotation snaps small angles to zero, so
     * setTextRotationOffset works from the unsnapped value.
     */
    private float rotation = 0;
    private int savedAlignment = -1;
    private Typeface savedTypeface = null;
    private int savedFontIndex = 0;
    private int fontIndex = 0;
    private int savedTextColor = 0;
    private String savedText = null;
    private boolean intercept = false;
    private Rect textBounds = new Rect();
    private TextData textModel;
    private StaticLayout layout = null;
    private static final String TAG = "OverlayTextView";
    private float defaultTextSize;
    private final float strokeLineHeight;
    private final float strokeLineWidth;
    private final float strokeLinePadding;
    private int exportedWidth, exportedHeight;

    public OverlayTextView(Context context) {
        this(context, null);
    }

    public int getMaximumWidth() {
        return maxWidth;
    }

    public int getMaximumHeight() {
        return maxHeight;
    }

    public void setIntercept(boolean val) {
        intercept = val;
    }

    /**
     * Reports the event as consumed only while editing. It never forwards to super, so outside
     * editing the event is left for views beneath.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        return (editing);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {



        return super.onTouchEvent(event);
    }

    public void setTextCallback(TextCallback callback) {
        this.callback = callback;
    }

    /**
     * The view starts disabled and with no background or padding, so its bounds match the text.
     * The paint's stroke width is used by the dashed border drawn in onDraw.
     */
    public OverlayTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setBackground(null);
        setEnabled(false);
        setIncludeFontPadding(true);
        setLineSpacing(0, 1);
        setTextColor(getResources().getColorStateList(R.color.text_color));
        defaultTextSize = getResources().getDimension(R.dimen.text_mode_default_text_size);
        strokeLineHeight = getResources().getDimension(R.dimen.text_mode_stroke_line_height);
        strokeLineWidth = getResources().getDimension(R.dimen.text_mode_stroke_line_width);
        strokeLinePadding = getResources().getDimension(R.dimen.text_mode_stroke_line_padding);
        getPaint().setStrokeWidth(strokeLineWidth);
        drawLines = true;
        setText("");
        setTextAlignment(TEXT_ALIGNMENT_CENTER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the hint only while the field is empty, so an empty overlay still has
                // visible content and a measurable size.
                if(s.toString().equals(""))
                    setHint(R.string.text_hint_text);
                else
                    setHint("");

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        setPadding(0, 0, 0, 0);

    }

    /**
     * Checks whether text at textSize (in sp) wrapped to the parent's width would be shorter than
     * maxHeight. A null text means the current text, and a zero size means the current size. It
     * returns true when maxHeight is unset or when laying out throws, for example when there is no
     * parent yet. Example: layout height 480, padding 0, maxHeight 500 gives true.
     */
    private boolean fitsText(CharSequence text, float textSize) {
        if (text == null) {
            text = getText().toString();
        }
        if (textSize == 0) {
            textSize = getScaledTextSize();
        }
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, this.getContext().getResources().getDisplayMetrics()));
        try {

            int availableWidth = ((View) getParent()).getWidth();
            StaticLayout layout = new StaticLayout(text, paint, availableWidth, Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(),
                    1.0f, true);

            int padding = getPaddingBottom() + getPaddingTop();
            float textHeight = layout.getHeight() + padding;

            if (maxHeight != -1) {
                if (textHeight < maxHeight) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * Applies a size given in pixels. When it is larger than the current size and does not fit, it
     * is scaled down by the height overflow. Example: 96 px laying out 800 px tall with maxHeight
     * 600 and no padding scales by 0.75 to 72 px. The result still passes through
     * setTextSize(float), which rejects anything under 16 sp or too large to fit.
     */
    private void fitTextSize(final float textSize) {
        float outerTextSize = pixelsToSp(getContext(), textSize);
        if (outerTextSize > getScaledTextSize() && !fitsText(null, outerTextSize)) {
            // text would not fit at this size: scale it down to the maximum height
            TextPaint paint = new TextPaint(getPaint());
            paint.setTextSize(textSize);

            int availableWidth = ((View) getParent()).getWidth();
            StaticLayout layout = new StaticLayout(getText(), paint, availableWidth, Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(),
                    1.0f, true);

            int padding = getPaddingBottom() + getPaddingTop();
            int textHeight = layout.getHeight() + padding;

            if (textHeight > maxHeight) {
                float adjusted = (float) (maxHeight - padding) / textHeight;
                float newText = textSize * adjusted;
                 setTextSize(pixelsToSp(getContext(), newText));
            } else {
                 setTextSize(pixelsToSp(getContext(), textSize));
            }

            return;

        }
        // Sizes below 16 sp are ignored here, matching the floor in setTextSize.
        if (outerTextSize >= 16) {
              setTextSize(pixelsToSp(getContext(), textSize));
        }

    }

    /**
     * Scales the current sp size by maxHeight over the laid-out height at the view's own width.
     * Example: 40 sp text 500 px tall with maxHeight 400 becomes 32 sp.
     */
    public void shrinkToFit() {

        StaticLayout layout = new StaticLayout(getText(), getPaint(), getWidth(), Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(),
                1.0f, true);

        int padding = getPaddingBottom() + getPaddingTop();
        int textHeight = layout.getHeight() + padding;

        if (textHeight > maxHeight) {
            float adjusted = (float) (maxHeight) / (float) textHeight;
            float newText = getScaledTextSize() * adjusted;
            setTextSize(newText);
        }

    }

    public void setTextRotationOffset(float rotationOffset) {

        // Java's remainder keeps the sign of the dividend, so a raw rotation of 10 with an offset
        // of 30 gives -20, not 340.
        float newRotation = (rotation - rotationOffset) % 360;
        setRotation(newRotation);
    }

    /**
     * Takes sp. A growing size is rejected when it would not fit the parent, and any size under 16
     * sp is rejected. Only a real change is pushed to the model's font size.
     */
    @Override
    public void setTextSize(float size) {
        if (size > getScaledTextSize() && !fitsText(null, size)) {
            // accept only if text would fit within the parent
            return;
        }
        if (size < 16)
            return;

        if (getScaledTextSize() != size) {
            super.setTextSize(size);

            if (textModel != null) {
                textModel.setFontSize(getScaledTextSize());
            }
        }
    }

    public float getScaledTextSize() {
        // Converts the paint's pixel size to sp; with a scaled density of 3, a 48 px size reads as
        // 16.
        return getPaint().getTextSize() / getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Unlike setTextSize(float), this applies no fit check or 16 sp floor and does not update the
     * model, which is how resetTextSize restores the default pixel size.
     */
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
    }

    /**
     * Re-sends the current coordinates through the setX and setY overrides, which clamp negatives
     * to zero and always write to the model, then asks for a new layout.
     */
    public void refreshPosition() {
        setX(getX());
        setY(getY());

        requestLayout();
    }

    /**
     * Index 0 means start, 1 center and 2 end; any other value leaves the view centered. Repeating
     * the current index does nothing, which is why bindModel first resets alignment to -1.
     */
    public void setAlignment(final int paragraphAlignment) {
        if (alignment == paragraphAlignment)
            return;
        alignment = paragraphAlignment;
        int newAlignment = TEXT_ALIGNMENT_CENTER;

        switch (alignment) {
            case 0:
                newAlignment = TEXT_ALIGNMENT_TEXT_START;
                break;
            case 2:
                newAlignment = TEXT_ALIGNMENT_TEXT_END;
                break;
            case 1:
                newAlignment = TEXT_ALIGNMENT_CENTER;
                break;
        }

        setTextAlignment(newAlignment);
        reapplyText();
        // Stores the index in the same model field that bindModel reads back with getOpacity.
        if (textModel != null)
            textModel.setOpacity(alignment);
    }

    /**
     * Setting the same text again re-runs layout and, through the setText override, pushes the
     * text to the model.
     */
    public void reapplyText() {
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (textModel != null) {
            textModel.setText(text.toString());
        }
    }

    public void setDrawLines(boolean val) {
        if (drawLines != val) {
            drawLines = val;
            invalidate();
        }
    }

    public boolean isDrawLines() {
        return drawLines;
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Entering saves the placed state, including the size in pixels and the center point, or the
     * area's center when empty. It then shows the text upright, at the default size and centered.
     * Leaving restores size, position and rotation. With clearTextProperties it also restores
     * alignment, color, typeface, text and font index, discarding the edits. The flag changes
     * last, so the calls made here still see the previous state.
     */
    public void setEditing(boolean val, boolean clearTextProperties) {
        if (editing == val)
            return;
        if (val == true) {
            savedTextSize = getTextSize();

            if (getText().toString().equals("")) {
                savedX = maxWidth / 2;
                savedY = maxHeight / 2;
            } else {
                savedX = getX() + getWidth() / 2;
                savedY = getY() + getHeight() / 2;
            }

            savedRotation = getRotation();

            savedAlignment = alignment;
            savedTextColor = getTextColor();
            savedTypeface = getTypeface();
            savedFontIndex = fontIndex;
            savedText = getText().toString();
            setRotation(0);
            resetTextSize();
            centerView();

            callback.updateEditing();
        } else {

            // A size was never saved when leaving without entering first, so the current pixel
            // size is used.
            if (savedTextSize == -1) {
                savedTextSize = getTextSize();
            }

            fitTextSize(savedTextSize);

            if (savedX > -1 && savedY > -1) {

                moveTo(savedX, savedY);
            }

            // An empty overlay forgets its position, so onDraw's deferred move does not use a
            // stale center.
            if (getText().toString().equals("")) {
                savedX = -1;
                savedY = -1;

            }

            setRotation(savedRotation);

            if (clearTextProperties) {
                setAlignment(savedAlignment);
                setTextColor(savedTextColor);
                setTypeface(savedTypeface);
                setText(savedText);
                setFontIndex(savedFontIndex);
            }
        }

        editing = val;
    }


    /**
     * Within 15 degrees of upright, by absolute value, the view and model get 0. Example: 10 and
     * 350 both become 0, while -20 is kept.
     */
    @Override
    public void setRotation(float rotation) {
        this.rotation = rotation;


        if (Math.abs(rotation) < 15 || Math.abs(rotation) > 345) {
            rotation = 0;
        }


        super.setRotation(rotation);


        if (textModel != null) {
            textModel.setRotation(rotation);
        }
    }

    @Override
    public void setTypeface(Typeface tf) {

        if (getTypeface() != tf) {
            super.setTypeface(tf);

        }
    }

    /**
     * Only records the index and mirrors it to the model; the typeface itself is set separately
     * through setTypeface.
     */
    public void setFontIndex(int fontIndex) {

        this.fontIndex = fontIndex;
        if (textModel != null) {
            textModel.setFont(fontIndex);
        }
    }

    public int getFontIndex() {
        return fontIndex;
    }


    /**
     * Reads the default color of the color state list, ignoring state-specific colors.
     */
    public int getTextColor() {
        return getTextColors().getDefaultColor();
    }


    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);

        if (textModel != null) {
            textModel.setColor(color);
        }
    }

    /**
     * Example: 48 px at a scaled density of 3 gives 16 sp.
     */
    static public float pixelsToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    public void centerView() {
        moveTo(maxWidth / 2, maxHeight / 2);
    }

    public void clearText() {
        if (getText().toString().equals("") == false)
            setText("");
    }

    public void resetTextSize() {
        if (getTextSize() != defaultTextSize) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        }
    }

    /**
     * A null model unbinds and empties the view. Binding the same model again does nothing. A new
     * model has its properties copied in and its position deferred to onLayout.
     */
    public void bindModel(TextData textModel) {
        if (textModel == null) {

            this.textModel = null;
            clearText();
            resetTextSize();
            return;
        }

        if (this.textModel != textModel) {
            this.textModel = textModel;
            pendingPosition = true;

            try {
                if (callback != null)
                    setTypeface(callback.getFont(textModel.getFont()));
                if (getText().toString().equals(textModel.getText()) == false)
                    setText(textModel.getText());

            } catch (IndexOutOfBoundsException ex) {
                if (callback != null)
                    setTypeface(callback.getFont(0));
                if (getText().toString().equals(textModel.getText()) == false)
                    setText(textModel.getText());


            }

            setTextSize(textModel.getFontSize());
            savedRotation = textModel.getRotation();
            setRotation(textModel.getRotation());
            setFontIndex(textModel.getFont());
            this.alignment = -1;
            setAlignment(textModel.getOpacity());
            setTextColor(textModel.getColor());
            requestLayout();
            invalidate();
        }

    }

    /**
     * Takes the desired center point and sets the top-left corner, clamped to the area. Example:
     * with maxWidth 1000 and width 200, a center x of 950 gives x 800, and a center x of 50 gives
     * 0. Before the first layout the width is estimated from the hint string's bounds; the height
     * is not estimated.
     */
    public void moveTo(float x, float y) {

        int tw = getWidth();

        if (tw == 0) {
            String str = getContext().getString(R.string.text_hint_text);
            getPaint().getTextBounds(str, 0, str.length(), textBounds);

            tw = textBounds.width();
        }

        // adjust left
        if ((x - (tw / 2)) <= 0) {
            x = 0;
        } else if (x + (tw / 2) >= maxWidth) {
            x = (maxWidth - tw);
        } else {
            x = x - (tw / 2);
        }

        setX(x);

        // adjust top
        if ((y - (getHeight() / 2)) <= 0) {
            y = 0;
        } else if (y + (getHeight() / 2) >= maxHeight) {
            y = (maxHeight - getHeight());
        } else {
            y = y - (getHeight() / 2);
        }

        setY(y);
    }

    public int getAlignment() {
        return alignment;
    }

    public float getLayoutWidth() {
        return layoutWidth;
    }

    public float getLayoutHeight() {
        return layoutHeight;
    }

    /**
     * Negative values become 0, the view moves only on a real change, and the model always
     * receives the value.
     */
    @Override
    public void setX(float x) {
        if (x < 0)
            x = 0;

        if (getX() != x)
            super.setX(x);

        if (textModel != null)
            textModel.setX(x);
    }

    @Override
    public void setY(float y) {
        if (y < 0)
            y = 0;
        if (getY() != y)
            super.setY(y);
        if (textModel != null)
            textModel.setY(y);
    }

    /**
     * Makes the next two draws re-invalidate and then re-center on the saved point and notify the
     * callback.
     */
    public void setWaitingForUpdate(boolean val) {
        waitingForUpdate = val;
        needsInvalidate = true;
    }

    public float getXPosition() {
        return getX();
    }

    public float getYPosition() {
        return getY();
    }

    public int getTextWidth() {
        return getWidth();
    }

    public int getTextHeight() {
        return getHeight();
    }

    public int getExportedWidth() {
        return exportedWidth;
    }

    public int getExportedHeight() {
        return exportedHeight;
    }

    public void setMaximumWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMaximumHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * Pushes the measured size to the model. renderBitmap and buildLayout wrap at that width, so
     * they depend on a layout having happened. After the callback runs, the view's coordinates are
     * written back to the model wherever the two differ.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (textModel != null) {

            textModel.setTextWidth(getTextWidth());
            textModel.setTextHeight(getTextHeight());
            if (pendingPosition) {

                setX(textModel.getX());
                setY(textModel.getY());
                pendingPosition = false;

            }

            callback.finishedUpdateLayout();
            if (textModel.getX() != getX()) {

                setX(getX());
            }

            if (textModel.getY() != getY()) {

                setY(getY());
            }
        }


    }

    /**
     * Hides the view and returns its text as a bitmap: laid out at the model's stored width, then
     * rotated about its center by the model's rotation. A model must be bound, because its color
     * is read first. layoutWidth and layoutHeight hold the unrotated size. exportedWidth and
     * exportedHeight hold the rotated bitmap's bounding size; a 200 by 100 layout rotated 90
     * degrees exports as 100 by 200.
     */
    public Bitmap renderBitmap() {
        setVisibility(GONE);

        TextPaint paint = getPaint();
        // apply the text color to the canvas
        if (paint.getColor() != textModel.getColor()) {
            // This changes the view's own paint, so later draws also use the model's color.
            paint.setColor(textModel.getColor());
        }

        // create the StaticLayout from the text attributes
        Layout.Alignment textAlignment = Layout.Alignment.ALIGN_CENTER;
        switch (alignment) {
            case 0:
                textAlignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case 1:
                textAlignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case 2:
                textAlignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
        }

        // wrap the text at the width stored in the model
        int textWidth = textModel != null ? (int) textModel.getTextWidth() : 0;



        StaticLayout layout = new StaticLayout(getText().toString(),
                paint, textWidth, textAlignment,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);

        // draw the laid out text onto new canvas with a new bitmap
        int textHeight = layout.getHeight();
        int measuredWidth = layout.getWidth();

        Bitmap bitmap = Bitmap.createBitmap(measuredWidth, textHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        layout.draw(canvas);

        // rotate the rendered text around its center
        Rect bounds = new Rect(0, 0, measuredWidth, textHeight);

        Matrix matrix = new Matrix();
        matrix.setRotate(textModel.getRotation(), bounds.exactCenterX(), bounds.exactCenterY());
        layoutWidth = measuredWidth;
        layoutHeight = textHeight;

        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        matrix.reset();

        exportedWidth = bitmap.getWidth();
        exportedHeight = bitmap.getHeight();


        return bitmap;
    }

    /**
     * Rebuilds the layout field that onDraw draws when not editing, using the same alignment
     * mapping and model width as renderBitmap.
     */
    private void buildLayout() {
        TextPaint paint = getPaint();
        // apply the text color to the canvas
        if (textModel != null && paint.getColor() != textModel.getColor()) {
            paint.setColor(textModel.getColor());
        }


        // create the StaticLayout from the text attributes
        Layout.Alignment textAlignment = Layout.Alignment.ALIGN_CENTER;
        switch (alignment) {
            case 0:
                textAlignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case 1:
                textAlignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case 2:
                textAlignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
        }


        int textWidth = textModel != null ? (int) textModel.getTextWidth() : 0;


        layout = new StaticLayout(getText().toString(),
                paint, textWidth, textAlignment,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);

    }

    @Override
    protected void onDraw(Canvas canvas) {


        // While editing, the normal EditText drawing is used so the cursor and hint appear;
        // otherwise only the custom layout is drawn.
        if (editing) {
            super.onDraw(canvas);
        } else {

            buildLayout();

            layout.draw(canvas);
        }

        // Draws a dashed white frame along the left, top, right and bottom edges, with dashes of
        // strokeLineHeight separated by strokeLinePadding. The paint color is restored afterwards.
        if (drawLines) {
            int oldColor = getPaint().getColor();
            getPaint().setColor(Color.WHITE);


            for (float y = 0; y < canvas.getHeight(); y += (strokeLinePadding + strokeLineHeight)) {
                canvas.drawLine(0, y, 0, (y + strokeLineHeight), getPaint());
            }

            for (int x = 0; x < canvas.getWidth(); x += (int) (strokeLinePadding) + strokeLineHeight) {
                canvas.drawLine(x, 0, x + strokeLineHeight, 0, getPaint());
            }

            for (int y = 0; y < canvas.getHeight(); y += (int) (strokeLinePadding) + strokeLineHeight) {
                canvas.drawLine(canvas.getWidth(), y, canvas.getWidth(), y + strokeLineHeight, getPaint());
            }

            for (int x = 0; x < canvas.getWidth(); x += (int) (strokeLinePadding) + strokeLineHeight) {
                canvas.drawLine(x, canvas.getHeight(), x + strokeLineHeight, canvas.getHeight(), getPaint());
            }

            getPaint().setColor(oldColor);
        } else {
            if (!editing) {
                shrinkToFit();
            }
        }

        // Keeps the whole view inside the area on every draw, pulling it back by its width or
        // height when it overflows the right or bottom edge.
        if (getY() < 0)
            setY(0);
        else if (getY() + getHeight() > maxHeight) {
            setY(maxHeight - getHeight());
        }

        if (getX() < 0)
            setX(0);
        else if (getX() + getWidth() > maxWidth) {
            setX(maxWidth - getWidth());
        }

        if (needsInvalidate) {
            invalidate();
            needsInvalidate = false;
        } else if (waitingForUpdate) {

            if (savedX > -1 && savedY > -1) {
                moveTo(savedX, savedY);
            }

            callback.finishedUpdateLayout();
            waitingForUpdate = false;
        }
    }


}
