/*
 * Robolectric tests of SettingActivity, opened with a plain intent and with the main looper idled.
 * Helpers read a value's text and open the dialog behind a value, laying out its RecyclerView so
 * its rows exist as child views. Another helper collects those rows' option texts. The tests seed
 * shared preferences and pick options. They then check that preferences change only when Done is
 * tapped and that a reopened screen shows the saved values.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.TestStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.CapabilityStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings screen as the home screen's drawer opens it: recording heights capped by each
 * camera's maximum, the GIF output quality, and choices saved only by Done.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * The preference store the screen reads and writes; the tests seed it before opening the
     * screen and read it back afterwards.
     */
    private final SharedPreferences prefs = GlitchStarUtils.getPreferences(RuntimeEnvironment.getApplication());

    private static SettingActivity open() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
        // Idling runs work the screen posted while starting, so its values are shown before any
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static String text(SettingActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /** Opens the popup behind a value and returns its rows' texts. */
    private static RecyclerView popup(SettingActivity settings, int id) {
        settings.findViewById(id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.settings_recycler_view);
        // Measuring and laying out the list in a 600 by 1000 box makes it bind its rows as child
        // views, which options reads and the tests click.
        rows.measure(0, 0);
        rows.layout(0, 0, 600, 1000);
        return rows;
    }

    private static List<String> options(RecyclerView rows) {
        List<String> options = new ArrayList<>();
        // getChildCount covers only bound rows, so the list holds the options that fit the
        // laid-out box.
        for (int i = 0; i < rows.getChildCount(); i++) {
            options.add(((TextView) rows.getChildAt(i).findViewById(R.id.option)).getText().toString());
        }
        return options;
    }

    @Test
    public void heightsAreCappedByTheCameraAndChoicesAreSavedByDone() throws Exception {
        // a device that encodes every size (no unsupported-feature list saved by an earlier test)
        TestStore.clear(CapabilityStore.class);
        // the camera screen has found the back camera's maximum at 720 and the front one's at 1080
        prefs.edit().putInt("vizmato_back_camera_max_preset", 720).putInt("vizmato_front_camera_max_preset", 1080)
                .putInt("VIZMATO_PRESET_BACK_KEY", 1080).commit();

        SettingActivity settings = open();
        // Opening caps the back value to 720 and writes 720 at once, unlike the user's choices
        // below, which wait for Done.
        assertEquals("Back camera: 720", text(settings, R.id.recording_quality_value));
        assertEquals(720, prefs.getInt("VIZMATO_PRESET_BACK_KEY", -1));
        assertEquals("Front camera: 1080", text(settings, R.id.front_recording_quality_value));
        // Each camera's options stop at its own maximum: 480, 720 and 1080 for the front, and only
        // 480 and 720 for the back.
        assertEquals(List.of("480", "720", "1080"), options(popup(settings, R.id.front_recording_quality_value)));

        RecyclerView back = popup(settings, R.id.recording_quality_value);
        assertEquals(List.of("480", "720"), options(back));
        // The first back row is 480 and the first quality row is Low, and the back text changes at
        // once while the preference does not.
        back.getChildAt(0).performClick();
        RecyclerView quality = popup(settings, R.id.output_quality_value);
        assertEquals(List.of("Low", "Medium", "High"), options(quality));
        quality.getChildAt(0).performClick();
        assertEquals("Back camera: 480", text(settings, R.id.recording_quality_value));
        // nothing is saved before Done
        assertEquals(720, prefs.getInt("VIZMATO_PRESET_BACK_KEY", -1));
        assertEquals(null, prefs.getString("Output_quality", null));

        // Done writes both choices and finishes, and a second open shows them read back.
        settings.findViewById(R.id.done).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(480, prefs.getInt("VIZMATO_PRESET_BACK_KEY", -1));
        assertEquals("Low", prefs.getString("Output_quality", null));
        SettingActivity again = open();
        assertEquals("Back camera: 480", text(again, R.id.recording_quality_value));
        assertEquals("Low", text(again, R.id.output_quality_value));

        // The data-privacy row must start AADataPrivacyActivity.
        again.findViewById(R.id.data_privacy_settings).performClick();
        assertEquals(AADataPrivacyActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNotificationTogglesShowTheirStateAndDoneSavesThem() {
        SettingActivity settings = open();
        // both on by default
        assertEquals(View.VISIBLE, settings.findViewById(R.id.switch_button1_on).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.switch_button2_on).getVisibility());

        // Tapping switch1 swaps its visible on and off views at once, but its key stays absent
        // until Done.
        settings.findViewById(R.id.switch1).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.switch_button1_off).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.switch_button1_on).getVisibility());
        assertFalse(prefs.contains("new_features_and_update"));

        settings.findViewById(R.id.done).performClick();
        // The getBoolean defaults are the opposite of the expected values, so a key Done failed to
        // write would fail these checks, and the untouched toggle is saved as true.
        assertFalse(prefs.getBoolean("new_features_and_update", true));
        assertTrue(prefs.getBoolean("getting_featured", false));
        SettingActivity again = open();
        assertEquals(View.VISIBLE, again.findViewById(R.id.switch_button1_off).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.switch_button2_on).getVisibility());
    }
}
