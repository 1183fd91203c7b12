/*
 * Runs a FileDownloadTask against a local HTTP server that takes the content host's place, then
 * checks that the bytes land in the recommended-videos folder. The saved cloud path sends the task
 * to that server. The saved recommended JSON names the high- and low-resolution folders, and the
 * handler path copies whichever one this device class uses. Once the file is saved,
 * resolveVideoPath maps a remote URL with the same file name to the local copy and returns other
 * URLs unchanged.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.device.DeviceInfo;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A recommended video is downloaded (DZVideoDownloadFragment's task) from the content host and
 * video folder the server config set, and is then played from the device instead of the network.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTaskTest {

    @Test
    public void aRecommendedVideoIsSavedAndThenPlayedFromTheDevice() throws Exception {
        // 30000 bytes of a repeating pattern (i * 7 wraps modulo 256), so a truncated or shifted
        // download fails the byte comparison below.
        byte[] video = new byte[30000];
        for (int i = 0; i < video.length; i++)
            video[i] = (byte) (i * 7);
        // Port 0 lets the system pick a free port, which is read back when the cloud path is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // the folder for this device's class: high resolution where 1080p can be encoded
        server.createContext(DeviceInfo.isHighEndDevice() ? "/videos/high/clip7.mp4" : "/videos/low/clip7.mp4", exchange -> {
            exchange.sendResponseHeaders(200, video.length);
            OutputStream out = exchange.getResponseBody();
            out.write(video);
            out.close();
        });
        server.start();
        System.clearProperty("glitch.server");
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences prefs = AppPreferences.getInstance(context);
        prefs.setCloudPath("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // The version and both folder names come from this config; the task must fetch from the
        // folder the handler path above was registered under, or the server answers nothing
        // useful.
        prefs.saveRecommendedJson(new JSONObject("{\"version\":\"3\",\"video_path_highres\":\"videos/high\",\"video_path_lowres\":\"videos/low\"}"));

        final List<String> events = new ArrayList<>();
        try {
            new FileDownloadTask(new FileDownloadTask.FileDownloadListener() {
                @Override public void onVideoDownloadComplete() { events.add("done"); }
                @Override public void downloadError(String error) { events.add("error"); }
                @Override public void onProgressUpdate(int percent) { }
            }).execute("clip7.mp4");
            // Polls at most 500 times at 10 ms each, about 5 s, and idles the main looper each
            // round so callbacks posted there run; the loop stops at the first event.
            for (int i = 0; i < 500 && events.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Stops the server even when the task or the wait throws, so its port and thread don't
            // outlive the test.
            server.stop(0);
        }

        assertEquals(List.of("done"), events);
        File saved = new File(GlitchStarUtils.recommendedVideosDir, "clip7.mp4");
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
        // The URL's host differs from the server's, yet it resolves to the saved file because its
        // file name matches a downloaded one; a name with no local copy comes back as the URL
        // itself.
        assertEquals(saved.getPath(), GlitchStarUtils.resolveVideoPath(context, "https://cdn.example/videos/low/clip7.mp4"));
        assertEquals("https://cdn.example/videos/low/other.mp4", GlitchStarUtils.resolveVideoPath(context, "https://cdn.example/videos/low/other.mp4"));
    }
}
