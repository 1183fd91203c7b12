/*
 * Drives a particle emitter from device orientation, either live while recording or replayed from
 * a stored track. prepare picks the mode from the inherited tag: with no tag it reads the live
 * orientation source and records every tick into a new list that becomes the tag; with a tag it
 * replays that list through a TrackCursor. Each draw renders the incoming frame, then update
 * advances the emitter by the clock's elapsed time and starts, moves or stops it according to the
 * source's state. When recording, update also appends the sample, and it then ticks the source.
 * Subclasses only pick the effect type whose registry definition configures the emitter.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import android.graphics.Rect;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.OrientationManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fx.model.EffectDefinition;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fx.model.EffectRegistry;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fx.model.EffectType;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.orientation.OrientationSource;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.y.d.track.PointTrack;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.y.d.track.TrackCursor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fx.particle.ParticleEmitter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

import java.nio.FloatBuffer;
import java.util.ArrayList;

abstract class AbstractParticleEffect extends Effect {
    protected static final String TAG = "AbstractParticleEffect";

    protected ParticleEmitter emitter;
    protected PointTrack recorder;
    protected OrientationSource playback;
    /**
     * Runs at 25 fps; prepare aligns its start with the effect's startTime, and update reads its
     * elapsed time.
     */
    protected final FrameTimer clock;
    /**
     * Elapsed time at the previous update, used both for the emitter step and as the timestamp
     * given to the recorder and to onTick; prepare resets it to 0.
     */
    protected long lastTime;
    protected boolean running = false;
    /**
     * Last size pushed to the emitter and source; updateSize skips the push while the bounds still
     * match these.
     */
    protected int lastWidth, lastHeight;

    AbstractParticleEffect(GlTextureRenderer glContext, int effectId, EffectType type) {
        super(glContext, effectId, 1, DrawPhase.PRE_DRAW);

        // create particle emitter
        EffectDefinition def = EffectRegistry.getDefinition(type);
        emitter = new ParticleEmitter(def);

        // set timer
        clock = FrameTimer.createFromFps(25);
    }

    @Override
    public void prepare(boolean sampleTexture2D) {
        super.prepare(sampleTexture2D);

        emitter.reset();

        // record a new track or play back the stored one
        if(tag == null) {
            playback = OrientationManager.getInstance();
            tag = new ArrayList<>();
            recorder = new PointTrack((ArrayList) tag);
        }
        else {
            recorder = null;
            playback = new TrackCursor(new PointTrack((ArrayList) tag));
            // The cursor is new, so it gets the last known size directly; updateSize below pushes
            // only when the bounds differ from it.
            playback.onSize(lastWidth, lastHeight);
        }

        updateSize();

        // reset time
        clock.setStartTime(startTime);
        lastTime = 0;
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vtxBuffer, int vertexOffset, int vtxStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        try {
            computeMatrix(mvpMatrix);

            glContext.prepareDraw(glProgram, this.mvpMatrix, vtxBuffer, vtxStride, texMatrix, texBuffer, textureId, texStride);

            glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);

            // The emitter advances after the frame is drawn, so its new state shows in the next
            // draw.
            update();
        }
        catch (Exception e) {
            // rendering errors are ignored
        }
    }

    @Override
    public void onActivated(boolean enabling) {
        if(running)
            stopEmitter();

        // On enabling, any recording stops and replay of the tag's track starts from a cleared
        // emitter; disabling only stops a running emitter.
        if(enabling) {
            emitter.clear();

            TrackCursor playback = new TrackCursor(new PointTrack((ArrayList) tag));
            playback.onSize(lastWidth, lastHeight);
            this.playback = playback;
            recorder = null;
        }
    }

    protected void stopEmitter() {
        running = false;
        emitter.stop();
    }

    protected void startEmitter() {
        running = true;
        // In portrait the size comes from the viewport rect, so it is refreshed before the emitter
        // starts at the source's pitch and roll.
        if(orientation.isPortrait())
            updateSize();
        emitter.start(this.playback.getPitch(), this.playback.getRoll(), 10L);
    }

    protected void updateSize() {
        Rect bnds;
        if(orientation.isPortrait()) bnds = glContext.getViewportRect();
        else bnds = glContext.getBounds();

        // right and bottom serve as width and height; e.g. with 1080 by 1920 already stored, an
        // equal rect causes no setSize or onSize call.
        if(lastWidth != bnds.right || lastHeight != bnds.bottom) {
            emitter.setSize(bnds.right, bnds.bottom);
            this.playback.onSize(bnds.right, bnds.bottom);
            lastWidth = bnds.right;
            lastHeight = bnds.bottom;
        }
    }

    @Override
    protected void update() {
        long time = clock.getElapsedTime();
        long dt = time - lastTime;
        // Clamped so a time behind lastTime never steps the emitter backwards.
        if(dt < 0) dt = 0;
        emitter.advance(dt);

        // notify the source when the emitter has finished
        if(emitter.isFinished()) {
            if(listener != null)
                listener.onRender();
        }

        lastTime = time;
        // States 1 and 2 keep the emitter running at the current pitch and roll, 3 and 4 stop it,
        // and any other value leaves it as it is.
        switch (playback.getState()) {
            case 1: {
                if(!running) startEmitter();
                emitter.setPosition(playback.getPitch(), playback.getRoll());
                break;
            }
            case 2: {
                if(!running) startEmitter();
                emitter.setPosition(playback.getPitch(), playback.getRoll());
                break;
            }
            case 3: {
                if(running) stopEmitter();
                break;
            }
            case 4: {
                if(running) stopEmitter();
                break;
            }
        }

        if(recorder != null) {
            // Each tick's pitch, roll, state and time are appended, building the track that later
            // sessions wrap in a TrackCursor.
            recorder.addPoint(playback.getPitch(), playback.getRoll(), playback.getState(), lastTime);
        }

        // Called after the source's values are read and recorded, so they belong to this tick's
        // time.
        playback.onTick(lastTime);
    }
}
