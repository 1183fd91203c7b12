package com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl;

import android.graphics.Rect;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.Orientation;

/**
 * Places one overlay layer of a theme over the frame: getSize is the scale and getScale the aspect
 * that GlTextureRenderer.applyEffect or applyEffectScaled get for the layer, and the translation
 * is the layer's offset from the centre, none for the layouts here. Rects are read with right and bottom as width and height.
 */
public abstract class OverlayLayout {
    protected float size = 1f;
    protected float scale = 1f;

    /**
     * Lays the layer out over the view bounds.
     */
    public void measure(Rect bounds, Orientation orientation) {
        measureScaled(bounds, orientation);
    }

    /**
     * Lays the layer out over an image rect whose sides the caller has already turned.
     */
    public void measureScaled(Rect rect, Orientation orientation) {
        float width = rect.right;
        float height = rect.bottom;
        float aspect = (width <= 0 || height <= 0) ? 1f : Math.max(width, height) / Math.min(width, height);
        layout(aspect);
    }

    /**
     * aspect is the longer side over the shorter one, as GlTextureRenderer.getAspectRatio.
     */
    protected abstract void layout(float aspect);

    public float getSize() {
        return size;
    }

    public float getScale() {
        return scale;
    }

    public float getTranslateX() {
        return 0f;
    }

    public float getTranslateY() {
        return 0f;
    }
}
