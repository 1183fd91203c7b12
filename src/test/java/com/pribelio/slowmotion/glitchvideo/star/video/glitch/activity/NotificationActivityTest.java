/*
 * One Robolectric test of NotificationActivity. It builds the PendingIntent that GcmReceiver makes
 * for an open_app_screen push naming splash and takes out its wrapped intent. It starts the
 * trampoline with that intent twice: first over an open SettingActivity with the coach-mark key
 * unset, then again after the key is committed. The first start must finish with no started
 * activity and a toast, and the second must start SplashScreenActivity.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.Keys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.receiver.GcmReceiver;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The push-tap trampoline: while the home screen's onboarding popup has not been answered, a tap
 * over an open screen is refused; afterwards it forwards to the screen the push names.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Test
    public void aTapWaitsForTheOnboardingThenOpensItsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle push = new Bundle();
        push.putString("notification_type", "open_app_screen");
        push.putString("screen_name", "splash");
        // shadowOf on the returned PendingIntent gives the intent it wraps, which is what a tap on
        // the notification delivers.
        Intent tap = shadowOf(GcmReceiver.createNotificationIntent(app, push, 7)).getSavedIntent();

        // An open SettingActivity stands for the screen the tap lands on.
        Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup();
        NotificationActivity refused = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        assertTrue(refused.isFinishing());
        // Nothing may be started for the refused tap, not even the named splash screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.notification_cant_open_alert), ShadowToast.getTextOfLatestToast());

        // The same tap intent is reused, so only the committed coach-mark key differs between the
        // two starts.
        GlitchStarUtils.getPreferences(app).edit().putBoolean(Keys.coachMarkOverlayIdentifier, true).commit();
        Robolectric.buildActivity(NotificationActivity.class, tap).setup();
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
