/*
 * The record screen opens from the same intent the home screen's record button uses. Its effects
 * picker must list exactly the catalog's video effects, in catalog order. A tap on a row past the
 * speed rows must set the application's active filter and reach the camera recorder. The recorder
 * is reached by reflection through the screen's capture fragment, so the test checks the value the
 * camera will use.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.EditScreens;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAVideoEditingActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The camera's effects picker, on the record screen opened as the home screen's record button
 * opens it: it lists the catalog's video effects, and a tap hands the tapped effect to the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterAdapterTest {

    @Test
    public void theRecordScreenListsTheEffectsAndATapAppliesOne() throws Exception {
        Intent record = EditScreens.record();
        AAVideoEditingActivity screen = Robolectric.buildActivity(AAVideoEditingActivity.class, record).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView picker = screen.findViewById(R.id.video_filter_options);

        // The catalog side keeps entries with FILTER_TYPE 1 in catalog order. The listed side
        // skips null slots in the adapter's list. The comparison is order-sensitive, so a
        // reordered picker fails even with the same members.
        List<Object> catalog = new ArrayList<>(), listed = new ArrayList<>();
        for (HashMap<String, Object> effect : EffectCatalog.getFilterList()) {
            if ((int) effect.get("FILTER_TYPE") == 1) catalog.add(effect.get("FILTER_ID"));
        }
        for (HashMap<String, Object> effect : ((FilterAdapter) picker.getAdapter()).getCurrentList()) {
            if (effect != null) listed.add(effect.get("FILTER_ID"));
        }
        assertEquals(catalog, listed);

        View row = picker.getChildAt(2); // a row past the two speeds, bundled with the app
        // Each row's tag holds the effect map it shows, so the tapped id is read from the row
        // itself.
        int tapped = (int) ((HashMap<?, ?>) row.getTag()).get("FILTER_ID");
        row.performClick();
        // Idling lets the work posted by the tap reach the application and the camera before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tapped, AADazzleApplication.getActiveVideoFilter().get("FILTER_ID"));
        Object camera = field(field(screen, "mLiveVideoCaptureFragment"), "recorder");
        assertEquals(tapped, field(camera, "filterId")); // the effect the camera's next frame draws
    }

    private static Object field(Object owner, String name) throws Exception {
        // The search starts at the object's own class and climbs through its superclasses,
        // returning the first declared field with that name, private ones included. It rethrows
        // only after the class with no superclass has been searched.
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) throw e;
            }
        }
    }
}
