package com.pribelio.slowmotion.glitchvideo.star.video.glitch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The program's start: launches the launcher activity as the system would, then follows each
 * activity that is started in turn. For each screen it prints the activity's name and its visible
 * texts and writes a PNG of it to target/start/. A first run ends at the onboarding slides; a
 * returning user passes the home screen, whose expiry check opens the expiry screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final int MAX_SCREENS = 8;

    @Test
    public void walk() throws Exception {
        // a first run: the chain ends at the onboarding slides
        assertEquals(Arrays.asList("CountryActivity", "FirstActivity", "SplashScreenActivity", "WelcomeScreen"), walkFromLauncher());
    }

    @Test
    public void aReturningUserGoesThroughTheHomeScreenToTheExpiryScreen() throws Exception {
        // onboarding done: the home screen opens, and its expiry check (in force) sends the user on
        GlitchStarUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("welcomeScreen", true).commit();
        assertEquals(Arrays.asList("CountryActivity", "FirstActivity", "SplashScreenActivity", "AAMainActivity", "AAExpiryActivity"),
                walkFromLauncher());
    }

    private static List<String> walkFromLauncher() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        intent.setClassName(RuntimeEnvironment.getApplication(), launchers.get(0).activityInfo.name);
        List<String> screens = new ArrayList<>();
        new File("target/start").mkdirs();
        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            // an activity that finishes in onCreate is not started, as on a device
            if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            screens.add(type.getSimpleName());
            show(screen, controller.get());
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                System.out.println("   -> leaves the app: " + intent);
                intent = null;
            }
        }
        return screens;
    }

    private static void show(int screen, Activity activity) throws Exception {
        List<String> texts = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        collect(root, texts);
        System.out.println("screen " + screen + ": " + activity.getClass().getName() + " " + texts);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start/" + screen + "-" + activity.getClass().getSimpleName() + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
