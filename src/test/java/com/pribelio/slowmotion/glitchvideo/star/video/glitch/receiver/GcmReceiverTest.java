/*
 * Feeds push intents straight to GcmReceiver.onReceive, choosing the kind through
 * notification_type, then checks the started service, the posted notifications and the screen a
 * tap opens. The store, receipt and music kinds only start StartupService with flags.
 * inapp_message, open_app_screen and open_video_in_explore pushes post notifications, and tapping
 * one runs NotificationActivity, which forwards to the store, my videos or explore screens. A push
 * with a background_image first downloads the picture from a local HTTP server and then posts it.
 * setUp marks the coach mark overlay as seen before every test.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.TestMediaStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAMyVideosActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAStoreActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.ExploreActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.NotificationActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.Keys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.StartupService;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pushes as the push service delivers them to the manifest's receiver, and the taps on what they
 * post, forwarded by NotificationActivity through PushNotificationParser.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmReceiverTest {

    /**
     * The explore tab address; each tab appends its index, and the tab named in a push also
     * appends the video id.
     */
    private static final String FEED = "https://android.videoapp.example/feed/explore.php?tab=";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadowed by Robolectric, so the tests can count, list and read the posted notifications.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        // past the onboarding, so only an open edit, saving or reverse screen blocks a tap
        GlitchStarUtils.getPreferences(app).edit().putBoolean(Keys.coachMarkOverlayIdentifier, true).commit();
    }

    /**
     * Carries the action the push service sends, though the tests call onReceive directly instead
     * of broadcasting.
     */
    private static Intent push(String type) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("notification_type", type);
        return push;
    }

    /**
     * Starts NotificationActivity with the intent stored in the notification's content
     * PendingIntent, then returns the next activity the app started, which is the forward target;
     * each call takes one entry off that queue.
     */
    private Intent tap(Notification notification) {
        Robolectric.buildActivity(NotificationActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void storeReceiptAndViztunesPushesStartTheStartupService() {
        // store_update starts StartupService with key_init_server_update set.
        new GcmReceiver().onReceive(app, push("store_update"));
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(StartupService.class.getName(), update.getComponent().getClassName());
        assertTrue(update.getBooleanExtra("key_init_server_update", false));

        // reset_receipt_validation starts the same service with key_reset_receipt_validation set.
        new GcmReceiver().onReceive(app, push("reset_receipt_validation"));
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("key_reset_receipt_validation", false));

        Intent viztunes = push("viztunes_update");
        // The genre extra is split on commas, so "hiphop,rock" reaches the service as the array
        // {"hiphop", "rock"}.
        viztunes.putExtra("genre", "hiphop,rock");
        new GcmReceiver().onReceive(app, viztunes);
        Intent music = shadowOf(app).getNextStartedService();
        assertTrue(music.getBooleanExtra("key_init_music_update", false));
        assertArrayEquals(new String[]{"hiphop", "rock"}, music.getStringArrayExtra("key_init_genre_list_update"));
        // None of the three service pushes posts a notification.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void anInAppMessagePushPostsItsNotificationAndTheTapOpensItsScreen() {
        Intent push = push("inapp_message");
        push.putExtra("notification_title", "Pro offer");
        push.putExtra("mp_message", "Half price this week");
        push.putExtra("screen_name", "store");
        // The in-app entry travels as a JSON string in iam_data.
        push.putExtra("iam_data", "{\"iam_type\":\"0\",\"iam_validity\":1,\"iam_title\":\"Pro offer\"}");
        new GcmReceiver().onReceive(app, push);

        assertEquals(1, shadowOf(notifications).size());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Pro offer", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price this week", posted.extras.getString(Notification.EXTRA_TEXT));

        // The screen_name "store" decides the forward target.
        Intent opened = tap(posted);
        assertEquals(AAStoreActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.hasExtra("Launch Source"));
        // Tapping clears the notification, so the count is back to 0.
        assertEquals(0, shadowOf(notifications).size());

        // without its in-app entry the message posts nothing
        push.removeExtra("iam_data");
        // Because the tap already cleared the first notification, a count of 0 here shows this
        // push posted nothing.
        new GcmReceiver().onReceive(app, push);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void eachPushOnScreenOpensItsOwnScreen() {
        Intent store = push("open_app_screen");
        store.putExtra("mp_message", "New effects in the store");
        store.putExtra("screen_name", "store");
        new GcmReceiver().onReceive(app, store);
        Intent videos = push("open_app_screen");
        videos.putExtra("mp_message", "Your videos are waiting");
        videos.putExtra("screen_name", "my_videos");
        new GcmReceiver().onReceive(app, videos);

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // The second push does not replace the first: two notifications are posted, one per
        // screen.
        assertEquals(2, posted.size());
        for (Notification notification : posted) {
            // Each notification is matched to its expected screen by its text, so the check does
            // not rely on the order they are listed in.
            String screen = notification.extras.getString(Notification.EXTRA_TEXT).startsWith("New")
                    ? AAStoreActivity.class.getName() : AAMyVideosActivity.class.getName();
            assertEquals(screen, tap(notification).getComponent().getClassName());
        }
    }

    @Test
    public void anExplorePushOpensTheFeedOnItsTabAndVideo() {
        Intent push = push("open_video_in_explore");
        push.putExtra("mp_message", "A new video is trending");
        push.putExtra("video_identifier", "v42");
        push.putExtra("tab_name", "trending");
        new GcmReceiver().onReceive(app, push);

        Intent opened = tap(shadowOf(notifications).getAllNotifications().get(0));
        assertEquals(ExploreActivity.class.getName(), opened.getComponent().getClassName());
        // Builds the explore screen from the forwarded intent, so the tab and video extras are
        // read as they would be on a real tap.
        ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = explore.findViewById(R.id.explore_pager);
        // "trending" selects page 1, the tab whose address carries the video id.
        assertEquals(1, pager.getCurrentItem());
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            urls.add(shadowOf((WebView) pager.getChildAt(i).findViewById(R.id.explore_web_view)).getLastLoadedUrl());
            // the permission texts stay hidden until a tab shows its permission layout
            assertFalse(pager.getChildAt(i).findViewById(R.id.permission_title).isShown());
        }
        // Sorted because the pager's children need not be in page order.
        Collections.sort(urls);
        // Only tab 1's address carries video_id=v42; tabs 0 and 2 get the plain address.
        assertEquals(Arrays.asList(FEED + "0", FEED + "1&video_id=v42", FEED + "2"), urls);
    }

    @Test
    public void aBannerPushPostsTheDownloadedPictureThroughTheTransmitter() throws Exception {
        // Atomic because the handler runs on the server's own thread.
        final AtomicInteger downloads = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/banner.png", exchange -> {
            downloads.incrementAndGet();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            // a plain stream, as the platform's URL.getContent hands back for any type
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            // The length is known in advance, so the response is sent with a fixed length instead
            // of chunked.
            exchange.sendResponseHeaders(200, png.size());
            OutputStream out = exchange.getResponseBody();
            out.write(png.toByteArray());
            out.close();
        });
        server.start();
        // Robolectric registers manifest receivers whatever android:enabled says; from Android 8 on
        // the declared transmitter is disabled (values-v26) and the downloader registers its own
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
            if (wrapper.getBroadcastReceiver() instanceof NotificationTransmitter)
                app.unregisterReceiver(wrapper.getBroadcastReceiver());
        try {
            Intent push = push("open_app_screen");
            push.putExtra("notification_title", "Store news");
            push.putExtra("mp_message", "See what is new");
            push.putExtra("accept_message", "Open");
            push.putExtra("decline_message", "Later");
            push.putExtra("screen_name", "store");
            // The background image points at the local server, which makes this a picture
            // notification.
            push.putExtra("background_image", "http://127.0.0.1:" + server.getAddress().getPort() + "/banner.png");
            new GcmReceiver().onReceive(app, push);
            // The picture is downloaded off the calling thread, so the test waits until a
            // notification is posted; the finally block stops the server either way.
            TestMediaStore.waitFor(() -> shadowOf(notifications).size() > 0);
        } finally {
            server.stop(0);
        }
        // Exactly one download, so the picture is fetched once per push.
        assertEquals(1, downloads.get());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("See what is new", posted.extras.getString(Notification.EXTRA_TEXT));
        // Posted on the channel used for the rich picture notifications.
        assertEquals("com.sampleapp.editor.rich_notif", posted.getChannelId());
        // The expanded picture is the served 8×4 bitmap.
        assertEquals(8, ((Bitmap) posted.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        // the collapsed picture notification shows the title too
        View collapsed = posted.contentView.apply(app, new FrameLayout(app));
        // The collapsed custom view is inflated here to read the title shown in it.
        assertEquals("Store news", ((TextView) collapsed.findViewById(R.id.notificationTitle)).getText().toString());
        // The tap on the picture notification still forwards to the store named in the push.
        assertEquals(AAStoreActivity.class.getName(), tap(posted).getComponent().getClassName());
    }
}
