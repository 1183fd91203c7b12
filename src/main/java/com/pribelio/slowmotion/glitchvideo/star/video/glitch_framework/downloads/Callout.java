/*
 * Defines three callout overlays, each with a numeric code and either a single image file or a
 * multi-frame FrameSequence. Each also carries an animated flag and four margins given as
 * fractions of a bounding box. Construction loads a scale from EffectResources keyed by the first
 * file name. fromCode looks a callout up by its code, and layoutIn shrinks a rectangle by the
 * margins.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads;

import android.graphics.RectF;

import java.util.ArrayList;

public enum Callout {
    CALLOUT_1(500, "callout_1.png", false, 0.14f, 0.115f, 0.11f, 0.21f),
    CALLOUT_2(501, "callout_2.png", false, 0.14f, 0.13f, 0.15f, 0.21f),
    CALLOUT_RAINBOW(502, FrameSequence.CALLOUT_RAINBOW, false, 0.17f, 0.41f, 0.18f, 0.14f);


    private int code;
    private String fileName;
    private float left, top, right, bottom;
    private FrameSequence texture;
    private float scale = 1.0f;

    private boolean animated;

    Callout(int code, String fileName, boolean animated, float left, float top, float right, float bottom) {
        this.code = code;
        this.fileName = fileName;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.texture = null;
        this.animated = animated;

        // The texture constructor passes an empty name, so the scale lookup is skipped here while
        // texture is still null. Running it at this point would key the lookup on that empty name.
        if (fileName.length() > 0)
            loadScale();
    }

    Callout(int code, FrameSequence texture, boolean animated, float left, float top, float right, float bottom) {
        // Delegates first and only then sets the texture. The following loadScale therefore takes
        // its key from the first frame name of the sequence.
        this(code, "", animated, left, top, right, bottom);
        this.texture = texture;
        loadScale();
    }

    private void loadScale() {
        String key = getFileNames().get(0);
        this.scale = EffectResources.loadAspectRatio(key);
    }

    public float getScale() {
        return this.scale;
    }


    public boolean hasTexture() {
        return this.texture != null;
    }

    public ArrayList<String> getFileNames() {
        if (this.hasTexture()) {
            return this.texture.getFrameNames();
        } else {
            ArrayList<String> value = new ArrayList<String>();
            value.add(this.fileName);
            return value;
        }
    }

    public int getCode() {
        return code;
    }

    /**
     * Reverse of the codes passed to the constructors; any other code returns null.
     */
    public static Callout fromCode(int code) {
        switch (code) {
            case 500:
                return CALLOUT_1;
            case 501:
                return CALLOUT_2;
            case 502:
                return CALLOUT_RAINBOW;
        }
        return null;
    }

    // Insets the given bounds by the relative margins of this callout.
    public RectF layoutIn(RectF bounds) {
        // Example with CALLOUT_1 in bounds (0,0,100,200): x = 14 and y = 23. The width is 100
        // minus 25 = 75 and the height is 200 minus 65 = 135, giving (14,23,89,158).
        float w = bounds.width();
        float h = bounds.height();
        float x = bounds.left + left * w;
        float y = bounds.top + top * h;
        float cW = bounds.width() - (left + right) * w;
        float cH = bounds.height() - (top + bottom) * h;
        return new RectF(x, y, x + cW, y + cH);
    }
}
