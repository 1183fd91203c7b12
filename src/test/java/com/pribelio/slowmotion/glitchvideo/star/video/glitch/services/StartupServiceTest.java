package com.pribelio.slowmotion.glitchvideo.star.video.glitch.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.receiver.GcmReceiver;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AppPreferences;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * The server update a store_update push starts, against a local server standing in for the app's
 * API host (glitch.server).
 */
@RunWith(RobolectricTestRunner.class)
public class StartupServiceTest {

    @Test
    public void aStoreUpdateFetchesTheConfigAndFreebiesIntoPreferences() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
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
            Intent update = shadowOf(app).getNextStartedService();
            Robolectric.buildService(StartupService.class, update).create().get().onHandleIntent(update);

            AppPreferences preferences = AppPreferences.getInstance(app);
            assertEquals("https://cdn.app.example/", preferences.getCloudfront());
            assertEquals("[{\"mProductId\":\"free_pack\"}]", preferences.getFreebiesProduct().trim());
        } finally {
            System.clearProperty("glitch.server");
            server.stop(0);
        }
    }
}
