/*
 * Draws the text of one overlay and mirrors every style and geometry change into the attached
 * TextData model, so the view and the model stay in step. Setters first apply the change to the
 * view and then write it to the model if one is attached. setCalloutModel pulls all values from a
 * new model. applyRect positions and sizes the view and then stores that rectangle back. onDraw
 * paints the text a second time as an outline when a stroke colour is set.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.obnevex.multimedia.timeline.TextData;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

public class AutoResizeTextView extends AutoSizeTextView {
    private static final String TAG = "AutoResizeTextView";
    /**
     * Optional model that receives every font, alignment, colour, size and rectangle change; null
     * means changes stay local to the view.
     */
    private TextData textData;
    private int fontIndex = 0;
    /**
     * Starts at -1 so that the first setAlignment call, including the one in initTextDefaults,
     * always passes the change check and applies.
     */
    private int alignment = -1;
    /**
     * Null disables the outline pass in onDraw.
     */
    private Integer strokeColor = null;

    public AutoResizeTextView(Context context) {
        super(context, null);

        // Applies the dimension-based size limits, centred gravity and side padding before any
        // model is attached, so none of these defaults are written into a TextData.
        initTextDefaults();
    }

    public void setStrokeColor(Integer strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    public Integer getStrokeColor() {
        return this.strokeColor;
    }

    private void initTextDefaults() {
        float maxTextSize = getResources().getDimension(R.dimen.gif_maximum_font_size);
        setMaxTextSize(maxTextSize);
        setMinTextSize(getResources().getDimension(R.dimen.gif_minimum_font_size));
        setTextSize(maxTextSize);
        setAlignment(1);

        int padding = (int)getResources().getDimension(R.dimen.gif_text_padding);
        setPadding(padding, 0, padding, 0);
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(true);
    }

    public void setAlignment(int alignment) {
        // Repeating the current value does nothing, which also avoids a second write into the
        // model.
        if (this.alignment != alignment)  {
            this.alignment = alignment;
            int textAlignment;
            // 0 = start, 2 = end, anything else is centered
            switch (this.alignment) {
                case 0:
                    textAlignment = TEXT_ALIGNMENT_TEXT_START;
                    break;
                case 2:
                    textAlignment = TEXT_ALIGNMENT_TEXT_END;
                    break;
                default:
                    textAlignment = TEXT_ALIGNMENT_CENTER;
            }
            setTextAlignment(textAlignment);
            if (textData != null) {
                textData.setOpacity(this.alignment);
            }
        }
    }

    public int getTextColor() {
        return getTextColors().getDefaultColor();
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        if (textData != null) {
            textData.setColor(color);
        }
    }

    public void setFontIndex(int index) {
        this.fontIndex = index;
        if (textData != null) {
            textData.setFont(fontIndex);
        }
    }

    public int getFontIndex() {
        return this.fontIndex;
    }

    public void setCalloutModel(TextData textSettings) {
        if (textSettings == null) {
            this.textData = null;

        } else if (this.textData != textSettings) {
            this.textData = textSettings;
            setFontIndex(textSettings.getFont());
            setAlignment(textSettings.getOpacity());
            setTextColor(textSettings.getColor());
            // Resets to the maximum size, and because textData is already set, the model's font
            // size is overwritten with that maximum.
            setTextSize(getMaxTextSize());

            // Text is replaced only when it differs, which avoids a redundant setText and the
            // relayout it triggers.
            if (!getText().toString().equals(textSettings.getText())) {
                setText(textSettings.getText());
            }
        }
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        if (textData != null) {
            textData.setFontSize(size);
        }
    }

    public void applyRect(RectF rectF) {
        setX(rectF.left);
        setY(rectF.top);

        // Rounds to the nearest pixel; for example, a width of 99.6 becomes 100.
        int width = (int) (rectF.width() + 0.5f);
        int height = (int) (rectF.height() + 0.5f);
        // Resets the text, the size and the layout params only when the pixel size actually
        // changes; a pure move just updates x and y and the model.
        if (getWidth() != width || getHeight() != height) {
            if (textData != null && !getText().equals(textData.getText()))
                setText(textData.getText());

            setTextSize(getMaxTextSize());
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(width, height);
            setLayoutParams(layout);
        }

        saveRectToCallout(rectF);
    }

    public void saveRectToCallout(RectF rectF) {
        if (textData != null) {
            textData.setX(rectF.left);
            textData.setY(rectF.top);

            int width = (int)(rectF.width() + 0.5f);
            int height = (int) (rectF.height() + 0.5f);
            textData.setTextWidth(width);
            textData.setTextHeight(height);
        }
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

    public int getAlignment() {
        return alignment;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // The fill colour is captured before the outline pass replaces it, so it can be restored
        // afterwards.
        int color = getCurrentTextColor();
        if (strokeColor != null)    {
            TextPaint textPaint = getPaint();
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeJoin(Paint.Join.BEVEL);
            textPaint.setStrokeMiter(10);
            // Calls super.setTextColor rather than this class's override, so the stroke colour is
            // never written into the model as the text colour.
            super.setTextColor(strokeColor);
            // Stroke width scales with the text: at a 100 px text size the outline is 3 px wide.
            textPaint.setStrokeWidth(getTextSize() * 0.03f );
            super.onDraw(canvas);
            // Restores the FILL style and the original colour so the next draw, and any
            // measurement, uses the normal paint.
            textPaint.setStyle(Paint.Style.FILL);
            super.setTextColor(color);

        }
    }

    public Rect measureRect(int width, float textSize) {
        // Measurement uses the width left after the compound paddings, so the returned height
        // matches what the text would need inside a view of that width.
        int textWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = measureHeight(getText(), getPaint(), textWidth, textSize);
        return new Rect(0, 0, width, height);
    }
}
