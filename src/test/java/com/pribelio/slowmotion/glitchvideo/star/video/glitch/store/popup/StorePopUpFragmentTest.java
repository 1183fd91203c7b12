package com.pribelio.slowmotion.glitchvideo.star.video.glitch.store.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.iam.IamManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreConstants;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.TestStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.remote.CountryLocator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorePopUpFragmentTest {

    private FragmentActivity host;
    private StorePopUpFragment popUp;
    private GateKeepClass gate;

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        gate = TestStore.fresh(host);
        // what the screens that open the pop-up do first
        gate.setUpStoreHelper(host);
        popUp = new StorePopUpFragment();
        Bundle args = new Bundle();
        args.putString("pop_up_source", "Edit Pop up");
        popUp.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, popUp).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        TestStore.clear(GateKeepClass.class, IamManager.class, CountryLocator.class);
    }

    private View row(int index) {
        return ((LinearLayout) popUp.getView().findViewById(R.id.expanded_view)).getChildAt(index);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheProPlansAndABuyEndsUnpaid() {
        assertEquals(2, ((LinearLayout) popUp.getView().findViewById(R.id.expanded_view)).getChildCount());
        assertEquals("6 months", text(row(0), R.id.product_title));
        assertEquals("1 year", text(row(1), R.id.product_title));
        assertEquals("Price unavailable", text(row(1), R.id.product_price));

        row(1).findViewById(R.id.subitem_cardview).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(gate.isSubscribedToVizmato());
        assertFalse(gate.getProductForID(StoreConstants.PRO_1_YEAR_SUBSCRIPTION).isPurchased());
        assertTrue(row(1).findViewById(R.id.subitem_cardview).isEnabled());
        assertEquals("Price unavailable", text(row(1), R.id.product_price));
    }

    @Test
    public void aPaidPlanShowsSubscribed() throws Exception {
        TestStore.pay(gate, StoreConstants.PRO_1_YEAR_SUBSCRIPTION);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Subscribed", text(row(1), R.id.product_price));
        assertFalse(row(1).findViewById(R.id.subitem_cardview).isEnabled());
    }
}
