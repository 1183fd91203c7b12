/*
 * Drives the store screen under Robolectric from the state TestStore.fresh prepares for each test.
 * It checks the listed plans and the restore dialog, the trial offer once the country lookup ends,
 * a screen destroyed before a late lookup answer arrives, and the terms and privacy links. Each
 * test builds the screen through its full lifecycle setup and drains the main looper so posted
 * work has run before it reads views. tearDown hands GateKeepClass, IamManager and CountryLocator
 * to TestStore.done so that what one test does to them stays out of the next.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.iam.IamManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.TestStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.TestMediaStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.UrlUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.remote.CountryLocator;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Robolectric runner supplies the Android framework and the manifest's application for every
 * test here.
 */
@RunWith(RobolectricTestRunner.class)
public class AAStoreActivityTest {

    /**
     * Runs before each test, so every test starts from what TestStore.fresh builds for the
     * application.
     */
    @Before
    public void setUp() throws Exception {
        TestStore.fresh(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // Gives TestStore the singleton classes the store screen touches once each test has ended.
        TestStore.done(GateKeepClass.class, IamManager.class, CountryLocator.class);
    }

    /** The home screen's store button. */
    private AAStoreActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AAStoreActivity.class);
        // setup() takes the activity through create, start and resume before it is returned.
        AAStoreActivity store = Robolectric.buildActivity(AAStoreActivity.class, intent).setup().get();
        // Idling runs any work posted during those callbacks before the caller inspects views.
        shadowOf(Looper.getMainLooper()).idle();
        return store;
    }

    @Test
    public void listsTheProPlansAndARestoreFindsNothingBought() {
        // AADazzleApplication, the manifest's application, has set up ReferralManager, which the
        // restore button asks
        AAStoreActivity store = open();

        LinearLayout plans = store.findViewById(R.id.expanded_view);
        // Exactly two plan rows are expected; each row's title and price sit in the row's own
        // product_title and product_price views.
        assertEquals(2, plans.getChildCount());
        assertEquals("6 months", ((TextView) plans.getChildAt(0).findViewById(R.id.product_title)).getText().toString());
        assertEquals("Price unavailable", ((TextView) plans.getChildAt(1).findViewById(R.id.product_price)).getText().toString());

        // The restore result reaches the screen through the main looper, so the looper is idled
        // before the latest dialog is read.
        store.findViewById(R.id.restore_button_store).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(store.getString(R.string.restore_purchase_no_product),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void theTrialOfferLoadsOnceTheCountryLookupHasEnded() throws Exception {
        // the location server is out of reach (TestStore), so no country map comes
        AAStoreActivity store = open();
        // Polls until the launch progress bar is gone, which marks the end of loading; only then
        // is the price text read.
        TestMediaStore.waitFor(() -> store.findViewById(R.id.launch_progress_bar).getVisibility() == View.GONE);
        assertEquals(store.getString(R.string.default_price_text), ((TextView) store.findViewById(R.id.priceText)).getText().toString());
    }

    @Test
    public void aStoreLeftBeforeTheCountryLookupAnswersIsNotToldTheAnswer() throws Exception {
        // the location server answers 1.5 s late, when the screen has gone
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler sleeps 1500 ms before replying, so the answer lands after the screen is
        // destroyed; an interrupt only cuts the wait short.
        server.createContext("/json/", exchange -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
            }
            // A small JSON body carrying a country code; its length goes in the response headers
            // before the body is written.
            byte[] body = "{\"countryCode\":\"IN\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // glitch.server points the app's requests at this local server, on the port the system
        // picked for port 0.
        System.setProperty("glitch.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            // Clears the CountryLocator singleton through TestStore before the screen is built, so
            // the lookup below is the one this screen starts.
            TestStore.clear(CountryLocator.class);
            ActivityController<AAStoreActivity> store = Robolectric.buildActivity(AAStoreActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), AAStoreActivity.class)).setup();
            // Back, then the rest of the lifecycle down to destroy, all happen before the delayed
            // answer arrives.
            store.get().findViewById(R.id.back_button_store).performClick();
            store.pause().stop().destroy();
            // Waits until the locator holds a non-empty country code, that is, until the late
            // answer has come in.
            TestMediaStore.waitFor(() -> !CountryLocator.getInstance().getCountryCode().isEmpty());
            // Gives the background work up to about 1 s (100 × 10 ms) to post to the main looper;
            // the loop ends early once the looper has something queued.
            for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
                Thread.sleep(10);
            // The test has no assertion after this point: it passes as long as running the queued
            // work against the destroyed screen throws nothing.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Stops the server at once whether or not the test passed.
            server.stop(0);
        }
    }

    @Test
    public void theTermsAndPrivacyLinksOpenTheirPagesInTheWebScreen() {
        AAStoreActivity store = open();
        TextView terms = store.findViewById(R.id.terms_and_condition);
        // Reads the clickable spans of the terms text; the test expects two, terms first and
        // privacy second.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(terms);
        // getNextStartedActivity consumes the intent it returns, so the second link's intent is
        // the next one read.
        Intent page = shadowOf(store).getNextStartedActivity();
        assertEquals(CommunityActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(UrlUtils.getTermsUrl(), page.getStringExtra("key_url"));
        links[1].onClick(terms);
        assertEquals(UrlUtils.getPrivacyUrl(), shadowOf(store).getNextStartedActivity().getStringExtra("key_url"));
    }
}
