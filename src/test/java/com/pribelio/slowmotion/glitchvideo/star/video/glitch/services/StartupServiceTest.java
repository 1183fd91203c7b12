/*
 * Runs StartupService's onHandleIntent directly against an in-process HTTP server reached through
 * the glitch.server property, then checks what lands in AppPreferences or on disk. The first test
 * goes from a store_update push, through GcmReceiver, to the service intent that the receiver
 * starts. The second fills the cloud path, the recommended JSON and the video list in preferences,
 * then asks the service for thumbnails. Each test clears the property and stops the server in
 * finally, so a failure does not redirect later tests.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.TestMediaStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.receiver.GcmReceiver;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AppPreferences;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * The server update a store_update push starts and the recommended videos' thumbnail download,
 * against a local server standing in for the app's API and content hosts (glitch.server).
 */
@RunWith(RobolectricTestRunner.class)
public class StartupServiceTest {

    @Test
    public void aStoreUpdateFetchesTheConfigAndFreebiesIntoPreferences() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // Requests with no query get the config object, and a query starting with
            // query=inapps_reward gets the freebies array. Anything else gets a 404 with no body,
            // sent as length -1.
            String body = query == null
                    ? "{\"api_version\":\"3\",\"feedback_service\":\"feedback@app.example\",\"cloud_path\":\"https://cdn.app.example/\"}"
                    : query.startsWith("query=inapps_reward") ? "[{\"mProductId\":\"free_pack\"}]" : null;
            byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        System.setProperty("glitch.server", "http://127.0.0.1:" + server.getAddress().getPort());
        Application app = RuntimeEnvironment.getApplication();
        try {
            Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
            push.putExtra("notification_type", "store_update");
            new GcmReceiver().onReceive(app, push);
            // GcmReceiver only starts a service, and getNextStartedService hands back the started
            // intents one at a time, in order.
            Intent update = shadowOf(app).getNextStartedService();
            // the first application of a run also starts the ad SDK's identifier service
            while (update.getComponent() == null) {
                update = shadowOf(app).getNextStartedService();
            }
            // onHandleIntent is called on the test thread, so the fetches finish before the
            // assertions; the service is created but never started.
            Robolectric.buildService(StartupService.class, update).create().get().onHandleIntent(update);

            AppPreferences preferences = AppPreferences.getInstance(app);
            // The cloud_path from the config reply is what getCloudfront returns.
            assertEquals("https://cdn.app.example/", preferences.getCloudfront());
            // trim ignores any whitespace around the stored freebies body.
            assertEquals("[{\"mProductId\":\"free_pack\"}]", preferences.getFreebiesProduct().trim());
        } finally {
            System.clearProperty("glitch.server");
            server.stop(0);
        }
    }

    @Test
    public void theThumbnailDownloadSavesTheRecommendedVideosThumbnails() throws Exception {
        // Seven fixed bytes, which the saved file must match exactly in length and content.
        final byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/thumbs/clip1.jpg", exchange -> {
            exchange.sendResponseHeaders(200, jpeg.length);
            exchange.getResponseBody().write(jpeg);
            exchange.close();
        });
        server.start();
        System.setProperty("glitch.server", "http://127.0.0.1:" + server.getAddress().getPort());
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences preferences = AppPreferences.getInstance(app);
        // The server answers only /thumbs/clip1.jpg, so the download has to join thumbnail_path
        // and thumbnail_url, and it reaches the local server through glitch.server.
        preferences.setCloudPath("https://cdn.app.example/");
        preferences.saveRecommendedJson(new JSONObject("{\"thumbnail_path\":\"thumbs/\"}"));
        preferences.setRecommendedVideoData("[{\"id\":\"1\",\"thumbnail_url\":\"clip1.jpg\"}]");
        File thumb = new File(GlitchStarUtils.sdThumbsDir, "clip1.jpg");
        // Deleting a file left by an earlier run makes the length check below prove that a new
        // download happened.
        thumb.delete();
        try {
            Intent download = new Intent(app, StartupService.class).putExtra("key_thumbnail_download", true);
            Robolectric.buildService(StartupService.class, download).create().get().onHandleIntent(download);
            // The file is written after onHandleIntent returns, so the test waits until it holds
            // all seven bytes.
            TestMediaStore.waitFor(() -> thumb.length() == jpeg.length);
        } finally {
            System.clearProperty("glitch.server");
            server.stop(0);
        }
        // The comparison runs after the server has stopped, since the file was already complete
        // when the wait ended.
        assertArrayEquals(jpeg, Files.readAllBytes(thumb.toPath()));
    }
}
