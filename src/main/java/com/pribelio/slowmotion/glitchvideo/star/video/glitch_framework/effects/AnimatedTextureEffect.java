/*
 * Draws a TextData item as a placeholder texture and, when the text has a callout, first draws a
 * callout frame texture, both in the POST_DRAW phase. setTextData is the entry point: it releases
 * textures from any earlier source, loads the callout's frame names, renders the placeholder
 * bitmap, loads the program and rescales the source to the viewport. Multi-frame callouts are
 * animated by onSetup, which re-renders the frame texture as the 24 per second throttle ticks.
 * Each draw positions one viewport per texture and then restores the viewport to sourceRect.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import android.graphics.Rect;
import android.graphics.RectF;

import com.obnevex.multimedia.timeline.TextData;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.Callout;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.EffectResources;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.FrameThrottle;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class AnimatedTextureEffect extends RenderPass {
    protected final int frameRate = 24;
    protected boolean looping = true;

    private Rect sourceRect;
    private TextData source;

    private int textureHandle;

    protected ArrayList<String> frameNames;
    private int currentFrameIndex;
    private int maxFrameIndex = 0;

    /**
     * Stays -1 until the first placeholder texture is created; setTextData treats any value above
     * -1 as a sign that an earlier source's textures must be released first.
     */
    private int placeholderTexture = -1;

    /**
     * -1 means no callout frame texture; onSetup deletes the old frame only when this is 0 or
     * more, and setTextData resets it to -1 after releasing.
     */
    private int frameTexture = -1;

    /**
     * Null for single-frame callouts and for text without a callout, which makes onSetup do
     * nothing.
     */
    private FrameThrottle frameTimer;

    // remember last text properties so we can adjust size only when needed
    private float lastRotation = 999;
    private float lastTextWidth = -1;
    private float lastTextHeight = -1;

    AnimatedTextureEffect(GlTextureRenderer glContext) {
        super(glContext, 201, 0, DrawPhase.POST_DRAW);
    }

    private static final String TAG = "AnimatedTextureEffect";

    /**
     * Requires frameNames to be set and non-empty. With one name the frame is rendered at once and
     * no timer is made; with more, a 24 per second throttle drives onSetup. maxFrameIndex becomes
     * size - 1, so 5 names give 4.
     */
    protected void loadFrameNames() {
        // first clear previous animation
        frameTimer = null;

        maxFrameIndex = frameNames.size() - 1;
        currentFrameIndex = 0;

        if (frameNames.size() > 1) {
            frameTimer = FrameThrottle.ofRate(frameRate);
        }
        else {
            loadCurrentFrame();
        }
    }

    /**
     * With source null, draw skips every pass; textures stay allocated until releaseProgram.
     */
    public void releaseSource() {
        source = null;
    }

    /**
     * Renders the source's bitmap from the text resource path into a new texture; a GL error is
     * printed, not thrown, so the caller carries on with whatever handle was returned.
     */
    private void loadPlaceholderTexture() {
        placeholderTexture = GlUtil.createTexture(source.loadBitmap(EffectResources.getTextPath()));
        try {
            GlUtil.checkGlError("Error, loading texture");
        } catch (GlProgramException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null argument leaves everything unchanged. Frame names are loaded before the placeholder
     * and program are set up, and the viewport is read only after the program loads, so the source
     * is rescaled to the current viewport size.
     */
    public void setTextData(TextData source) {
        if (source != null) {
            // An earlier source's program and both textures are released and its animation state
            // cleared, so nothing from it carries over to the new source.
            if (placeholderTexture > -1) {
                releaseProgram();
                frameTimer = null;
                frameTexture = -1;
            }

            this.source = source;
            if (this.source.hasCallout()) {
                prepareFrames();
                loadFrameNames();
            }

            loadPlaceholderTexture();

            try {
                super.loadProgram(false);
                textureHandle = GlUtil.getUniformLocation(glProgram.program, "sTexture");
                try {
                    GlUtil.checkGlError("Error, texture handle");
                } catch (GlProgramException e) {
                    e.printStackTrace();
                }

                // The viewport at load time becomes the reference rect that draw restores after
                // its passes.
                sourceRect = glContext.getViewportRect();
                source.rescale(sourceRect.width(), sourceRect.height());
            } catch (GlProgramException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only callout sources get frame names; otherwise frameNames keeps its previous value.
     */
    public void prepareFrames() {
        if (source.hasCallout()) {
            frameNames = Callout.fromCode(source.getCalloutType()).getFileNames();
        }
    }

    /**
     * Renders the frame at currentFrameIndex with the source's rotation and its callout size
     * truncated to int; the caller deletes any older frameTexture first.
     */
    private void loadCurrentFrame() {
        if (source.hasCallout()) {
            Callout.fromCode(source.getCalloutType());
            frameTexture = EffectResources.renderEffect(
                    frameNames.get(currentFrameIndex),
                    source.getRotation(),
                    (int)source.getCalloutWidth(),
                    (int)source.getCalloutHeight(),
                    null);

            try {
                GlUtil.checkGlError("Error, loading texture");
            } catch (GlProgramException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        GlUtil.deleteTexture(placeholderTexture);
        GlUtil.deleteTexture(frameTexture);
    }

    @Override
    public void draw(float[] texture, FloatBuffer vertex, int vertexOffset, int vertexStride, float[] normalizedTouch, final FloatBuffer texBuffer, int texOffset, int texStride) {
        // The callout frame advances before drawing, so the pass below binds the current frame
        // texture.
        onSetup();

        if (source != null) {
            if ((lastRotation != source.getRotation()) ||
                    (lastTextWidth != source.getTextWidth()) ||
                    (lastTextHeight != source.getTextHeight())) {

                // text size relative to the viewport (not used further)
                float widthWrap = source.getTextWidth() / (float)sourceRect.width();
                float heightWrap = source.getTextHeight() / (float)sourceRect.height();

                lastRotation = source.getRotation();
                lastTextWidth = source.getTextWidth();
                lastTextHeight = source.getTextHeight();
            }

            // Rotation is forced to 0 before applyTransform, so the inherited rotation field never
            // affects these passes.
            rotation = 0;
            applyTransform(texture);

            if (source.hasCallout()) {
                glContext.prepareDraw(glProgram, transform, vertex, vertexStride, normalizedTouch, texBuffer, texOffset, texStride);

                GlUtil.bindTextureWithWrap(1, textureHandle, frameTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);

                RectF frameRect = source.getRenderRect();

                glContext.setSize(
                        (int)frameRect.width(),
                        (int)frameRect.height());

                // GL viewports count y from the bottom, so the rect is flipped: with a total
                // height of 1080 and a bottom of 300, the viewport starts at y 780.
                glContext.beginViewportAt(
                        (int)frameRect.left,
                        (int)(source.getTotalHeight() - frameRect.bottom),
                        false);

                glContext.drawElements(glProgram, mesh.indexCount, mesh.indexBuffer);

            }

            // if both textures are the same, reload the placeholder texture
            if (placeholderTexture == frameTexture) {
                loadPlaceholderTexture();
            }

            glContext.prepareDraw(glProgram, transform, vertex, vertexStride, normalizedTouch, texBuffer, texOffset, texStride);

            GlUtil.bindTextureWithWrap(1, textureHandle, placeholderTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);

            glContext.setSize((int)source.getTextWidth(), (int)source.getTextHeight());
            // The same flip for the text box: total height 1080, glPointY 200 and text height 100
            // give a viewport origin of 780.
            glContext.beginViewportAt((int)source.getGlPointX(),
                    (int)(source.getTotalHeight() - source.getGlPointY() - source.getTextHeight()), false);

            glContext.drawElements(glProgram, mesh.indexCount, mesh.indexBuffer);

            // An active viewport's rect becomes the new reference before it is ended, so the
            // restore below uses the latest viewport size.
            if (glContext.isViewportActive()) {
                sourceRect = glContext.getViewportRect();
                glContext.endViewport();
            }

            // Leaves glContext sized and positioned at sourceRect for whatever draws next.
            glContext.setSize(sourceRect.width(), sourceRect.height());
            glContext.beginViewportAt(sourceRect.left, sourceRect.top, false);
        }
    }

    /**
     * A new frame texture is made when the throttle reports ticks, or while still on frame 0. The
     * index is ticks modulo maxFrameIndex: 6 ticks with 5 frames (maxFrameIndex 4) give index 2.
     * The old texture is deleted before the new one is rendered, so textures don't pile up.
     */
    @Override
    protected void onSetup() {
        if (frameTimer != null) {
            if (maxFrameIndex > 0) {
                int ticks = frameTimer.ticksElapsed(true);
                if ((ticks > 0) || (currentFrameIndex == 0)) {
                    currentFrameIndex = ticks % maxFrameIndex;

                    if (frameTexture >= 0) {
                        GlUtil.deleteTexture(frameTexture);
                    }

                    loadCurrentFrame();
                }
            }
        }
    }
}
