package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.HttpUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The data-privacy screen's two GDPR requests, posted to a local server standing in for the GDPR
 * host (glitch.server).
 */
@RunWith(RobolectricTestRunner.class)
public class AADataPrivacyActivityTest {

    @Test
    public void theBackupAndDeletionRequestsArePostedToTheGdprServer() throws Exception {
        final LinkedBlockingQueue<String> posted = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gdpr/query/", exchange -> {
            posted.add(HttpUtils.readText(exchange.getRequestBody()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("glitch.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("explore_sharedprefs", 0).edit()
                    .putString("youtube_channel_id", "UC42").commit();
            AADataPrivacyActivity screen = Robolectric.buildActivity(AADataPrivacyActivity.class).setup().get();

            screen.findViewById(R.id.action_request_backup).performClick();
            AlertDialog backup = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) backup.findViewById(R.id.editText)).setText("me@mail.example");
            backup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            String request = posted.poll(10, TimeUnit.SECONDS);
            assertNotNull(request);
            assertEquals("me@mail.example", new JSONObject(request).getString("contact_email"));
            assertEquals("UC42", new JSONObject(request).getString("youtubeid"));
            assertFalse(screen.findViewById(R.id.action_request_backup).isEnabled());

            screen.findViewById(R.id.delete_account).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject deletion = new JSONObject(posted.poll(10, TimeUnit.SECONDS));
            assertEquals("", deletion.getString("userid"));
            assertEquals("UC42", deletion.getString("youtubeid"));
            assertFalse(deletion.has("contact_email"));
        } finally {
            System.clearProperty("glitch.server");
            server.stop(0);
        }
    }
}
