/*
 * Drives the data-privacy screen under Robolectric by building the activity, clicking a row,
 * confirming the AlertDialog that opens, and idling the main looper so the queued work runs. Each
 * test then checks what reached the server's queue, which rows are enabled, or the analytics
 * opt-out flag. The server from TestStore.postServer puts each posted body into a
 * LinkedBlockingQueue, so a timed poll waits for a request and a null result means nothing was
 * sent. Both server tests clear the glitch.server property and stop the server in finally, so
 * neither outlives the test when an assertion fails.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.TestStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.analytics.AnalyticsTracker;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The data-privacy screen's two GDPR requests, posted to a local server standing in for the GDPR
 * host (glitch.server), and the once-in-30-days limit on each.
 */
@RunWith(RobolectricTestRunner.class)
public class AADataPrivacyActivityTest {

    @Test
    public void theBackupAndDeletionRequestsArePostedToTheGdprServer() throws Exception {
        // Receives each request body in arrival order; poll blocks until a body arrives or the
        // timeout ends.
        final LinkedBlockingQueue<String> posted = new LinkedBlockingQueue<>();
        HttpServer server = TestStore.postServer("/gdpr/query/", posted);
        try {
            // commit writes the channel id synchronously, so it is stored before the activity is
            // built and the posted bodies can carry it as youtubeid.
            RuntimeEnvironment.getApplication().getSharedPreferences("explore_sharedprefs", 0).edit()
                    .putString("youtube_channel_id", "UC42").commit();
            AADataPrivacyActivity screen = Robolectric.buildActivity(AADataPrivacyActivity.class).setup().get();

            screen.findViewById(R.id.action_request_backup).performClick();
            // getLatestDialog returns the dialog the row click just showed, and the cast holds
            // because that dialog is a support AlertDialog.
            AlertDialog backup = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) backup.findViewById(R.id.editText)).setText("me@mail.example");
            backup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs the work the positive button queued, so the request can
            // go out before the queue is polled.
            shadowOf(Looper.getMainLooper()).idle();
            // Waits up to ten seconds for the backup body; a null here means the request was never
            // posted.
            String request = posted.poll(10, TimeUnit.SECONDS);
            assertNotNull(request);
            assertEquals("me@mail.example", new JSONObject(request).getString("contact_email"));
            assertEquals("UC42", new JSONObject(request).getString("youtubeid"));
            // A sent backup request disables its row at once on the same screen, not only when the
            // screen is reopened.
            assertFalse(screen.findViewById(R.id.action_request_backup).isEnabled());

            screen.findViewById(R.id.delete_account).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // This is the second body in the queue, so it belongs to the deletion; the backup body
            // was already taken above.
            JSONObject deletion = new JSONObject(posted.poll(10, TimeUnit.SECONDS));
            assertEquals("", deletion.getString("userid"));
            assertEquals("UC42", deletion.getString("youtubeid"));
            // Only the backup dialog asks for an email, so the deletion body must not carry that
            // field.
            assertFalse(deletion.has("contact_email"));
        } finally {
            System.clearProperty("glitch.server");
            server.stop(0);
        }
    }

    @Test
    public void aSecondRequestInsideThirtyDaysIsRefused() throws Exception {
        final LinkedBlockingQueue<String> posted = new LinkedBlockingQueue<>();
        HttpServer server = TestStore.postServer("/gdpr/query/", posted);
        try {
            AADataPrivacyActivity screen = Robolectric.buildActivity(AADataPrivacyActivity.class).setup().get();
            screen.findViewById(R.id.action_request_backup).performClick();
            AlertDialog backup = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) backup.findViewById(R.id.editText)).setText("me@mail.example");
            backup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            screen.findViewById(R.id.delete_account).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Both polls drain the two requests, so the one-second poll further down sees only
            // what the reopened screen sends.
            assertNotNull(posted.poll(10, TimeUnit.SECONDS));
            assertNotNull(posted.poll(10, TimeUnit.SECONDS));

            // back on the screen some days later: the backup row is off, a deletion only tells why
            AADataPrivacyActivity later = Robolectric.buildActivity(AADataPrivacyActivity.class).setup().get();
            assertFalse(later.findViewById(R.id.action_request_backup).isEnabled());
            // Remembers the latest dialog so the check below can tell whether the deletion click
            // opened a new one.
            Dialog shown = ShadowDialog.getLatestDialog();
            later.findViewById(R.id.delete_account).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The same dialog object means the refused deletion opened no confirmation and only
            // showed the toast.
            assertSame(shown, ShadowDialog.getLatestDialog());
            assertEquals(later.getString(R.string.already_deleted), ShadowToast.getTextOfLatestToast());
            // A one-second wait is enough to show that the refused click posted nothing.
            assertNull(posted.poll(1, TimeUnit.SECONDS));

            // 31 days after the requests both are open again
            long monthAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31);
            // Back-dating both stored request times stands in for waiting out the limit, because
            // the times are measured against the current clock.
            GlitchStarUtils.getPreferences(later).edit().putLong("request_data_download_time", monthAgo)
                    .putLong("delete_account_request_time", monthAgo).commit();
            // A new screen is built so the back-dated times are seen from a fresh setup.
            AADataPrivacyActivity month = Robolectric.buildActivity(AADataPrivacyActivity.class).setup().get();
            assertTrue(month.findViewById(R.id.action_request_backup).isEnabled());
            month.findViewById(R.id.delete_account).performClick();
            // A dialog other than the remembered one shows that the deletion click opened its
            // confirmation again.
            assertNotSame(shown, ShadowDialog.getLatestDialog());
        } finally {
            System.clearProperty("glitch.server");
            server.stop(0);
        }
    }

    @Test
    public void turningUsageDataOffOptsOutOfAnalyticsAndOnOptsBackIn() throws Exception {
        // the tracker is made for this test's application
        TestStore.clear(AnalyticsTracker.class);
        // MixpanelAPI.getInstance keeps one instance per token and context, and the test relies on
        // this handle being the one the tracker uses, so it sees the opt-out the switch sets.
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(RuntimeEnvironment.getApplication(), "YOUR_MIXPANEL_TOKEN_1");
        AADataPrivacyActivity screen = Robolectric.buildActivity(AADataPrivacyActivity.class).setup().get();

        screen.findViewById(R.id.user_experience_switch).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mixpanel.hasOptedOutTracking());

        screen.findViewById(R.id.user_experience_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mixpanel.hasOptedOutTracking());
    }
}
