/*
 * Draws a TextData text image as an overlay in its own viewport and, when the text has a callout,
 * first draws an animated callout texture beneath it. setSource must run before draw, because it
 * frees old textures, picks the callout frame names, builds the program and records the viewport
 * that draw later restores. Each draw calls update, which advances a 24 fps FrameTimer and
 * re-renders the callout texture for the current frame. A single-frame callout is rendered once in
 * reloadFrames instead. textureA holds the text, textureB the callout frame, and -1 in either
 * means nothing is loaded.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import android.graphics.Rect;
import android.graphics.RectF;

import com.obnevex.multimedia.timeline.TextData;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.Callout;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.EffectResources;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class FrameAnimationEffect extends Effect {
    private static final String TAG = "FrameAnimationEffect";
    protected final int frameRate = 24;
    protected ArrayList<String> frameNames;
    protected boolean looping = true;
    private TextData textData;
    /**
     * GL name of the text texture, -1 when none; setSource releases first only when this is above
     * -1.
     */
    private int textureA = -1;
    /**
     * GL name of the current callout frame texture, -1 when none; update deletes it before loading
     * the next frame.
     */
    private int textureB = -1;
    private Rect sourceRect;
    private int textureHandle;
    /**
     * With these starting values the first draw's comparison sees a change unless the text reports
     * exactly these numbers.
     */
    private float lastRotation = 999;
    private float lastTextWidth = -1;
    private float lastTextHeight = -1;
    private FrameTimer frameTimer;
    /**
     * Frame names minus one; update only advances frames when this is positive, that is with two
     * or more names.
     */
    private int frameCount;
    private int frameIndex;

    FrameAnimationEffect(GlTextureRenderer p_glContext) {
        super(p_glContext, 201, 0, DrawPhase.POST_DRAW);

        frameCount = 0;
    }

    protected void reloadFrames() {
        frameTimer = null;
        frameCount = frameNames.size() - 1;
        frameIndex = 0;

        // Only a multi-frame callout gets a timer, started at the effect's startTime; a single
        // frame is rendered once right away and never reloaded by update.
        if (frameNames.size() > 1) {
            frameTimer = FrameTimer.createFromFps(frameRate);
            frameTimer.setStartTime(startTime);
            frameTimer.getElapsedFrames(false); // Prime delay
        }
        else {
            loadFrameTexture();
        }
    }

    public void clearSource() {
        // Only the source is dropped: draw does nothing until setSource runs again, and the
        // textures stay allocated until release or the next setSource.
        textData = null;
    }

    private void loadBlankTexture() {
        // Rasterises the text through TextData.loadBitmap into textureA; a GL error here is
        // printed and not rethrown.
        textureA = GlUtil.createTexture(textData.loadBitmap(EffectResources.getTextPath()));

        try {
            GlUtil.checkGlError("Error, loading texture");
        }
        catch (GlProgramException ex) {
            ex.printStackTrace();
        }
    }

    public void setSource(TextData source) {
        if (source != null) {
            if (textureA > -1) {
                release();
            }

            textData = source;

            // Callout frames are loaded only for sources with a callout; for others,
            // loadFrameTexture returns at its own hasCallout check.
            if (textData.hasCallout()) {
                loadFrameNames();
                reloadFrames();
            }
            loadBlankTexture();
            try {
                super.prepare(false);

                textureHandle = GlUtil.getUniformLocation(glProgram.program, "sTexture");
                try {
                    GlUtil.checkGlError("Error, texture handle");
                }
                catch (GlProgramException ex) {
                    ex.printStackTrace();
                }

                // The source is rescaled to the viewport size at this moment, and this viewport is
                // the one draw restores until a live viewport replaces it.
                sourceRect = glContext.getViewportRect();
                source.rescale(sourceRect.width(), sourceRect.height());
            }
            catch (GlProgramException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void loadFrameNames() {
        if (textData.hasCallout()) {
            frameNames = Callout.fromCode(textData.getCalloutType()).getFileNames();
        }
    }

    @Override
    public void release() {
        super.release();

        GlUtil.deleteTexture(textureA);
        GlUtil.deleteTexture(textureB);
        // Resetting to -1 keeps setSource from releasing twice and makes update skip deleting a
        // texture that is already gone.
        textureA = -1;
        textureB = -1;
    }

    @Override
    public void draw(float[] p_mvpMatrix, FloatBuffer mainVertexBuffer, int vertexOffset, int vertexStride, float[] p_texMatrix, FloatBuffer mainTexBuffer, int textureId, int texStride) {
        update();

        if (textData != null) {
            if ((lastRotation != textData.getRotation()) || (lastTextWidth != textData.getTextWidth()) || (lastTextHeight != textData.getTextHeight())) {
                // Change of size or rotation
                textData.getTextWidth();
                sourceRect.width();
                textData.getTextHeight();
                sourceRect.height();

                lastRotation = textData.getRotation();
                lastTextWidth = textData.getTextWidth();
                lastTextHeight = textData.getTextHeight();
            }

            // The effect's own rotation is zeroed before the matrix is built; the text's rotation
            // reaches the callout only as an argument to renderEffect.
            rotation = 0;

            computeMatrix(p_mvpMatrix);

            if (textData.hasCallout()) {
                glContext.prepareDraw(glProgram, mvpMatrix, mainVertexBuffer, vertexStride, p_texMatrix, mainTexBuffer, textureId, texStride);

                // Animation frame composited under main text image
                GlUtil.bindTextureWithWrap(1, textureHandle, textureB, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);

                final RectF renderRect = textData.getRenderRect();
                glContext.setSize((int) renderRect.width(), (int) renderRect.height());
                // GL viewports count y from the bottom, so the rect's bottom is measured from the
                // total height: total 1000 and bottom 300 give y 700.
                glContext.beginViewportAt((int) renderRect.left, (int) (textData.getTotalHeight() - renderRect.bottom), false);

                // Draw
                glContext.drawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
            }

            // When both fields hold the same texture name, the text texture is loaded again so
            // textureA is not the callout frame when bound below.
            if (textureB == textureA) {
                loadBlankTexture();
            }

            // Draw main output image
            glContext.prepareDraw(glProgram, mvpMatrix, mainVertexBuffer, vertexStride, p_texMatrix, mainTexBuffer, textureId, texStride);

            // Output overlay composite
            GlUtil.bindTextureWithWrap(1, textureHandle, textureA, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);

            glContext.setSize((int)textData.getTextWidth(), (int)textData.getTextHeight());
            // Same flip for the text box: total height 1000, glPointY 100 and text height 50 put
            // the viewport's lower edge at 850.
            glContext.beginViewportAt((int)textData.getGlPointX(), (int)(textData.getTotalHeight() - textData.getGlPointY() - textData.getTextHeight()), false);

            // Draw
            glContext.drawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);

            if (glContext.isViewportActive()) {
                // Save the full viewport before ending it
                sourceRect = glContext.getViewportRect();
                glContext.endViewport();
            }

            // Restore the saved viewport
            glContext.setSize(sourceRect.width(), sourceRect.height());
            glContext.beginViewportAt(sourceRect.left, sourceRect.top, false);
        }
    }

    @Override
    protected void update() {
        if (frameTimer != null && frameCount > 0) {
            int index = frameTimer.getElapsedFrames(true);

            // A texture is loaded when the timer returns a positive count, or while frameIndex is
            // still 0 so the first frame gets one.
            if (index > 0 || frameIndex == 0) {
                // With 5 names frameCount is 4, so an elapsed count of 6 selects index 2.
                frameIndex = index % frameCount;

                if (textureB >= 0) {
                    GlUtil.deleteTexture(textureB); // Release before reloading
                }

                loadFrameTexture();
            }
        }
    }

    private void loadFrameTexture() {
        if (textData.hasCallout()) {
            Callout.fromCode(textData.getCalloutType());

            // Renders the current frame name at the callout's width and height with the text's
            // rotation; the result replaces textureB.
            textureB = EffectResources.renderEffect(frameNames.get(frameIndex), textData.getRotation(), (int) textData.getCalloutWidth(), (int) textData.getCalloutHeight(), null);

            try {
                GlUtil.checkGlError("Error, loading texture");
            }
            catch (GlProgramException ex) {
                ex.printStackTrace();
            }
        }
    }
}
