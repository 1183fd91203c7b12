/*
 * Checks how GateKeepClass turns purchases into unlocked effects, filters and slideshow features,
 * watermark removal and ad suppression. Each test starts from a fresh facade whose product info
 * has been fetched and whose main-looper work has run. TestStore.pay then delivers a purchase as
 * billing would and waits for its receipt check. Receipts normally go to a local address where
 * nothing answers, so validation stays unknown; the last test runs its own server, which rejects
 * the receipt.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.AdManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GateKeepClassTest {

    /**
     * Effect, audio and filter item ids, each passed to the matching ownership check.
     */
    private static final int RGB_SPLIT = 8, JITTER = 10, BLACK_AND_WHITE = 1, CHIPMUNK = 101, BLOCKBUSTER = 510;
    private final Context context = RuntimeEnvironment.getApplication();
    private GateKeepClass gate;
    /**
     * Set only by the receipt-rejecting test and null in the others, hence the null check in
     * tearDown.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        gate = TestStore.fresh(context);
        // The helper is set up before product info is fetched, and the idle lets the posted
        // results land, so each test starts with the catalogue synced.
        gate.setUpStoreHelper(context);
        gate.fetchProductInfo();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop(0);
        }
        // Also restores glitch.server, undoing the address the last test set.
        TestStore.done(GateKeepClass.class);
    }

    @Test
    public void unpaidCatalogueLocksPremiumItemsKeepsTheWatermarkAndAsksForAds() {
        assertTrue(gate.isProductSyncWithPlayStore());
        assertFalse(gate.isVideoIAOwned(RGB_SPLIT));
        assertFalse(gate.isAudioIAOwned(CHIPMUNK));
        assertFalse(gate.isFilterOwned(BLOCKBUSTER));
        // id 1 is also the watermark product's, but no effect product names it
        assertTrue(gate.isVideoIAOwned(BLACK_AND_WHITE));
        assertFalse(gate.isSlideshowProOwned(0));
        assertFalse(gate.isSubscribedToVizmato());
        assertFalse(gate.isSubscribedToTrial());
        assertFalse(gate.shouldRemoveWaterMark());
        // With nothing bought, setting the one-time flag does not make the removal count as
        // purchased.
        gate.updateOneTimeWaterMarkPreferences(true);
        assertFalse(gate.isOneTimeWaterMarkPurchased());
        assertTrue(AdManager.getInstance().canShowAds(context));
        assertFalse(gate.hasAnyPurchase());
        // The unpaid catalogue knows the product but holds no price for it.
        assertNull(gate.getProductForID(StoreConstants.PRO_1_YEAR_SUBSCRIPTION).getPrice());
    }

    @Test
    public void aPaidProSubscriptionUnlocksPremiumItemsWatermarkAndAds() throws Exception {
        TestStore.pay(gate, StoreConstants.PRO_1_YEAR_SUBSCRIPTION);
        assertTrue(gate.isVideoIAOwned(RGB_SPLIT));
        assertTrue(gate.isFilterOwned(BLOCKBUSTER));
        assertTrue(gate.isSlideshowProOwned(0));
        assertTrue(gate.shouldRemoveWaterMark());
        assertFalse(AdManager.getInstance().canShowAds(context));
        assertTrue(gate.getProductForID(StoreConstants.PRO_1_YEAR_SUBSCRIPTION).isPurchased());
        // Only the bought duration is marked purchased.
        assertFalse(gate.getProductForID(StoreConstants.PRO_6_MONTH_SUBSCRIPTION).isPurchased());
    }

    @Test
    public void aPaidPackUnlocksOnlyTheEffectsItLinks() throws Exception {
        TestStore.pay(gate, StoreConstants.VISUAL_FX_PACK_PRODUCT_ID);
        assertTrue(gate.isVideoIAOwned(RGB_SPLIT));
        assertTrue(gate.isVideoIAOwned(JITTER));
        assertFalse(gate.isAudioIAOwned(CHIPMUNK));
        // A pack lifts neither audio locks nor the watermark.
        assertFalse(gate.shouldRemoveWaterMark());
    }

    @Test
    public void theOneTimeWatermarkRemovalLastsUntilAnExportUsesIt() throws Exception {
        TestStore.pay(gate, StoreConstants.REMOVE_WATERMARK_ONCE);
        gate.updateOneTimeWaterMarkPreferences(true);
        assertTrue(gate.isOneTimeWaterMarkPurchased());
        // Passing false, as an export that spends the removal would, ends it.
        gate.updateOneTimeWaterMarkPreferences(false);
        assertFalse(gate.isOneTimeWaterMarkPurchased());
    }

    @Test
    public void anUnreachableReceiptServerLeavesThePurchaseAsBillingSays() throws Exception {
        TestStore.pay(gate, StoreConstants.PRO_1_YEAR_SUBSCRIPTION);
        // Nothing answers at the default receipt address, so validation stays unknown and the
        // billed purchase still counts.
        assertEquals(ValidationState.STATE_UNKNOWN, gate.getProductForID(StoreConstants.PRO_1_YEAR_SUBSCRIPTION).mValidationState);
        assertTrue(gate.isSubscribedToVizmato());
    }

    @Test
    public void aReceiptTheServerFindsInvalidTakesThePurchaseAway() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for glitch.server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/validate", exchange -> {
            // The verdict comes from the body's responseCode; the HTTP status itself is 200.
            byte[] body = "{\"status\":{\"responseCode\":400}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // This is set after fresh has set its own address and before pay, so this purchase's
        // receipt is sent here.
        System.setProperty("glitch.server", "http://127.0.0.1:" + server.getAddress().getPort());

        TestStore.pay(gate, StoreConstants.PRO_1_YEAR_SUBSCRIPTION);
        assertEquals(ValidationState.STATE_INVALID, gate.getProductForID(StoreConstants.PRO_1_YEAR_SUBSCRIPTION).mValidationState);
        // An invalid receipt takes back the unlocks that the same subscription gives in the
        // paid-subscription test.
        assertFalse(gate.isVideoIAOwned(RGB_SPLIT));
        assertFalse(gate.shouldRemoveWaterMark());
    }
}
