/*
 * Owns one GlTextureRenderer shared by a main GlEffect filter, chosen by flavour id and video
 * effect value, and an Effect chosen by filter type, which is attached to the filter as its render
 * state. Changing the type, the data or the flavour releases the old objects, builds new ones,
 * applies the orientation again and calls prepare(), whose result decides whether draw runs. A
 * second FrameAnimationEffect, id 201, is built on demand and draws the text overlay when effectId
 * is not 200 and the pipeline is not paused.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer;

import android.graphics.Rect;

import com.obnevex.multimedia.timeline.TextData;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects.Effect;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects.FrameAnimationEffect;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters.GlEffect;

import java.nio.FloatBuffer;
import java.util.HashMap;

/**
 * Represents a pipeline of effect renderers applying GL image processing. This class primarily
 * serves as a wrapper for API operations within the GL renderers.
 */
public class RenderPipeline {
    private static final String TAG = "RenderPipeline";

    /**
     * While true, setOverlay and setEffectId return at once and draw skips the overlay.
     */
    private boolean paused = false;
    private GlTextureRenderer glContext;
    private GlEffect renderer;
    private Effect effect;
    private TextData overlay;
    private int filterType;
    /**
     * 200 means no secondary overlay effect.
     */
    private int effectId;
    private int filterVideoEffect;

    private final RenderListener callback;
    private FrameAnimationEffect secondaryEffect;

    public interface RenderListener {
        public void onRender();
    }

    private Orientation orientation;

    private float rotation;
    private int flavourId;
    /**
     * Hash of the data from the last changeFilterWithData call; it is -1 for null data and after
     * changeFilter.
     */
    private int lastHash;
    /**
     * Set false by a failed prepare or a GlProgramException, which makes draw return at once until
     * a rebuild sets it back.
     */
    private volatile boolean drawable = true;
    private int inputTexture;
    private int sourceTexture = -1;

    /**
     * data must map FLAVOUR_ID and FILTER_VIDEO_EFFECT to Integers, because unboxing a missing
     * value throws NullPointerException.
     */
    public RenderPipeline(int effectType, boolean inputExternal, HashMap<String, Object> data, RenderListener callback) {
        this.effectId = 200;
        this.callback = callback;
        this.filterType = effectType;
        this.glContext = new GlTextureRenderer(inputExternal);
        // The Orientation constants are shared, so flags left by earlier users are cleared on all
        // four.
        Orientation.ANGLE_0.setFrontCamera(false);
        Orientation.ANGLE_90.setFrontCamera(false);
        Orientation.ANGLE_180.setFrontCamera(false);
        Orientation.ANGLE_270.setFrontCamera(false);
        Orientation.ANGLE_0.setRealLandscape(false);
        Orientation.ANGLE_90.setRealLandscape(false);
        Orientation.ANGLE_180.setRealLandscape(false);
        Orientation.ANGLE_270.setRealLandscape(false);
        Orientation.ANGLE_0.setInverted(false);
        Orientation.ANGLE_90.setInverted(false);
        Orientation.ANGLE_180.setInverted(false);
        Orientation.ANGLE_270.setInverted(false);
        Orientation.ANGLE_0.setReversed(false);
        Orientation.ANGLE_90.setReversed(false);
        Orientation.ANGLE_180.setReversed(false);
        Orientation.ANGLE_270.setReversed(false);
        Orientation.ANGLE_0.setRotationDelta(0f);
        Orientation.ANGLE_90.setRotationDelta(0f);
        Orientation.ANGLE_180.setRotationDelta(0f);
        Orientation.ANGLE_270.setRotationDelta(0f);

        this.orientation = Orientation.ANGLE_0;
        this.rotation = 0f;
        this.flavourId = (int)data.get("FLAVOUR_ID");
        this.filterVideoEffect = (int)data.get("FILTER_VIDEO_EFFECT");

        // Order matters: applyParameters needs both the filter and the effect, and prepare runs
        // last, after the render state is attached.
        this.renderer = FilterFactory.createFilter(this.flavourId, this.filterVideoEffect, this.glContext);
        this.effect = EffectFactory.createEffect(effectType, this.glContext);
        this.effect.setSource(this.callback);
        this.renderer.setRenderState(this.effect);
        applyParameters();
        this.drawable = this.renderer.prepare();
    }

    /**
     * Gives false when the effect is null after release, by catching the NullPointerException.
     */
    public boolean isPostDraw() {
        boolean result = false;

        try {
            result = this.effect.getDrawPhase() == Effect.DrawPhase.POST_DRAW;
        } catch (NullPointerException nex) {
            nex.printStackTrace();
        }

        return result;
    }

    public void setSize(int width, int height) {
        this.glContext.setBounds(width, height);
    }

    /**
     * Returns true only when the type differed and the effect was rebuilt; the same type does
     * nothing.
     */
    public boolean changeFilter(int effectType) {
        if (this.filterType != effectType) {
            this.lastHash = -1;
            this.drawable = true;
            this.filterType = effectType;
            this.effect.release();
            this.renderer.release();
            this.effect = EffectFactory.createEffect(effectType, this.glContext);
            this.effect.setSource(this.callback);
            applyParameters();
            this.renderer.setRenderState(this.effect);
            this.drawable = this.renderer.prepare();
            return true;
        }
        return false;
    }

    /**
     * Rebuilds unless both the type and the data hash match. For example, the same type with new
     * data whose hash differs is rebuilt, and null data counts as hash -1.
     */
    public boolean changeFilterWithData(int type, Object data, long startTime) {
        int valueHash= (data != null ? data.hashCode():-1);

        if (this.filterType == type && lastHash == valueHash) {
            return false;
        } else {
            lastHash = valueHash;
            this.drawable = true;
            this.filterType = type;
            this.effect.release();
            this.renderer.release();
            this.effect = EffectFactory.createEffect(type, this.glContext);
            this.effect.setSource(this.callback);
            this.effect.setTag(data);
            this.effect.setStartTime(startTime);
            applyParameters();
            this.renderer.setRenderState(this.effect);
            this.drawable = this.renderer.prepare();
            return true;
        }
    }

    /**
     * Returns -1 when there is no effect.
     */
    public long getEffectDuration() {
        long duration = -1;

        if (effect != null) {
            duration = effect.getDuration();
        }

        return duration;
    }

    /**
     * Acts when the item changes or when the current item has its callout on. It switches that
     * callout off and rebinds the overlay effect's source to the current item.
     */
    public void setOverlay(TextData textItem) {
        if (paused) return;

        if (overlay != textItem || (overlay != null && overlay.isCalloutEnabled())) {
            if (overlay != null && overlay.isCalloutEnabled()) {
                overlay.setCalloutEnabled(false);
            }

            if (textItem != overlay)
                overlay = textItem;

            if (secondaryEffect != null) {
                secondaryEffect.clearSource();
                secondaryEffect.setSource(overlay);
            }
        }
    }

    /**
     * Any change of id drops the current overlay.
     */
    public void setEffectId(int effectId) {
        if (paused) return;

        if (this.effectId != effectId) {
            overlay = null;
            this.effectId = effectId;

            // The secondary overlay effect is created lazily, on the first effect other than 200
            if (secondaryEffect == null && this.effectId != 200) {
                secondaryEffect = (FrameAnimationEffect)EffectFactory.createEffect(201, this.glContext);
                secondaryEffect.setOrientation(orientation);
            }
        }
    }

    /**
     * Resets before storing the flag, because once paused is true the guards in setOverlay and
     * setEffectId would block the reset. Unpausing restores nothing.
     */
    public void setPaused(boolean paused) {
        if (paused) {
            setOverlay(null);
            setEffectId(200);
        }

        this.paused = paused;
    }

    public void reset() {
        setOverlay(null);
        setEffectId(200);
    }

    public void setInverted(boolean flag) {
        orientation.setInverted(flag);
    }

    public void setFrontCamera(boolean flag) {
        orientation.setFrontCamera(flag);
        applyParameters();
    }

    public void setRotationDelta(float rotationDelta) {
        orientation.setRotationDelta(rotationDelta);
        applyParameters();
    }

    /**
     * true for isFilter sets pass-through on the filter, and otherwise the flag goes to the
     * effect. Exceptions are only printed.
     */
    public void applyFlag(boolean value, boolean isFilter) {
        try {
            if (isFilter) {
                renderer.setPassThrough(value);
            } else {
                this.effect.onActivated(value);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setOrientation(Orientation angle, float degree) {
        this.orientation = angle;
        this.rotation = degree;
        applyParameters();
    }

    public void setEffectOffset(float x, float y) {
        glContext.setEffectOffset(x, y);
    }

    /**
     * Skipped while the filter is null; otherwise it pushes the current orientation to the filter,
     * and the orientation and rotation to the effect.
     */
    private void applyParameters() {
        if (renderer != null) {
            renderer.setRotation(orientation);
            effect.setOrientation(orientation, rotation);
        }
    }

    public void setOutputSize(int width, int height) {
        this.glContext.setSize(width, height);
    }

    public void setOutputSizeAndRefresh(int width, int height) {
        this.glContext.setSize(width, height);
        this.glContext.beginViewport();
    }

    public void setViewport(int x, int y, int width, int height) {
        this.glContext.setSize(width, height);
        this.glContext.beginViewportAt(x, y, true);
    }

    public Rect getCropRect() {
        return this.glContext.getViewportRect();
    }

    /**
     * Returns -1 if creating the texture throws GlProgramException.
     */
    public int getOutputTexture() {
        int texId = -1;

        try {
            texId = this.glContext.createTexture();
        } catch (GlProgramException e) {
            e.printStackTrace();
        }

        return texId;
    }

    /**
     * Column-major 4×4 matrix that maps y to 1 - y, flipping texture v vertically; for example, v
     * 0.25 becomes 0.75.
     */
    private static final float[] FLIP_MATRIX = {
      1f, 0f, 0f, 0f,
      0f, -1f, 0f, 0f,
      0f, 0f, 1f, 0f,
      0f, 1f, 0f, 1f
    };

    /**
     * Rebuilds when the flavour changes, and always for flavour 400. A missing FILTER_VIDEO_EFFECT
     * falls back to 500.
     */
    public void updateFlavour(HashMap<String, Object> data) {
        if (this.flavourId != (int)data.get("FLAVOUR_ID") || this.flavourId == 400) {
            this.flavourId = (int)data.get("FLAVOUR_ID");
            this.filterVideoEffect = (int)(data.get("FILTER_VIDEO_EFFECT") != null ? data.get("FILTER_VIDEO_EFFECT"):500);
            this.drawable = true;
            this.renderer.release();

            this.effect.release();
            this.renderer = null;
            this.renderer = FilterFactory.createFilter((int)data.get("FLAVOUR_ID"), this.filterVideoEffect, this.glContext);
            this.renderer.setRenderState(this.effect);
            applyParameters();
            this.drawable = renderer.prepare();
        }
    }

    /**
     * The main filter draws first, told whether the effect is PRE_DRAW. The overlay then draws
     * with the identity MVP and the flip matrix. A GlProgramException stops all drawing until a
     * rebuild.
     */
    public void draw(float[] mvpMatrix, FloatBuffer vertices, int vertexOffset, int vertexStride, float[] texTransform, FloatBuffer texCoords, int offset, int stride) {
        if (!this.drawable) return;

        try {
            this.renderer.setOverlayTexture(sourceTexture, -1, -1);
            this.renderer.setOrientation(inputTexture);
            this.renderer.draw(mvpMatrix, vertices, vertexOffset, vertexStride, texTransform, texCoords, offset, stride, this.effect.getDrawPhase() == Effect.DrawPhase.PRE_DRAW);

            if (!this.paused && effectId != 200 && this.secondaryEffect != null)
                this.secondaryEffect.draw(GlUtil.IDENTITY_MATRIX, vertices, vertexOffset, vertexStride, FLIP_MATRIX, texCoords, offset, stride);
        } catch (GlProgramException ex) {
            this.drawable = false;
            ex.printStackTrace();
        }
    }

    public boolean hasFrameReady() {
        return renderer.isReady();
    }

    /**
     * Stores the texture for the filter's overlay input and sets up the framebuffer.
     */
    public void setSourceTexture(int srcTexture, int width, int height) {
        this.sourceTexture = srcTexture;
        this.glContext.initFramebuffer();
    }

    public void setInputTexture(int texId) {
        this.inputTexture = texId;
    }

    public int getFlavourId() {
        return flavourId;
    }

    /**
     * Effect and filter are each released once and set to null, so repeated calls are harmless.
     */
    public void release() {
        if (this.effect != null) {
            this.effect.release();
            this.effect = null;
        }

        if (this.renderer != null) {
            this.renderer.release();
            this.renderer = null;
        }
    }

    public Object getFilterData() {
        return effect.getTag();
    }
}
