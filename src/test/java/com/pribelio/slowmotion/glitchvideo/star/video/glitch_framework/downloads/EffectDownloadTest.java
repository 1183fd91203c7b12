/*
 * Serves sticker effect zips from a local HttpServer and runs AssetDownloaderFactory's download
 * jobs through a TaskQueue whose listener records started, done and failed events as strings.
 * setUp builds the Flames zip in memory and answers Confetti with a 404. It then initialises
 * AppEngine and points the factory at the server. Each test enqueues a job under the sticker's
 * code, polls for its event, then checks the files and the download state.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.pribelio.slowmotion.glitchvideo.star.video.glitch.TestMediaStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.TaskQueue;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.common.AppEngine;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.mapping.EnumCodeMapper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.StickerType;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A sticker's effect zip is fetched from a local server standing in for the asset host, through
 * the download factory and the screens' TaskQueue.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectDownloadTest {
    private HttpServer server;
    private final List<String> events = new ArrayList<>();
    private final AssetDownloaderFactory factory = new AssetDownloaderFactory();
    private TaskQueue queue;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // One folder entry, then one file per frame whose contents are its own name, so each
        // unpacked file can be matched to its entry; a stray .DS_Store at the root checks that
        // dot-files are dropped.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("Flames/"));
            for (String name : FrameSequence.FLAMES.getFrameNames()) {
                out.putNextEntry(new ZipEntry("Flames/" + name));
                out.write(name.getBytes("UTF-8"));
            }
            out.putNextEntry(new ZipEntry(".DS_Store"));
            out.write(1);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/assets/Flames_anim_1.zip", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/zip");
            // The content length is the full zip size, sent with a zip content type.
            exchange.sendResponseHeaders(200, zip.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(zip.toByteArray());
            }
        });
        server.createContext("/assets/Confetti_anim_1.zip", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            // A 404 with length -1 sends no body, and with an HTML type, so the job gets an answer
            // that is not a zip.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        // AppEngine's files folder is where the test looks for the Themes folder, so it is
        // initialised with the test application.
        new AppEngine().init(RuntimeEnvironment.getApplication());
        // The base ends in a slash so that base plus Flames_anim_1.zip or Confetti_anim_1.zip
        // reaches the handler paths above.
        factory.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/assets/");
        queue = new TaskQueue(new TaskQueue.TaskQueueListener() {
            @Override public void onStarted(int id) { events.add("started " + id); }
            @Override public void onUpdated(int id) { }
            @Override public void onCompleted(int id) { events.add("done " + id); }
            @Override public void onFailed(int code, int id) { events.add("failed " + id + " " + code); }
        });
        queue.setProgress(new HashMap<>());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void waitFor(String event) throws InterruptedException {
        TestMediaStore.waitFor(() -> events.contains(event));
    }

    /**
     * The frames are unpacked flat into the themes folder, where the effect finds every one by its
     * pattern; the zip and dot-files are removed and the sticker counts as downloaded.
     */
    @Test
    public void effectFramesAreUnpackedWhereTheirPatternFindsThem() throws Exception {
        // the filter screens queue a download under the effect's code, as FilterAdapter does
        int id = new EnumCodeMapper().stickerToCode(StickerType.VZFlameAnimation);
        // Before the job runs the sticker is not on disk.
        assertFalse(factory.isStickerDownloaded(StickerType.VZFlameAnimation));
        // The job is queued under the sticker's code, the id the listener reports back in its
        // events.
        queue.enqueue(factory.createRecorderForSticker(StickerType.VZFlameAnimation), id);
        waitFor("done " + id);

        // "done" is the last event, so no failure follows the completion.
        assertEquals("done " + id, events.get(events.size() - 1));
        File themes = new File(AppEngine.getFilesDir(), "Themes");
        // Guards the loop below: FLAMES must list 20 frames, or the loop could pass with too few
        // checks.
        assertEquals(20, FrameSequence.FLAMES.getFrameNames().size());
        for (String name : FrameSequence.FLAMES.getFrameNames()) {
            // Each frame sits directly in Themes, not under Flames/, and holds its own name.
            assertArrayEquals(name, name.getBytes("UTF-8"), Files.readAllBytes(new File(themes, name).toPath()));
        }
        assertFalse(new File(themes, ".DS_Store").exists());
        assertFalse(new File(themes, "Flames_anim_1.zip").exists());
        assertTrue(factory.isStickerDownloaded(StickerType.VZFlameAnimation));
    }

    /**
     * An answer that is not a zip fails the job with the download error and leaves it undone.
     */
    @Test
    public void aRefusedDownloadFailsTheJob() throws Exception {
        int id = new EnumCodeMapper().stickerToCode(StickerType.VZConfettiAnimation);
        queue.enqueue(factory.createRecorderForSticker(StickerType.VZConfettiAnimation), id);
        // If this wait ends without the failure, the assert below fails and shows every recorded
        // event as its message.
        waitFor("failed " + id + " -2");

        assertTrue(events.toString(), events.contains("failed " + id + " -2"));
        // A failed job is taken off the queue rather than left queued.
        assertFalse(queue.isQueued(id));
        assertFalse(factory.isStickerDownloaded(StickerType.VZConfettiAnimation));
    }
}
