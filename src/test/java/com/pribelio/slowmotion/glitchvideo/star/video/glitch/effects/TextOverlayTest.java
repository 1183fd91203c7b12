/*
 * Records two texts into a Timeline through EffectObserver, as the editor does, then plays the
 * timeline frame by frame into a RenderPipeline. It checks which TextData the pipeline's secondary
 * effect holds at each time. The frame helper reads the private fields secondaryEffect, effectId,
 * textData and frameIndex by reflection, so renaming any of them breaks these tests. The first
 * text is also checked for being rescaled from its 1080x1920 layout to the 540x960 output, and the
 * second for animating its callout.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.obnevex.multimedia.EffectObserver;
import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.TextData;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.FrameBuffer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.PlaybackClock;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.RenderPipeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.common.AppEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TextOverlayTest {
    private final FrameBuffer quad = FrameBuffer.create();
    private final Timeline timeline = new Timeline();
    private RenderPipeline pipeline;

    @After
    public void tearDown() {
        PlaybackClock.getInstance().setPositionUs(-1);
    }

    /**
     * Builds a text laid out on a 1080x1920 preview at (100, 200), with a 500x300 callout box
     * spanning (50,150)-(550,450). The test passes -1 as callout type for the first text and 502
     * for the second.
     */
    private static TextData text(String words, int callout) {
        TextData data = new TextData();
        data.setText(words);
        data.setTotalWidth(1080);
        data.setTotalHeight(1920);
        data.setTextWidth(400);
        data.setTextHeight(100);
        data.setGlPointX(100);
        data.setGlPointY(200);
        data.setCalloutType(callout);
        data.setRenderRect(new RectF(50, 150, 550, 450));
        data.setCalloutWidth(500);
        data.setCalloutHeight(300);
        return data;
    }

    /** One frame of the player at us: the text track's code and item go to the renderer, which then draws. */
    private TextData frame(long us) {
        PlaybackClock.getInstance().setPositionUs(us);
        // The effect code the timeline holds at us goes to the pipeline before the item, and draw
        // then applies both.
        pipeline.setEffectId(timeline.getTextEffectAt(us));
        pipeline.setOverlay(timeline.getItemAt(us));
        pipeline.draw(GlUtil.IDENTITY_MATRIX, quad.vertexBuffer, 0, 8, GlUtil.IDENTITY_MATRIX, quad.textureBuffer, 0, 8);
        FrameAnimationEffect overlay = ReflectionHelpers.getField(pipeline, "secondaryEffect");
        int effectId = ReflectionHelpers.getField(pipeline, "effectId");
        // Reads the current effect id after draw. It returns null when 200, the closing code, is
        // current or no secondary effect exists, so a closed text reads as no text.
        return effectId == 200 || overlay == null ? null : ReflectionHelpers.getField(overlay, "textData");
    }

    @Test
    public void textsAndCalloutsFollowTheTextTrack() throws Exception {
        new AppEngine().init(RuntimeEnvironment.getApplication());
        timeline.insertSegment(new Clip("/movie.mp4", 10_000_000), 0);
        EffectObserver observer = new EffectObserver(timeline, kind -> { });
        TextData hello = text("hello", -1);
        TextData bubble = text("bubble", 502);
        // the editor records each text while it plays: 201 opens it, 200 closes it
        observer.startTransitionEffect(1_000_000, 201, hello);
        observer.startTransitionEffect(3_000_000, 200, null);
        observer.startTransitionEffect(5_000_000, 201, bubble);
        observer.startTransitionEffect(7_000_000, 200, null);

        HashMap<String, Object> noTheme = new HashMap<>();
        noTheme.put("FLAVOUR_ID", 0);
        noTheme.put("FILTER_VIDEO_EFFECT", 500);
        pipeline = new RenderPipeline(0, true, noTheme, null);
        // The output is half the preview in each direction, so placed coordinates are expected to
        // halve.
        pipeline.setOutputSize(540, 960);

        assertNull(frame(500_000));
        assertSame(hello, frame(1_500_000));
        // placed on the editor's 1080x1920 preview, the text is drawn at the same spot of the output
        assertEquals(540, hello.getTotalWidth());
        assertEquals(50f, hello.getGlPointX(), 0f);
        // 2.9 s is still inside the first text's span, so the same object is still shown.
        assertSame(hello, frame(2_900_000));
        assertNull(frame(3_500_000));

        assertSame(bubble, frame(5_000_000));
        FrameAnimationEffect overlay = ReflectionHelpers.getField(pipeline, "secondaryEffect");
        Set<Integer> frames = new HashSet<>();
        // Draws 25 frames 40 ms apart on the playback clock, and the thread also sleeps 40 ms of
        // real time between them.
        for (long t = 5_000_000; t < 6_000_000; t += 40_000) {
            assertSame(bubble, frame(t));
            frames.add(ReflectionHelpers.getField(overlay, "frameIndex"));
            Thread.sleep(40);
        }
        // the rainbow callout cycles through its frames; the last name only gives its shape
        assertTrue(frames.size() > 1);
        // After 7 s the closing code is in force again, so no text is returned.
        assertNull(frame(7_500_000));
    }
}
