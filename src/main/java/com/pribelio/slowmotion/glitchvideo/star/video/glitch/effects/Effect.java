/*
 * Base for the glitch effects. It holds the shader program, its own FrameBuffer geometry, a start
 * time and optional scale, translate and rotation values. A caller runs prepare to build the
 * program, draw each frame, and release to free it. Subclasses call computeMatrix from draw to
 * fold the transform into mvpMatrix. They also call the empty loadLocations, update and
 * applyUniforms hooks themselves, because the base never calls them.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.FrameBuffer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.ShaderProgram;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.PlaybackClock;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.Orientation;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.ShaderFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.RenderPipeline.RenderListener;

import java.nio.FloatBuffer;

/**
 * @brief 이펙트 렌더링을 위한 베이스 클래스
 */
public abstract class Effect {
    /**
     * prepare passes true to ShaderFactory.createProgram for PRE_DRAW effects and false for
     * POST_DRAW ones.
     */
    public enum DrawPhase {
        PRE_DRAW,
        POST_DRAW,
    }

    private static final String EMPTY_TEXT = "";
    protected final GlTextureRenderer glContext;
    protected final int fragmentShaderId;
    protected final int vertexShaderId;
    protected final DrawPhase drawPhase;
    /**
     * Holds the caller's matrix with this effect's transform folded in by computeMatrix;
     * subclasses pass this to prepareDraw instead of the raw matrix.
     */
    protected final float[] mvpMatrix = new float[16];
    /**
     * Stays -1 until set, which makes prepare take the playback clock's position instead.
     */
    protected long startTime;
    protected float intensity;
    protected FrameBuffer frameBuffer;
    protected ShaderProgram glProgram;
    protected RenderListener listener;
    protected Orientation orientation;
    protected Object tag;
    protected float scaleX = 1.f;
    protected float scaleY = 1.f;
    protected float scaleZ = 1.f;
    protected float translateX = 0.f;
    protected float translateY = 0.f;
    protected float rotation = 0.f;

    public Effect(GlTextureRenderer glContext, int vertexShaderId, int fragmentShaderId, DrawPhase drawPhase) {
        this.glContext = glContext;
        this.vertexShaderId = vertexShaderId;
        this.fragmentShaderId = fragmentShaderId;
        this.drawPhase = drawPhase;
        frameBuffer = FrameBuffer.create();
        intensity = 0.f;
        startTime = -1;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setStartTime(long ms) {
        // Integer division by 1000, so 2500 becomes 2 and anything from -999 to 999 becomes 0.
        startTime = ms / 1000;
    }

    public void setSource(RenderListener listener) {
        this.listener = listener;
    }

    /**
     * ShadowEffect and WaveEffect read orientation in draw without a null check, so one of these
     * setters must run before their first draw.
     */
    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setOrientation(Orientation orientation, float intensity) {
        this.orientation = orientation;
        this.intensity = intensity;
    }

    public float getIntensity() {
        return intensity;
    }

    public DrawPhase getDrawPhase() {
        return drawPhase;
    }

    public void prepare(boolean sampleTexture2D) {
        // Preparing again frees the old program first. Because release is virtual, subclasses that
        // override it also delete their textures here.
        if (glProgram != null) {
            release();
        }
        ShaderFactory factory = ShaderFactory.getInstance();
        glProgram = factory.createProgram(
                fragmentShaderId,
                drawPhase == DrawPhase.PRE_DRAW,
                sampleTexture2D
        );
        glProgram = GlTextureRenderer.loadProgram(glProgram);
        // A start time set earlier by setStartTime is kept; only the constructor's -1 or another
        // negative value is replaced.
        if (startTime < 0) {
            startTime = PlaybackClock.getInstance().getPositionMillis();
        }
    }

    public abstract void draw(
            float[] mvpMatrix,
            FloatBuffer vertices,
            int vertexOffset,
            int vertexStride,
            float[] texMatrix,
            FloatBuffer texCoords,
            int textureId,
            int texStride
    );

    public void onActivated(boolean restart) {
    }

    protected void loadLocations() {
    }

    protected void update() {
    }

    protected void applyUniforms() {
    }

    /**
     * Nulls glProgram after deleting, so a second call does nothing.
     */
    public void release() {
        if (glProgram != null) {
            GlTextureRenderer.deleteProgram(
                    glProgram.program,
                    glProgram.vertexShader,
                    glProgram.fragmentShader
            );
            glProgram = null;
        }
    }

    /**
     * Order is scale, then translation by the negated offsets, then rotation by the negated angle.
     * Example: translateX 0.1 builds a translation of -0.1 on x.
     */
    protected void computeMatrix(float[] mvpMatrix) {
        MatrixUtil.copyMatrix(mvpMatrix, this.mvpMatrix);
        // Tracks whether any step ran; if none did, the result is the input matrix unchanged.
        boolean used = false;
        if (scaleX != 1.0f || scaleY != 1.0f || scaleZ != 1.0f) {
            float[] speScale = new float[]{scaleX, scaleY, scaleZ};
            float[] scaleMatrix = new float[16];
            MatrixUtil.setScaleMatrix(speScale, scaleMatrix);
            MatrixUtil.multiplyMatrices(scaleMatrix, mvpMatrix, this.mvpMatrix);
            used = true;
        }
        if (translateX != 0 || translateY != 0) {
            float[] translateMatrix = new float[16];
            float[] translate = new float[] { -translateX, -translateY, 0 };
            MatrixUtil.setTranslationMatrix(translate, translateMatrix);
            MatrixUtil.multiplyMatrices(this.mvpMatrix, translateMatrix, this.mvpMatrix);
            used = true;
        }
        if (rotation != 0) {
            float[] rotationMatrix = new float[16];
            MatrixUtil.setRotationMatrix(-rotation, rotationMatrix);
            float[] temp = new float[16];
            MatrixUtil.copyMatrix(this.mvpMatrix, temp);
            MatrixUtil.multiplyMatrices(temp, rotationMatrix, this.mvpMatrix);
            used = true;
        }
        if (!used) {
            System.arraycopy(mvpMatrix, 0, this.mvpMatrix, 0, 16);
        }
    }

    /** 이펙트의 재생 시간 얻기 */
    public long getDuration() {
        return -1;
    }
}
