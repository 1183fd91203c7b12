/*
 * Plays a list of image files as an animated overlay texture drawn in the POST_DRAW phase, with
 * subclasses choosing the list and receiving viewport measurements. prepare reads the file list,
 * looks up uniforms, reads the aspect ratio and first-frame size, creates a FrameTimer and starts
 * on a blank texture. Each draw asks the timer which frame is due, swaps in that frame's texture,
 * recomputes the fit scale when needed and uploads the overlay matrix before drawing. The file
 * list and the current and blank texture ids are shared by these steps, so prepare must run before
 * draw.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.EffectResources;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.FrameSequence;

import java.nio.FloatBuffer;
import java.util.ArrayList;

abstract class FrameSequenceEffect extends Effect {
    protected static final String TAG = "FrameSequenceEffect";

    private int cValueLocation;
    private int sTextureLocation;
    private int overlayMvpLocation;

    /**
     * overlayMvpMatrix receives the renderer's effect matrix and ends as the uploaded
     * uOverlayMVPMatrix; tempMatrix holds the translated intermediate.
     */
    protected float[] overlayMvpMatrix = new float[16];
    protected float[] tempMatrix = new float[16];

    /**
     * File names from getFilterType(): every entry but the last is a frame, and the last is read
     * as the aspect ratio.
     */
    private ArrayList<String> frameFiles;
    private FrameTimer timer;

    /**
     * -1 means no texture; after prepare it starts as blankTextureId, which also stands in when a
     * frame fails to load.
     */
    private int currentTextureId = -1;
    private int blankTextureId;

    private float scale;

    protected boolean looping;

    /**
     * Aspect ratio from the last list entry; draw sends it, or its reciprocal when flipped, as the
     * renderer's effect value.
     */
    private float ratio = 1;
    /**
     * False until the first updateViewport, which forces one size computation even when the
     * viewport is not active.
     */
    private boolean sizeValid;

    /**
     * Passed as the rate to FrameTimer.createFromFps and used as the divisor in getDuration.
     */
    protected final int frameDuration = 20;

    private int bitmapWidth;
    private int bitmapHeight;

    private int frameCount = 0;
    private int currentFrame;

    protected float offsetX = 0;
    protected float offsetY = 0;

    protected ViewportInfo viewport;
    /**
     * When true, bitmap width and height are swapped for fitting and the overlay is rotated by
     * 1.570795.
     */
    protected boolean flipped = false;

    /**
     * Measurements handed to setSource: screen size, image size after any flip swap, and the
     * scales chosen in updateViewport.
     */
    static class ViewportInfo {
        int screenWidth;
        int screenHeight;

        int imageWidth;
        int imageHeight;

        float scaleX;
        float scaleY;
        float scaleFactor;

        private void setScreenSize(int width, int height) {
            screenWidth = width;
            screenHeight = height;
        }

        private void setImageSize(int width, int height) {
            imageWidth = width;
            imageHeight = height;
        }

        private void setScale(float x, float y, float s) {
            scaleX = x;
            scaleY = y;
            scaleFactor = s;
        }
    }

    FrameSequenceEffect(GlTextureRenderer glContext, int vertexShaderId, int fragmentShaderId) {
        super(glContext, vertexShaderId, fragmentShaderId, DrawPhase.POST_DRAW);

        viewport = new ViewportInfo();
    }

    FrameSequenceEffect(GlTextureRenderer glContext, int vertexShaderId) {
        super(glContext, vertexShaderId, 18, DrawPhase.POST_DRAW);

        viewport = new ViewportInfo();
    }

    @Override
    public void prepare(boolean sampleTexture2D) {
        super.prepare(sampleTexture2D);

        // frameFiles must be set before loadLocations and setupFrames, since both read it;
        // setupFrames creates the timer, so it must precede timer.setStartTime.
        frameFiles = getFilterType().getFrameNames();

        loadLocations();
        setupFrames();

        scale = 1f;

        blankTextureId = GlUtil.loadTextureFromAppResource(R.drawable.transparent_texture);
        currentTextureId = blankTextureId;

        timer.setStartTime(startTime);
    }

    @Override
    public long getDuration() {
        // E.g. 50 frames at 20 gives 2.5, scaled by 1,000,000 to 2,500,000; a list with one entry
        // or none returns -1.
        if (frameCount > 0) {
            return (long) (((float) frameCount / frameDuration) * 1000000f);
        } else {
            return -1;
        }
    }

    protected void setupFrames() {
        // the last entry holds the aspect ratio, not a frame
        frameCount = frameFiles.size() - 1;
        currentFrame = 0;

        timer = FrameTimer.createFromFps(frameDuration);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vtxBuffer, int vertexOffset, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        // update picks the frame texture before any uniform is uploaded, so this draw shows the
        // frame due now.
        update();
        computeMatrix(mvpMatrix);

        glContext.prepareDraw(glProgram, this.mvpMatrix, vtxBuffer, vertexStride, texMatrix, texBuffer, textureId, texStride);

        if (flipped) {
            glContext.setEffectValue(1f / ratio);
        } else {
            glContext.setEffectValue(ratio);
        }

        applyUniforms();

        glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
    }

    @Override
    protected void loadLocations() {
        cValueLocation = GlUtil.getUniformLocation(glProgram.program, "cValue");
        sTextureLocation = GlUtil.getUniformLocation(glProgram.program, "sTexture0");
        overlayMvpLocation = GlUtil.getUniformLocation(glProgram.program, "uOverlayMVPMatrix");

        ratio = EffectResources.loadAspectRatio(EffectResources.getThemesPath(), frameFiles.get(frameFiles.size() - 1));

        Bitmap sample = null;
        try {
            // The first frame is decoded only for its size and recycled at once; if loading fails,
            // 600 by 600 is assumed.
            sample = EffectResources.loadBitmap(EffectResources.getThemesPath(), frameFiles.get(0));
            bitmapWidth = sample.getWidth();
            bitmapHeight = sample.getHeight();

            sample.recycle();
        } catch (Exception e) {
            bitmapWidth = bitmapHeight = 600;
            e.printStackTrace();
        }
    }

    @Override
    protected void applyUniforms() {
        // Fills overlayMvpMatrix, which must be ready before the upload below.
        updateMatrices();

        // cValue is fixed at 1, and the frame texture is bound to texture unit 1 with edges
        // clamped.
        GlUtil.setUniform1f(cValueLocation, 1f);
        GlUtil.bindTextureWithWrap(1, sTextureLocation, currentTextureId, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);

        GlUtil.setUniformMatrix4(overlayMvpLocation, 1, false, overlayMvpMatrix, 0);
    }

    protected void updateMatrices() {
        // updateViewport may change scale, so it runs before applyEffect reads scale.
        updateViewport();
        glContext.applyEffect(scale, orientation, overlayMvpMatrix);

        // Translate writes into tempMatrix, and either branch writes the result back, so
        // overlayMvpMatrix always ends with the final matrix.
        MatrixUtil.translate(overlayMvpMatrix, tempMatrix, offsetX, offsetY);

        if (flipped) {
            MatrixUtil.rotate(tempMatrix, overlayMvpMatrix, 1.570795F);
        } else {
            MatrixUtil.copyMatrix(tempMatrix, overlayMvpMatrix);
        }
    }

    @Override
    public void release() {
        // Puts the renderer's effect value back to 1, replacing the ratio that draw set.
        glContext.setEffectValue(1f);

        // Ids become -1 after deletion so a second release deletes nothing.
        if (currentTextureId >= 0) {
            GlUtil.deleteTexture(currentTextureId);
            currentTextureId = -1;
        }

        if (blankTextureId >= 0) {
            GlUtil.deleteTexture(blankTextureId);
            blankTextureId = -1;
        }

        super.release();
    }

    @Override
    protected void update() {
        advanceFrame();
    }

    private void advanceFrame() {
        long frame = timer.getFrameCount();
        if (frame > -1L || currentFrame == 0) {
            // Past the last frame without looping, onRender is called on each draw and the last
            // texture stays bound.
            if (frame >= frameCount) {
                if (!looping) {
                    listener.onRender();
                    return;
                }
            }
            // Wraps when looping: with 50 frames, timer frame 53 gives 3. Since currentFrame
            // starts at 0, timer frame 0 returns below and the blank texture stays until frame 1.
            int nextFrame = (int) (frame % frameCount);
            if (nextFrame == currentFrame) {
                return;
            }

            currentFrame = nextFrame;

            try {
                // The previous frame's texture is freed before the next loads, but the shared
                // blank texture is kept.
                if (currentTextureId >= 0 && currentTextureId != blankTextureId) {
                    GlUtil.deleteTexture(currentTextureId);
                }

                currentTextureId = EffectResources.loadEffect(EffectResources.getThemesPath(), frameFiles.get(currentFrame));

            } catch (Exception e) {
                // Any load failure shows the blank texture instead of stopping playback.
                currentTextureId = blankTextureId;
            }
        }
    }

    /**
     * Hook called after the screen size is stored but before image size and scales are updated.
     */
    protected void onSizeChanged() {
    }

    protected abstract FrameSequence getFilterType();

    private void updateViewport() {
        // Recomputes on the first call and again on every call while the renderer reports an
        // active viewport.
        if (!sizeValid || glContext.isViewportActive()) {

            sizeValid = true;

            Rect sizeRect = glContext.getSizeRect();
            int screenWidth = sizeRect.right;
            int screenHeight = sizeRect.bottom;

            viewport.setScreenSize(screenWidth, screenHeight);
            onSizeChanged();

            float scaleX;
            float scaleY;

            if (flipped) {
                scaleX = (float) screenWidth / (float) bitmapHeight;
                scaleY = (float) screenHeight / (float) bitmapWidth;

                viewport.setImageSize(bitmapHeight, bitmapWidth);
            } else {
                scaleX = (float) screenWidth / (float) bitmapWidth;
                scaleY = (float) screenHeight / (float) bitmapHeight;

                viewport.setImageSize(bitmapWidth, bitmapHeight);
            }

            // Outside real landscape the swap leaves scaleY at least scaleX, so scale ends at 1.
            // In real landscape the values always swap: a 1080 by 1920 screen with a 600 by 600
            // bitmap gives 1.8 and 3.2, swapped to 3.2 and 1.8, so scale is 1.8 / 3.2 = 0.5625.
            if (orientation.isRealLandscape() || !(scaleX < scaleY)) {
                float st = scaleX;
                scaleX = scaleY;
                scaleY = st;
            }

            if (scaleY > scaleX) {
                scale = 1f;
            } else {
                scale = scaleY / scaleX;
            }

            // Stored crosswise: viewport.scaleX receives the local scaleY, and viewport.scaleY the
            // local scaleX.
            viewport.setScale(scaleY, scaleX, scale);

            setSource(viewport);
        }
    }

    protected abstract void setSource(ViewportInfo viewport);
}
