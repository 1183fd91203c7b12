package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.UploadExtraKeys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.UploadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;

/**
 * A video shared into the app from another app: the share screen hands it to the title screen
 * once Google sign-in reports the connection (played here by the test, the sign-in service is not
 * rebuilt), and the upload ends through its error path at the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExploreShareActivityTest {

    @Test
    public void aSharedVideoReachesTheTitleScreenAndItsUploadEndsInTheErrorPath() throws Exception {
        // the upload tags come from the feed server, answered here by a local one
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/feed/gettags.php", exchange -> {
            byte[] body = "[{\"id\":1,\"name\":\"Funny\"}]".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("glitch.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            shareAndUpload();
        } finally {
            System.clearProperty("glitch.server");
            server.stop(0);
        }
    }

    private void shareAndUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getCacheDir(), "clip.mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[4096]);
        out.close();
        app.getSharedPreferences("explore_sharedprefs", 0).edit().putBoolean("youtube_login_state", true).commit();
        app.getSharedPreferences("activity.ExploreShareActivity", 0).edit().putString("key_user_id", "UC42").commit();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);

        Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video));
        share.putExtra(Intent.EXTRA_TITLE, "Made with effects");
        ExploreShareActivity shareScreen = Robolectric.buildActivity(ExploreShareActivity.class, share).setup().get();
        shareScreen.onConnected(null);

        Intent titleIntent = shadowOf(shareScreen).getNextStartedActivityForResult().intent;
        assertEquals(AAPopularUploadTitleActivity.class.getName(), titleIntent.getComponent().getClassName());
        assertEquals(Uri.fromFile(video), titleIntent.getData());
        AAPopularUploadTitleActivity titleScreen = Robolectric.buildActivity(AAPopularUploadTitleActivity.class, titleIntent).setup().get();
        assertEquals("Made with effects", ((EditText) titleScreen.findViewById(R.id.description_popular)).getText().toString());

        // an empty title is sent as the default one
        shadowOf(app).clearStartedServices();
        titleScreen.findViewById(R.id.uploadButton).performClick();
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        assertEquals("My Video", upload.getStringExtra(UploadExtraKeys.TITLE_KEY));
        assertEquals("", upload.getStringExtra("key_title"));

        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        for (int i = 0; i < 3000 && !titleScreen.isFinishing(); i++)
            Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(titleScreen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(titleScreen).getResultCode());
        assertEquals(app.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());

        shadowOf(shareScreen).receiveResult(titleIntent, Activity.RESULT_CANCELED, shadowOf(titleScreen).getResultIntent());
        assertTrue(shareScreen.isFinishing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.share_to_explore_failed), message.getText().toString());
    }
}
