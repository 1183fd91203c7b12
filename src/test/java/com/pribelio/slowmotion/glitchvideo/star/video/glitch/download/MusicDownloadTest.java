/*
 * Serves a 40000-byte body from an HTTP server on a free local port and points the glitch.server
 * system property at it. Tracks are run through TrackFactory and SelectionManager, and the
 * listener's start, failure and completion calls are logged in events. The queue reports after add
 * has returned, so each test waits in waitFor for the expected event. Only then does it read
 * events, the progress map and the file at TrackFactory.buildFilePath. The property and the server
 * are removed after each test.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.pribelio.slowmotion.glitchvideo.star.video.glitch.TestMediaStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ExportSettings;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A tapped Viztunes track (MusicGenreAdapter) gets its DownloadTask from TrackFactory and is queued
 * in SelectionManager, which starts it; the track comes from a local server that stands in for the track's storage host (glitch.server).
 */
@RunWith(RobolectricTestRunner.class)
public class MusicDownloadTest {

    /**
     * Body for the one path the server answers; setUp fills it with a repeating byte pattern, so a
     * reordered or truncated copy fails the array comparison.
     */
    private final byte[] mp3 = new byte[40000];
    private HttpServer server;
    private final List<String> events = new ArrayList<>();
    /**
     * Progress per track id, handed to the queue in setUp; a finished download leaves 100.
     */
    private final HashMap<Integer, Integer> progress = new HashMap<>();
    private SelectionManager queue;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < mp3.length; i++)
            mp3[i] = (byte) i;
        // Port 0 lets the system pick a free port, which is read back below for the property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only this path has a handler; any other path, such as pop/gone.mp3, gets the server's
        // default 404.
        server.createContext("/pop/track42.mp3", exchange -> {
            // The declared length equals the body length, so the response goes out with a fixed
            // Content-Length.
            exchange.sendResponseHeaders(200, mp3.length);
            OutputStream out = exchange.getResponseBody();
            out.write(mp3);
            out.close();
        });
        server.start();
        System.setProperty("glitch.server", "http://127.0.0.1:" + server.getAddress().getPort());
        queue = new SelectionManager(new SelectionManager.ItemListener() {
            @Override public void onDownloadStarted(int id) { events.add("started " + id); }
            @Override public void onDownloadFailed(int code, int id) { events.add("failed " + id + " " + code); }
            @Override public void onDownloadProgress(int id) { }
            @Override public void onDownloadComplete(int id) { events.add("done " + id); }
        });
        // The map is set before any add, so the first download reports into it.
        queue.setProgressMap(progress);
    }

    @After
    public void tearDown() {
        // Removes the property so no later test uses this stopped server's port.
        System.clearProperty("glitch.server");
        server.stop(0);
    }

    /**
     * The object key matches the server path of the track that exists.
     */
    private static ExportSettings track(String objectKey, int id) {
        ExportSettings track = new ExportSettings();
        track.setTrackId(id);
        track.setCategory("pop");
        track.setBucket("viztunes");
        track.setObjectKey(objectKey);
        return track;
    }

    private void waitFor(String event) throws InterruptedException {
        // Blocks the test until the listener has logged event.
        TestMediaStore.waitFor(() -> events.contains(event));
    }

    @Test
    public void aQueuedTrackIsDownloadedToItsFileAndLeavesTheQueue() throws Exception {
        ExportSettings track = track("pop/track42.mp3", 42);
        TrackFactory tracks = new TrackFactory();
        // No file exists for the track before it is queued.
        assertFalse(tracks.isDownloaded(track));
        queue.add(tracks.createTrack(track), 42);
        // The track is in the queue while its download runs and leaves it on completion.
        assertTrue(queue.contains(42));

        waitFor("done 42");
        assertEquals("started 42", events.get(0));
        assertEquals("done 42", events.get(events.size() - 1));
        // The saved file holds exactly the bytes that were served.
        assertArrayEquals(mp3, Files.readAllBytes(new File(TrackFactory.buildFilePath(track)).toPath()));
        assertEquals(100, (int) progress.get(42));
        assertFalse(queue.contains(42));
        assertTrue(tracks.isDownloaded(track));
    }

    @Test
    public void aMissingTrackIsReportedAsFailedAndLeavesNoFile() throws Exception {
        ExportSettings track = track("pop/gone.mp3", 7);
        queue.add(new TrackFactory().createTrack(track), 7);

        // The failure for the missing path is expected with code -2.
        waitFor("failed 7 -2");
        // No started event comes before the failure: the log holds this one entry only.
        assertEquals(List.of("failed 7 -2"), events);
        // The failed download leaves no partial file behind.
        assertFalse(new File(TrackFactory.buildFilePath(track)).exists());
        assertFalse(queue.contains(7));
        assertFalse(new TrackFactory().isDownloaded(track));
    }
}
