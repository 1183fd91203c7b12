/*
 * Opens the Pro pop-up as a user would. Setup copies a raw clip into app storage, opens
 * IntermediatePlayer on it, and taps the watermark close icon, which puts the plan rows on screen.
 * TestStore resets GateKeepClass at the start and later marks products as paid. tearDown resets
 * GateKeepClass, IamManager and CountryLocator so that no test sees another test's purchases. The
 * tests read the plan rows, the watermark views, the close icon's pixels and the next started
 * activity to see what each purchase state changes.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.store.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.iam.IamManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreConstants;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.TestStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.TestMediaStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AASavingVideoActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.IntermediatePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.analytics.MixpanelAnalytics;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.remote.CountryLocator;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Pro pop-up as the recorded-video player opens it from its watermark: the plans listed, a buy
 * that ends unpaid (the watermark stays, and saving renders the video again with it), the receipt
 * a paid plan sends for validation, and a test-only paid watermark removal that takes the
 * watermark away (saving copies the recording).
 */
@RunWith(RobolectricTestRunner.class)
public class StorePopUpFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private IntermediatePlayer player;
    private GateKeepClass gate;

    @Before
    public void setUp() throws Exception {
        // fresh returns the gate instance that the tests later read and pay through.
        gate = TestStore.fresh(app);
        // the home screen sets billing up at launch
        gate.setUpStoreHelper(Robolectric.buildActivity(Activity.class).setup().get());
        File video = new File(app.getFilesDir(), "recorded.mp4");
        // try-with-resources closes both streams, and transferTo copies the whole raw resource
        // into the file.
        try (InputStream in = app.getResources().openRawResource(R.raw.skate_board); FileOutputStream out = new FileOutputStream(video)) {
            in.transferTo(out);
        }
        // The copied path is registered with TestMediaStore before the player opens it.
        TestMediaStore.describeClip(video.getPath());
        // the camera's intent after a recording
        Intent intent = new Intent(app, IntermediatePlayer.class).putExtra("media_path", video.getPath()).putExtra("gif_mode", false);
        player = Robolectric.buildActivity(IntermediatePlayer.class, intent).setup().get();
        // Each idle runs the posted main-thread work: the first lets the player settle before the
        // tap, and the second puts the pop-up in place after it.
        shadowOf(Looper.getMainLooper()).idle();
        player.findViewById(R.id.watermark_close_image_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        TestStore.done(GateKeepClass.class, IamManager.class, CountryLocator.class);
    }

    /**
     * Rows are the children of expanded_view, one per plan, in display order.
     */
    private View row(int index) {
        return ((LinearLayout) player.findViewById(R.id.expanded_view)).getChildAt(index);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheProPlansAndABuyEndsUnpaid() {
        assertEquals(View.VISIBLE, player.findViewById(R.id.remove_watermark_image_view).getVisibility());
        // Two plans are listed: six months at index 0 and one year at index 1.
        assertEquals(2, ((LinearLayout) player.findViewById(R.id.expanded_view)).getChildCount());
        assertEquals("6 months", text(row(0), R.id.product_title));
        assertEquals("1 year", text(row(1), R.id.product_title));
        // No price is loaded from billing here, so the row shows the fallback text.
        assertEquals("Price unavailable", text(row(1), R.id.product_price));

        // Tapping the year plan's card starts a buy that billing never completes.
        row(1).findViewById(R.id.subitem_cardview).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(gate.isSubscribedToVizmato());
        assertFalse(gate.getProductForID(StoreConstants.PRO_1_YEAR_SUBSCRIPTION).isPurchased());
        // After the unpaid buy the card stays enabled, so the plan can still be tapped again.
        assertTrue(row(1).findViewById(R.id.subitem_cardview).isEnabled());
        assertEquals(View.VISIBLE, player.findViewById(R.id.remove_watermark_image_view).getVisibility());

        // the close button draws the app's round close icon in black, not a filled square
        ImageView close = player.findViewById(R.id.cancel_button);
        // The drawable is drawn into a 48×48 bitmap and two pixels are sampled: the corner must be
        // transparent and the centre black, and a filled square would fail at the corner.
        Bitmap shown = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        close.getDrawable().setBounds(0, 0, 48, 48);
        close.getDrawable().draw(new Canvas(shown));
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
        assertEquals(Color.BLACK, shown.getPixel(24, 24));
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing removes the pop-up from its holder, which leaves the holder with no children.
        assertEquals(0, ((ViewGroup) player.findViewById(R.id.camera_preview_store_holder)).getChildCount());

        // with the watermark still on, saving renders the video again through the saving screen
        saveToGallery();
        // With the watermark still on, saving must start AASavingVideoActivity.
        assertEquals(AASavingVideoActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    /** The first entry of the share row. */
    private void saveToGallery() {
        // Measuring and laying out the RecyclerView makes it create its item views, and before
        // that getChildAt(0) could be null.
        RecyclerView share = player.findViewById(R.id.preview_share_list);
        share.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        share.layout(0, 0, 1080, 200);
        share.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPaidPlanSendsItsReceiptToTheValidationServer() throws Exception {
        final LinkedBlockingQueue<String> posted = new LinkedBlockingQueue<>();
        // Each body posted to /validate is put on the queue, and the receipt is taken from there.
        HttpServer server = TestStore.postServer("/validate", posted);
        try {
            // the year plan tapped in the pop-up, then reported bought by billing
            row(1).findViewById(R.id.subitem_cardview).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // pay marks the year plan as bought through the gate, and that purchase is what posts
            // the receipt.
            TestStore.pay(gate, StoreConstants.PRO_1_YEAR_SUBSCRIPTION);
            // poll returns null if nothing is posted within 30 seconds, and the test then fails.
            JSONObject receipt = new JSONObject(posted.poll(30, TimeUnit.SECONDS));
            assertEquals(StoreConstants.PRO_1_YEAR_SUBSCRIPTION, receipt.getString("product"));
            assertEquals("subscription", receipt.getString("receiptType"));
            // source names the screen the buy came from, here the pop-up opened from the
            // watermark.
            assertEquals("Remove Watermark Pop up", receipt.getString("source"));
            assertEquals(Build.VERSION.RELEASE, receipt.getString("osVersion"));
            assertEquals(MixpanelAnalytics.getDistinctId2(app), receipt.getString("mixPanelId"));
            assertEquals("1.0", receipt.getString("appVersion"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aPaidWatermarkRemovalHidesTheWatermarkAndAPaidPlanShowsSubscribed() throws Exception {
        // Paying for the permanent removal hides both watermark views.
        TestStore.pay(gate, StoreConstants.REMOVE_WATER_PERMANENTLY_PRODUCT_ID);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, player.findViewById(R.id.remove_watermark_image_view).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.watermark_close_image_view).getVisibility());
        saveToGallery();
        // After the removal, saving starts no activity.
        assertNull(shadowOf(player).getNextStartedActivity());

        TestStore.pay(gate, StoreConstants.PRO_1_YEAR_SUBSCRIPTION);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the year plan is paid, its row shows Subscribed in place of a price and its card is
        // disabled.
        assertEquals("Subscribed", text(row(1), R.id.product_price));
        assertFalse(row(1).findViewById(R.id.subitem_cardview).isEnabled());
    }
}
