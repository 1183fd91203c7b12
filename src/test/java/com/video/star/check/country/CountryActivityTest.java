package com.video.star.check.country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.video.star.init.ToolsAll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The launcher's country gate: a device whose SIM is from mainland China or Hong Kong gets the
 * country dialog instead of the app's start; its OK leads to the plain default screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryActivityTest {

    @Test
    public void aChineseSimGetsTheCountryDialog() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("CN");
        CountryActivity launcher = Robolectric.buildActivity(CountryActivity.class).setup().get();
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        ShadowDialog.getLatestDialog().findViewById(ToolsAll.findViewId(app, "tv_ok_dialog_country")).performClick();
        assertEquals(DefaultCountryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }
}
