/*
 * Holds the layout, styling and callout geometry of one text overlay, and stores its rendered
 * bitmap as a PNG file named by its export index. The copy constructor duplicates every field,
 * including the export index, so a copy reads and writes the same bitmap file as its source. Most
 * setters assign only when the value differs, and many log the object before and after the change.
 * rescale maps all coordinates to a new frame size by the ratio of the new size to the recorded
 * total size. An export index has to be set before saveBitmap and loadBitmap, because both build
 * the file name from it.
 */
package com.obnevex.multimedia.timeline;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;

public class TextData implements Serializable {
    private static final String TAG = "TextData";
    
    /**
     * Opacity starts at 0 until setOpacity or the copy constructor sets it.
     */
    private int opacity =0;
    /**
     * -1 means no callout; hasCallout tests this value, not calloutEnabled, and rescale scales the
     * callout fields only when it differs from -1.
     */
    private int calloutType =-1;
    private int font;
    private float rotation;
    private float x, y;
    private float glPointX;
    private float glPointY;
    private float glOffsetX;
    private float glOffsetY;
    private int color;
    /**
     * Frame size that x, y, the GL point and text size are measured against; rescale divides the
     * new size by it and then stores the new size.
     */
    private int totalWidth;
    private int totalHeight;
    private float textWidth;
    private float textHeight;
    private float calloutWidth;
    private float calloutHeight;
    private float originX;
    private float originY;
    private float fontSize;
    private String text;
    private boolean calloutEnabled =false;
    /**
     * The render rectangle is kept as left, top, width and height rather than as edges, so rescale
     * can scale it by multiplying each value.
     */
    private float renderLeft;
    private float renderTop;
    private float renderWidth;
    private float renderHeight;
    /**
     * Used as the bitmap file name; it stays -1 until setExportIndex is called.
     */
    private int exportIndex =-1;

    public TextData() {
    }

    /**
     * Copies field by field through the getters, so the new object shares only the immutable text
     * string with the old one.
     */
    public TextData(TextData old) {
        text = old.getText();
        rotation = old.getRotation();
        x = old.getX();
        y = old.getY();
        textWidth = old.getTextWidth();
        textHeight= old.getTextHeight();
        totalWidth = old.getTotalWidth();
        totalHeight = old.getTotalHeight();
        originX = old.getOriginX();
        originY = old.getOriginY();
        fontSize = old.getFontSize();
        font = old.getFont();
        color = old.getColor();
        opacity = old.getOpacity();
        glPointX = old.getGlPointX();
        glPointY = old.getGlPointY();
        calloutWidth = old.getCalloutWidth();
        calloutHeight = old.getCalloutHeight();
        glOffsetX = old.getGlOffsetX();
        glOffsetY = old.getGlOffsetY();

        renderLeft = old.getRenderLeft();
        renderTop = old.getRenderTop();
        renderWidth = old.getRenderWidth();
        renderHeight = old.getRenderHeight();

        calloutEnabled = old.isCalloutEnabled();
        exportIndex = old.getExportIndex();
        calloutType = old.getCalloutType();
    }


    private int getExportIndex() {
        return exportIndex;
    }

    public void setExportIndex(int index) {
        exportIndex = index;
    }

    /**
     * Creates the directory if needed and replaces any existing file of the same name. PNG is
     * lossless, so the quality value of 100 has no effect. Any failure is only printed, so the
     * caller cannot tell whether the file was written.
     */
    public void saveBitmap(Bitmap textCanvas, String pathDir) {
        File dirInputs = new File(pathDir);
        dirInputs.mkdirs();
        String fileName = String.valueOf(getExportIndex());
        File file = new File(dirInputs, fileName);
        Log.v(TAG, "storeBitmap, file:" + file);
        // The result of delete is not checked; the FileOutputStream below truncates the file
        // anyway.
        if (file.exists()) file.delete();
        try (FileOutputStream out = new FileOutputStream(file)) {
            textCanvas.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no file with this export index exists; BitmapFactory.decodeFile also
     * returns null when the file cannot be decoded.
     */
    public Bitmap loadBitmap( String pathDir) {
        Bitmap bitmap = null;
        Log.v(TAG, "generateBitmap, " + getExportIndex());
        String name = String.valueOf(getExportIndex());
        // Despite its name, this variable is the bitmap file inside pathDir, not a directory.
        File dirInputs = new File(pathDir, name);
        if(!dirInputs.exists()) {
            Log.w(TAG, "generateBitmap, No Bitmap!");
            return null;
        }
        bitmap = BitmapFactory.decodeFile(dirInputs.getPath());
        return bitmap;
    }

    public float getGlPointY() {
        return glPointY;
    }

    public void setGlPointY(float glPointY) {
        this.glPointY = glPointY;
        Log.v(TAG, "Export New Pt:" + this.glPointY);
    }

    public float getGlPointX() {
        return glPointX;
    }

    public void setGlPointX(float glPointX) {
        this.glPointX =glPointX;
        Log.v(TAG, "Export New Pt:" + this.glPointX);
    }

    public void setCalloutWidth(float calloutWidth) {
        this.calloutWidth = calloutWidth;
        Log.v(TAG, "Export callout width:" + this.calloutWidth);
    }

    public float getCalloutWidth() {
        return calloutWidth;
    }

    public void setCalloutHeight(float calloutHeight) {
        this.calloutHeight = calloutHeight;
        Log.v(TAG, "Export callout Height:" + this.calloutHeight);
    }

    public float getCalloutHeight() {
        return calloutHeight;
    }

    public void setFont(int font) {
        this.font = font;
    }

    /**
     * The object is logged before and after the change, and only when the color actually changes.
     */
    public void setColor(int color) {
        if (this.color != color) {
            Log.v(TAG, "Updating C:" + this);
            this.color = color;
            Log.v(TAG, "Updating C:" + this);
        }
    }

    public void setOpacity(int opacity) {
        if (this.opacity != opacity) {
            this.opacity = opacity;
        }
    }

    public void setRotation(float rotation) {
        if (this.rotation != rotation) {
            Log.v(TAG, "Updating Rot:" + this);
            this.rotation = rotation;
            Log.v(TAG, "Updating Rot:" + this);
        }
    }

    /**
     * Comparing from the stored side avoids a NullPointerException when the old text is null;
     * passing null while text is set replaces it with null, since equals(null) is false.
     */
    public void setText(String text) {
        if (this.text != null) {
            if (!this.text.equals(text)) {
                this.text = text;
                Log.v(TAG, "Updating Text:" + this);
            }
        } else {
            this.text = text;
            Log.v(TAG, "Updating Text:" + this);
        }
    }

    public void setFontSize(float fontSize) {
        if (this.fontSize != fontSize) {
            this.fontSize = fontSize;
        }
    }

    public void setTotalWidth(int totalWidth) {
        if (this.totalWidth != totalWidth) {
            this.totalWidth = totalWidth;
        }
    }

    public float getOriginX() {
        return originX;
    }

    public float getOriginY() {
        return originY;
    }

    public void setOriginX(float originX) {
        this.originX = originX;
    }

    public void setOriginY(float originY) {
        this.originY = originY;
    }

    public int getTotalWidth() {
        return totalWidth;
    }

    public void setTotalHeight(int totalHeight) {
        if (this.totalHeight != totalHeight) {
            this.totalHeight = totalHeight;
        }
    }

    public int getTotalHeight() {
        return totalHeight;
    }

    /**
     * Takes an int even though the field is a float, so callers cannot set a fractional width
     * here; rescale can still produce one.
     */
    public void setTextWidth(int textWidth) {
        if (this.textWidth != textWidth) {
            Log.v(TAG, "Updating T W:" + this);
            this.textWidth = textWidth;
            Log.i(TAG, "Updated T W:" + this);
        }
    }

    public void setTextHeight(int textHeight) {
        if (this.textHeight != textHeight) {
            Log.v(TAG, "Updating T H:" + this);
            this.textHeight = textHeight;
            Log.i(TAG, "Updated T H:" + this);
        }
    }

    public void setX(float x) {
        if (this.x != x) {
            Log.v(TAG, "Updating X:" + this);
            this.x= x;
            Log.i(TAG, "Updated X:" + this);
        }
    }
    public void setY(float y) {
        if (this.y != y) {
            Log.v(TAG, "Updating Y:" + this);
            this.y = y;
            Log.i(TAG, "Updated Y:" + this);
        }
    }

    /**
     * Converts edges to a size, e.g. left 10, top 20, right 110, bottom 70 gives width 100 and
     * height 50; getRenderRect turns it back into the same edges.
     */
    public void setRenderRect(RectF renderRect) {
        renderLeft = renderRect.left;
        renderTop = renderRect.top;
        renderWidth = renderRect.right - renderLeft;
        renderHeight =  renderRect.bottom - renderTop;
        Log.v(TAG, "CalloutRenderRect:" + renderRect.toString());
    }

    public RectF getRenderRect() {
        return new RectF(renderLeft, renderTop, renderLeft+renderWidth,renderTop+ renderHeight);
    }

    public float getGlOffsetX() {
        return glOffsetX;
    }

    public float getGlOffsetY() {
        return glOffsetY;
    }

    public void setGlOffsetX(float newGlOffsetX) {
        glOffsetX = newGlOffsetX;
    }
    public void setGlOffsetY(float newGlOffsetY) {
        glOffsetY = newGlOffsetY;
    }

    public float getRenderLeft() {
        return renderLeft;
    }

    public float getRenderTop() {
        return renderTop;
    }

    public float getRenderWidth() {
        return renderWidth;
    }

    public float getRenderHeight() {
        return renderHeight;
    }

    /**
     * Scales each axis on its own. E.g. totalWidth 1280 and nWidth 1920 give xRatio 1.5, so x 100
     * becomes 150 and totalWidth becomes 1920. An axis whose ratio is exactly 1 is left untouched.
     * Because the total size is replaced, a second call with the same size yields ratio 1 and
     * changes nothing.
     */
    public void rescale(int nWidth, int nHeight) {
        float xRatio = (float) nWidth / totalWidth;
        float yRatio =  (float) nHeight / totalHeight;
        Log.v(TAG, "Ratios:" + xRatio + ":" + yRatio);
        Log.v(TAG, "Old:" + toString());
        if(xRatio!= 1) {
            this.x = x * xRatio;
            this.glPointX = glPointX * xRatio;
            this.textWidth = textWidth * xRatio;
            this.totalWidth = nWidth;
            // Callout and render values are scaled along with the text only when a callout type is
            // set; otherwise they keep their old scale.
            if (hasCallout()) {
                renderLeft = renderLeft * xRatio;
                renderWidth = renderWidth * xRatio;
                calloutWidth = calloutWidth * xRatio;
            }
        }
        if(yRatio!= 1) {
            this.y = y * yRatio;
            this.glPointY = glPointY * yRatio;
            this.textHeight = textHeight * yRatio;
            this.totalHeight = nHeight;
            if (hasCallout()) {
                renderTop = renderTop * yRatio;
                renderHeight = renderHeight * yRatio;
                calloutHeight = calloutHeight * yRatio;
            }
        }
        Log.v(TAG, "New:" + toString());
    }

    public int getFont() {
        return font;
    }

    public float getFontSize() {
        return fontSize;
    }

    public String getText() {
        return text;
    }

    public float getTextHeight() {
        return textHeight;
    }

    public float getTextWidth() {
        return textWidth;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setCalloutEnabled(boolean calloutEnabled) {
        this.calloutEnabled = calloutEnabled;
    }

    public boolean isCalloutEnabled() {
        return calloutEnabled;
    }

    public int getColor() {
        return color;
    }

    public int getOpacity() {
        return opacity;
    }

    public int getCalloutType() {
        return calloutType;
    }

    public void setCalloutType(int calloutType) {
        this.calloutType = calloutType;
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Depends only on calloutType, so a callout can count as present while calloutEnabled is
     * false.
     */
    public boolean hasCallout() {
        return calloutType !=-1;
    }

    /**
     * Shows text, font, rotation, position and sizes plus the GL point; color, opacity and the
     * callout fields are left out.
     */
    @Override
    public String toString() {
        return  "[Text:"+text+", Font:"+font+", Rotation:"+rotation+", X:"+x +" Y:"+y+", Text Width:"+ textWidth+" Height:"+ textHeight+", Total Width:"+totalWidth+" Height:"+totalHeight +"]" + System.getProperty("line.separator") +
                "[OpenGL info: X:"+ glPointX +" Y:"+ glPointY +"]";
    }
}
