/*
 * Checks, for a user with no purchase, that the record screen shows the Pro badge on a premium
 * effect and hides it on a free one. Choosing the Pro-only theme and then a premium effect must
 * each show the purchase button with its own text, and tapping it must put the Pro pop-up fragment
 * in the record screen's store holder. Rows are found by laying out the effect picker and the
 * theme grid large enough that every row exists as a child at once, then matching ids held in each
 * row's tag.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.iam.IamManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.TestStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.ThemeGridAdapter2;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.remote.CountryLocator;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.store.popup.StorePopUpFragment;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The record screen's looks for an unpaid user: a premium effect carries the Pro badge; picking the
 * Pro-only theme or a premium effect brings up the purchase button, which blocks recording and
 * opens the Pro pop-up.
 */
@RunWith(RobolectricTestRunner.class)
public class AAVideoEditingActivityLockTest {

    /**
     * These ids are matched against the FILTER_ID entry of an effect row's tag map and the
     * FLAVOUR_ID entry of a theme row's item.
     */
    private static final int RGB_SPLIT = 8; // in the Visual FX packs
    private static final int HIP_HOP = 405; // with Pro

    @After
    public void tearDown() throws Exception {
        // Gives TestStore the store-related singleton classes once the test ends.
        TestStore.done(GateKeepClass.class, IamManager.class, CountryLocator.class);
    }

    @Test
    public void aPremiumThemeOrEffectIsLockedBehindThePurchaseButton() throws Exception {
        // Prepares the store state before the screen is built, so the screen sees a user without
        // Pro.
        TestStore.fresh(RuntimeEnvironment.getApplication());
        // the home screen's record button
        Intent record = EditScreens.record();
        AAVideoEditingActivity screen = Robolectric.buildActivity(AAVideoEditingActivity.class, record).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView picker = screen.findViewById(R.id.video_filter_options);
        // A RecyclerView only has children for rows it has laid out, so the whole picker is laid
        // out before any row is looked up.
        layOutWholly(picker);

        // The first row serves as the free sample; premium stays null unless some row's tag holds
        // FILTER_ID 8.
        View free = picker.getChildAt(0), premium = null;
        for (int i = 0; i < picker.getChildCount(); i++) {
            HashMap<?, ?> effect = (HashMap<?, ?>) picker.getChildAt(i).getTag();
            // Rows with no tag are skipped; the cast to int expects FILTER_ID to hold an Integer.
            if (effect != null && (int) effect.get("FILTER_ID") == RGB_SPLIT) premium = picker.getChildAt(i);
        }
        assertEquals(View.VISIBLE, premium.findViewById(R.id.pro_image).getVisibility());
        assertEquals(View.INVISIBLE, free.findViewById(R.id.pro_image).getVisibility());

        TextView buy = screen.findViewById(R.id.record_purchase_cta);
        // Before any theme or effect is chosen, the purchase button is hidden.
        assertEquals(View.GONE, buy.getVisibility());

        screen.findViewById(R.id.theme_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView themes = screen.findViewById(R.id.live_preview_grid_view);
        // A 1080 × 20000 px exact layout makes the grid create a view for every theme, so the
        // Pro-only one can be found.
        themes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        themes.layout(0, 0, 1080, 20000);
        for (int i = 0; i < themes.getChildCount(); i++) {
            // Integer.valueOf(...).equals compares by value, and a missing FLAVOUR_ID gives false
            // rather than an exception.
            if (Integer.valueOf(HIP_HOP).equals(((ThemeGridAdapter2.ThemeViewHolder) themes.getChildAt(i).getTag()).item.get("FLAVOUR_ID"))) {
                themes.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Picking the Pro-only theme alone is enough to show the button, with the theme wording.
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals(screen.getString(R.string.store_purchase_cta_text_theme), buy.getText().toString());

        premium.performClick();
        layOutWholly(picker); // the tapped row is selected when it is bound again
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, buy.getVisibility());
        // After the premium effect is also picked, the button stays visible and its text switches
        // to the effect wording.
        assertEquals(screen.getString(R.string.store_purchase_cta_text_effect), buy.getText().toString());

        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is idled first so any fragment change posted by the click has run before the
        // holder is checked.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.record_store_holder) instanceof StorePopUpFragment);
    }

    /** Every row on screen at once. */
    private static void layOutWholly(RecyclerView picker) {
        // Both sizes are EXACTLY; the 20000 px width leaves room for every effect row at once.
        picker.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 20000, 300);
    }
}
