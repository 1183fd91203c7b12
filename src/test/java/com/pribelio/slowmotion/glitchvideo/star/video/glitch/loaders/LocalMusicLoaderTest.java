/*
 * Fills a FakeMediaStore with five audio rows, runs LocalMusicLoader over it and collects each
 * ExportSettings track the listener receives. Only two rows come back: the row not flagged as
 * music, the row with zero duration and the .ogg file are left out. The kept rows arrive ordered
 * by title. Loading finishes asynchronously, so the test sleeps 10 ms and idles the main looper up
 * to 500 times (about five seconds) until onLoadingComplete reports true.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.FakeMediaStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ExportSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The device-music tab lists the MediaStore's music rows as tracks (DZMusicListFragment's loader). */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicLoaderTest {

    /**
     * Inserts one audio row; an isMusic of 0 flags the row as not music.
     */
    private static void song(ContentResolver resolver, String path, String title, String artist, int duration, int isMusic) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, path);
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.ARTIST, artist);
        row.put(MediaStore.Audio.Media.DURATION, duration);
        row.put(MediaStore.Audio.Media.IS_MUSIC, isMusic);
        resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
    }

    @Test
    public void musicRowsBecomeTracksInTitleOrder() throws Exception {
        FakeMediaStore.install();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        song(resolver, "/sdcard/Music/b.mp3", "beat", "Ana", 185000, 1);
        song(resolver, "/sdcard/Music/a.m4a", "Anthem", "Bo", 61000, 1);
        song(resolver, "/sdcard/Music/ring.mp3", "Alarm", "", 3000, 0);    // not music
        song(resolver, "/sdcard/Music/empty.mp3", "Blank", "", 0, 1);      // no duration
        song(resolver, "/sdcard/Music/song.ogg", "Cello", "Cy", 90000, 1); // format not played

        final List<ExportSettings> tracks = new ArrayList<>();
        final boolean[] done = new boolean[1];
        new LocalMusicLoader().loadMusic(RuntimeEnvironment.getApplication(), new LocalMusicLoader.LocalLoadListener() {
            @Override public void onMusicAdded(ExportSettings track) { tracks.add(track); }
            @Override public void onLoadingComplete(boolean complete) { done[0] = complete; }
        });
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            // Each round runs the callbacks posted to the main thread, so the listener calls can
            // arrive.
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(done[0]);
        assertEquals(2, tracks.size());
        // Anthem was inserted after beat but comes first, so the order is by title, not by
        // insertion.
        assertEquals("Anthem", tracks.get(0).getTitle());
        assertEquals("/sdcard/Music/a.m4a", tracks.get(0).getPath());
        assertEquals("beat", tracks.get(1).getTitle());
        // The artist comes back as the track's description, and the duration stays 185000 ms, as
        // stored.
        assertEquals("Ana", tracks.get(1).getDescription());
        assertEquals(185000, tracks.get(1).getDuration());
    }
}
