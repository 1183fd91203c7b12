package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.FrameBuffer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.PlaybackClock;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.RenderPipeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.common.AppEngine;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.EffectResources;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.FrameSequence;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DownloadedAnimationTest {
    private final FrameBuffer quad = FrameBuffer.create();
    private RenderPipeline pipeline;
    private int ended;

    @After
    public void tearDown() {
        PlaybackClock.getInstance().setPositionUs(-1);
    }

    /** The effect's zip unpacked into the themes folder: one picture per frame name. */
    private static void download(FrameSequence sequence) throws Exception {
        File themes = new File(EffectResources.getThemesPath());
        themes.mkdirs();
        for (String name : sequence.getFrameNames()) {
            try (FileOutputStream out = new FileOutputStream(new File(themes, name))) {
                Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** Draws at ms of the movie and tells the frame the effect shows. */
    private int frame(long ms) {
        PlaybackClock.getInstance().setPositionUs(ms * 1000);
        pipeline.draw(GlUtil.IDENTITY_MATRIX, quad.vertexBuffer, 0, 8, GlUtil.IDENTITY_MATRIX, quad.textureBuffer, 0, 8);
        return ReflectionHelpers.getField(ReflectionHelpers.getField(pipeline, "effect"), "currentFrame");
    }

    /** Starts the app, downloads the given effects and sets up a 720p pipeline with no theme. */
    private void startPipelineWith(FrameSequence... downloaded) throws Exception {
        new AppEngine().init(RuntimeEnvironment.getApplication());
        for (FrameSequence sequence : downloaded) {
            download(sequence);
        }
        HashMap<String, Object> noTheme = new HashMap<>();
        noTheme.put("FLAVOUR_ID", 0);
        noTheme.put("FILTER_VIDEO_EFFECT", 500);
        pipeline = new RenderPipeline(0, true, noTheme, () -> ended++);
        pipeline.setOutputSize(1280, 720);
    }

    @Test
    public void animationsPlayTheirDownloadedFramesAtTwentyASecond() throws Exception {
        startPipelineWith(FrameSequence.CHRISTAMAS_ANIM, FrameSequence.FLAMES);

        // the player starts the Christmas animation where its segment starts, 2 s into the movie
        PlaybackClock.getInstance().setPositionUs(2_000_000);
        pipeline.changeFilterWithData(46, null, 2_000_000);
        // 71 names: 70 frames, the last one gives the size; the player reserves 3.5 s for it
        assertEquals(3_500_000, pipeline.getEffectDuration());
        assertEquals(0, frame(2000));
        assertEquals(10, frame(2525));
        assertEquals(69, frame(5499));
        assertEquals(0, ended);
        frame(5500);
        assertEquals(1, ended);

        // flames loop over their 19 frames for as long as the segment lasts
        pipeline.changeFilterWithData(52, null, 0);
        assertEquals(-1, pipeline.getEffectDuration());
        assertEquals(3, frame(150));
        assertEquals(6, frame(1250));
        assertEquals(1, ended);
    }

    @Test
    public void beforeItsStartAnAnimationShowsTheTransparentTexture() throws Exception {
        startPipelineWith(FrameSequence.CHRISTAMAS_ANIM);

        // the animation starts 2 s into the movie and the player is drawn at 1 s
        PlaybackClock.getInstance().setPositionUs(2_000_000);
        pipeline.changeFilterWithData(46, null, 2_000_000);
        frame(1000);
        Object effect = ReflectionHelpers.getField(pipeline, "effect");
        assertEquals(ReflectionHelpers.<Integer>getField(effect, "baseTexture"), ReflectionHelpers.getField(effect, "currentTexture"));
    }
}
