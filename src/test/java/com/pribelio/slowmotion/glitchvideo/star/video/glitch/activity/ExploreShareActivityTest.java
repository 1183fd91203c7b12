/*
 * Covers a video shared into the app. A user whose preferences hold a login state and a channel id
 * goes straight to the title screen; its upload is started as UploadService, ends in the error
 * path, finishes the title screen as cancelled, and the share screen then shows its failure
 * dialog. A new user picks an account from the platform chooser, is asked for the accounts
 * permission, and the channel lookup ends at the login-failed dialog. A third test checks that
 * upload progress shows the same truncated whole percent in text and bar.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.TestMediaStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.UploadExtraKeys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.UploadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;

/**
 * A video shared into the app from another app: a signed-in user with a known channel goes on to
 * the title screen, whose upload ends through its error path at the sign-in stand-in; a new user
 * chooses an account, and the channel lookup ends at the stand-in in the login-failed dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ExploreShareActivityTest {

    @Test
    public void aSharedVideoReachesTheTitleScreenAndItsUploadEndsInTheErrorPath() throws Exception {
        // the upload tags come from the feed server, answered here by a local one
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves one tag as a JSON array on the path the title screen's tag fetch uses, so that
        // request gets an answer.
        server.createContext("/feed/gettags.php", exchange -> {
            byte[] body = "[{\"id\":1,\"name\":\"Funny\"}]".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Points the app at the local server; finally clears the property and stops the server
        // even when the test fails.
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
        // A 4096-byte file is written so the shared path names a real file with some content.
        File video = new File(app.getCacheDir(), "clip.mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[4096]);
        out.close();
        // A saved login state plus a channel id lead the share screen to treat the user as signed
        // in with a known channel.
        app.getSharedPreferences("explore_sharedprefs", 0).edit().putBoolean("youtube_login_state", true).commit();
        app.getSharedPreferences("activity.ExploreShareActivity", 0).edit().putString("key_user_id", "UC42").commit();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);

        Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video));
        share.putExtra(Intent.EXTRA_TITLE, "Made with effects");
        ExploreShareActivity shareScreen = Robolectric.buildActivity(ExploreShareActivity.class, share).setup().get();

        // The share screen starts the title screen for a result, carrying the video's URI as the
        // intent's data.
        Intent titleIntent = shadowOf(shareScreen).getNextStartedActivityForResult().intent;
        assertEquals(AAPopularUploadTitleActivity.class.getName(), titleIntent.getComponent().getClassName());
        assertEquals(Uri.fromFile(video), titleIntent.getData());
        AAPopularUploadTitleActivity titleScreen = Robolectric.buildActivity(AAPopularUploadTitleActivity.class, titleIntent).setup().get();
        // The shared EXTRA_TITLE fills the description field, not the title.
        assertEquals("Made with effects", ((EditText) titleScreen.findViewById(R.id.description_popular)).getText().toString());

        // an empty title is sent as the default one
        shadowOf(app).clearStartedServices();
        // Started services were cleared just before, so the next started service is the one this
        // click begins.
        titleScreen.findViewById(R.id.uploadButton).performClick();
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        // TITLE_KEY carries the default title, while key_title keeps what was typed, empty here.
        assertEquals("My Video", upload.getStringExtra(UploadExtraKeys.TITLE_KEY));
        assertEquals("", upload.getStringExtra("key_title"));

        // Builds the service and delivers the upload intent with start id 1; the loop below waits
        // in real time for its outcome.
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        // Polls for up to 30 s (3000 × 10 ms) for the failed upload to finish the title screen,
        // then idles the looper for callbacks still queued.
        for (int i = 0; i < 3000 && !titleScreen.isFinishing(); i++)
            Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(titleScreen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(titleScreen).getResultCode());
        assertEquals(app.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());

        // Returns the title screen's cancelled result to the share screen, as the platform would
        // on its return.
        shadowOf(shareScreen).receiveResult(titleIntent, Activity.RESULT_CANCELED, shadowOf(titleScreen).getResultIntent());
        assertTrue(shareScreen.isFinishing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.share_to_explore_failed), message.getText().toString());
    }

    @Test
    public void theUploadProgressShowsTheSameWholePercentInTextAndBar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent titleIntent = new Intent(app, AAPopularUploadTitleActivity.class)
                .setData(Uri.fromFile(new File(app.getCacheDir(), "clip.mp4")));
        AAPopularUploadTitleActivity titleScreen = Robolectric.buildActivity(AAPopularUploadTitleActivity.class, titleIntent).setup().get();

        // the uploader reports hundredths of a percent: 2599 is 25.99 %
        titleScreen.onProgress(2599);
        shadowOf(Looper.getMainLooper()).idle();

        // Text and bar both take the truncated whole percent: 2599 hundredths give 25, not 26.
        assertEquals("25 %", ((TextView) titleScreen.findViewById(R.id.percentage)).getText().toString());
        assertEquals(25, ((ProgressBar) titleScreen.findViewById(R.id.progress_bar)).getProgress());
    }

    @Test
    public void aNewUserChoosesAGoogleAccountAndTheChannelLookupEndsInTheLoginFailedDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(app.getCacheDir(), "clip.mp4")));
        ExploreShareActivity shareScreen = Robolectric.buildActivity(ExploreShareActivity.class, share).setup().get();

        // the platform's account chooser, for Google accounts; the user picks one
        ShadowActivity.IntentForResult chooser = shadowOf(shareScreen).getNextStartedActivityForResult();
        // The chooser is limited to the single account type in allowableAccountTypes.
        assertArrayEquals(new String[]{"com.google"}, chooser.intent.getStringArrayExtra("allowableAccountTypes"));
        // The chosen account name must be saved under AccountKey in the default preferences.
        shadowOf(shareScreen).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "maker@example.com"));
        assertEquals("maker@example.com", PreferenceManager.getDefaultSharedPreferences(app).getString("AccountKey", null));

        // the screen asks for the accounts permission the upload needs, and goes on once granted
        assertArrayEquals(new String[]{Manifest.permission.GET_ACCOUNTS}, shadowOf(shareScreen).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // The permission callback is called by hand with request code 15 and a granted result; the
        // grant on the application lets later permission checks pass.
        shareScreen.onRequestPermissionsResult(15, new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_GRANTED});

        // The channel lookup runs in the background and ends in a dialog, so the test polls until
        // one appears.
        TestMediaStore.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.alert_alert_login_failed),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the login-failed dialog must finish the share screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shareScreen.isFinishing());
    }
}
