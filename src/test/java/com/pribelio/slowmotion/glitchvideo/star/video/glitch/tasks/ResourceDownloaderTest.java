/*
 * Checks that a zip fetched from a local HTTP server is downloaded and unpacked, both through the
 * ResourceDownloader singleton and through ZipDownloadTask on its own. setUp builds two archives
 * in memory: 21 frames served under /themes and 5 frames under /partial. It then starts the server
 * and empties the "Basic" folder under the static slideshow resources directory. download starts
 * the fetch, registers a listener that records each callback as a string, and waits for the first
 * one. Each test then compares the recorded events, the folder contents and the AppEngine flag
 * stored under the URL.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.pribelio.slowmotion.glitchvideo.star.video.glitch.TestMediaStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.ZipDownloadTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.common.AppEngine;
import com.sun.net.httpserver.HttpServer;

import android.os.AsyncTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A slideshow theme is fetched as a zip (AAMakeMovieActivity starts it through ResourceDownloader)
 * from a local server and unpacked into the slideshow resources folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceDownloaderTest {

    private HttpServer server;
    /**
     * Every listener callback appends here. The tests compare it with a one-element list, so each
     * download must report exactly once.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Replaced on every download or direct task, so only the newest listener is referenced here.
     */
    private ZipDownloadTask.ZipDownloadListener listener;

    /**
     * Builds entries "Basic/frame1.png" up to "Basic/frameN.png", each 4 bytes long with i as its
     * first byte. Because of the "Basic/" prefix, unpacking into the resources directory yields
     * Basic/frameN.png.
     */
    private static byte[] zip(int files) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        for (int i = 1; i <= files; i++) {
            out.putNextEntry(new ZipEntry("Basic/frame" + i + ".png"));
            out.write(new byte[]{(byte) i, 1, 2, 3});
            out.closeEntry();
        }
        out.close();
        return bytes.toByteArray();
    }

    /**
     * Every request to the path gets the same bytes with a zip content type and an exact content
     * length.
     */
    private void serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/zip");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
    }

    @Before
    public void setUp() throws Exception {
        // Removes any "glitch.server" value that another test left set.
        System.clearProperty("glitch.server");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/themes/Basic.zip", zip(21));
        // The 5-frame archive is the one the failure test expects to be rejected, against 21 in
        // the full theme.
        serve("/partial/Basic.zip", zip(5));
        server.start();
        // The resources folder is static, so a theme unpacked by an earlier test is still there.
        File theme = new File(GlitchStarUtils.slideshowResourcesDir, "Basic");
        // listFiles returns null when the folder does not exist yet, as on the first run, hence
        // the check.
        File[] left = theme.listFiles();
        if (left != null) {
            for (File file : left) {
                // The files go first, because File.delete does not remove a folder that still has
                // entries.
                file.delete();
            }
        }
        theme.delete();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void download(String url) throws InterruptedException {
        ResourceDownloader downloader = ResourceDownloader.getInstance();
        // Arguments are an empty string, the archive URL and the target folder name "Basic".
        downloader.startDownload("", url, "Basic");
        // the task holds its listener weakly, so the test keeps it, as the screen that listens does
        listener = new ZipDownloadTask.ZipDownloadListener() {
            @Override public void onProgressUpdate(int percent) { }
            @Override public void onDownloadComplete(String path) { events.add("done " + path); }
            @Override public void onDownloadError() { events.add("error"); }
            @Override public void onDownloadCancelled() { events.add("cancelled"); }
        };
        downloader.setDownloadListener(listener);
        // Polls until the first callback arrives; the assertions then check that no second one
        // came.
        TestMediaStore.waitFor(() -> !events.isEmpty());
    }

    @Test
    public void aThemeZipIsUnpackedIntoItsFolder() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/themes/Basic.zip";
        download(url);

        File theme = new File(GlitchStarUtils.slideshowResourcesDir, "Basic");
        // The completion reports the unpacked folder's path, not the archive's.
        assertEquals(List.of("done " + theme.getPath()), events);
        assertEquals(21, theme.list().length);
        assertTrue(new File(theme, "frame21.png").isFile());
        // The downloaded archive is not left beside the unpacked folder.
        assertFalse(new File(GlitchStarUtils.slideshowResourcesDir, "Basic.zip").exists());
        // A successful download stores a true flag in AppEngine under the URL.
        assertTrue(AppEngine.getBoolean(url));
    }

    @Test
    public void aThemeAlreadyUnpackedIsReportedDoneAndKept() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/themes/Basic.zip";
        download(url);
        // Events are cleared so the assertions below see only the second run's callbacks.
        events.clear();
        download(url);

        File theme = new File(GlitchStarUtils.slideshowResourcesDir, "Basic");
        assertEquals(List.of("done " + theme.getPath()), events);
        // Still 21 files after the second download, so the existing folder is neither emptied nor
        // doubled.
        assertEquals(21, theme.list().length);
    }

    @Test
    public void aThemeWithMissingFilesFailsAndLeavesNothing() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/partial/Basic.zip";
        download(url);

        assertEquals(List.of("error"), events);
        // After a failed check the target folder is removed, and the URL flag stays false.
        assertFalse(new File(GlitchStarUtils.slideshowResourcesDir, "Basic").exists());
        assertFalse(AppEngine.getBoolean(url));
    }

    @Test
    public void aZipFetchedWithoutAFolderNameIsReportedAtItsUnpackedFolder() throws Exception {
        File theme = new File(GlitchStarUtils.slideshowResourcesDir, "Basic");
        // The folder is created with one file before the task runs, so it already exists when the
        // task starts.
        theme.mkdirs();
        new File(theme, "frame1.png").createNewFile();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/themes/Basic.zip";
        listener = new ZipDownloadTask.ZipDownloadListener() {
            @Override public void onProgressUpdate(int percent) { }
            @Override public void onDownloadComplete(String path) { events.add("done " + path); }
            @Override public void onDownloadError() { events.add("error"); }
            @Override public void onDownloadCancelled() { events.add("cancelled"); }
        };
        // Runs on the shared thread-pool executor with an empty first argument and the URL,
        // without ResourceDownloader in between.
        new ZipDownloadTask(listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", url);
        TestMediaStore.waitFor(() -> !events.isEmpty());

        assertEquals(List.of("done " + theme.getPath()), events);
    }
}
