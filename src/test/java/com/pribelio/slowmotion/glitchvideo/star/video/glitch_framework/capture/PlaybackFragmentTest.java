package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.capture;

import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.support.v4.app.FragmentActivity;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.TestMediaStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.MediaFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.MoviePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.ErrorCode;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.PlaybackEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlaybackFragmentTest {
    private final List<String> events = new CopyOnWriteArrayList<>();

    private static String clip() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "in.mp4");
        file.createNewFile();
        String path = file.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 640, 360);
        video.setLong(MediaFormat.KEY_DURATION, 2000000);
        // No audio track: the player's pause interrupts its audio worker, and Robolectric's codec
        // shadow keeps re-raising an interrupt that lands in dequeueOutputBuffer, so the worker
        // would spin without output (a device's codec ignores it). A silent clip gets the
        // player's silence source instead.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[60000]);
        return path;
    }

    private void waitFor(String event) throws Exception {
        TestMediaStore.waitFor(() -> events.contains(event), 20);
    }

    /**
     * The welcome screen's looping preview: the player made by MediaFactory gets the clip's path
     * and goes into the screen, and loads once its GL surface is there. An effect button's pulse
     * effect plays the clip to its end, and the screen's seek back to the start, which loops the
     * clip, is reported done.
     */
    @Test
    public void theEmbeddedPlayerPlaysAClipWithAnEffectToItsEndAndSeeksBack() throws Exception {
        MoviePlayer player = MediaFactory.createPlayer();
        player.setPlayerListener(new MoviePlayer.MoviePlayerListener() {
            public void moviePlayerWillStartLoading() { events.add("loading"); }
            public void moviePlayerReadyToPlay() { events.add("ready"); }
            public void moviePlayerLoadFailedWithError(ErrorCode errorCode) { events.add("failed " + errorCode); }
            public void moviePlaybackDidReachEnd() { events.add("end"); }
            public void moviePlayerDidStartPlayback() { events.add("start"); }
            public void moviePlayerDidPausePlayback() { events.add("pause"); }
            public void moviePlayerSeekDidStart() { events.add("seek"); }
            public void moviePlayerSeekDidFinish() { events.add("seeked"); }
        });
        player.setInputPath(clip());
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, player.getFragment()).commitNow();
        // what the GL thread does once the view's surface exists
        ((PlaybackFragment) player).onSurfaceCreated(null, null);
        waitFor("ready");
        player.setPlaybackEffect(PlaybackEffect.VZPulseInstantEffect);
        waitFor("end");
        player.seekTo(0L);
        waitFor("seeked");

        assertEquals("[loading, ready, start, pause, end, seek, seeked]", events.toString());
        screen.getSupportFragmentManager().beginTransaction().remove(player.getFragment()).commitNow();
    }
}
