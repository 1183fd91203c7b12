package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The share chooser that the app's share dialog builds: the apps that take a video, video editors
 * left out; a tap sends the video to the app picked.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAppAdapterTest {

    @Test
    public void editorsAreLeftOutAndATapSharesToTheApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // Four targets are registered; the expected labels below leave out "Videoshop" and "Movie
        // Editor" and keep the other two in registration order.
        addShareTarget(packages, "com.example.messenger", "Messenger");
        addShareTarget(packages, "com.videoshop.app", "Videoshop");
        addShareTarget(packages, "com.example.cutter", "Movie Editor");
        addShareTarget(packages, "com.example.mail", "Mail");

        GlitchStarUtils.showShareDialog(activity, "/sdcard/glitchstar/clip.mp4");
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.listView1);
        // The dialog's list is not laid out on its own here, so it is measured and laid out by
        // hand; the 300-pixel height gives room for both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 300);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.share_label)).getText().toString());
        }
        assertEquals(List.of("Messenger", "Mail"), labels);

        // Tapping the first row, "Messenger", sends the video to that app.
        list.getChildAt(0).findViewById(R.id.parent_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow activity records the started intent, so its action and target package can be
        // checked.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.messenger", sent.getComponent().getPackageName());
    }

    @Test
    public void twoEditorsInARowAreBothLeftOut() {
        List<ResolveInfo> apps = new ArrayList<>();
        // All three entries share one package name and differ only by label, so the exclusion here
        // is decided by label.
        for (String label : new String[]{"Movie Editor", "Photo Editor", "Mail"}) {
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "com.example.app";
            app.nonLocalizedLabel = label;
            apps.add(app);
        }
        // The adapter is discarded and apps is read afterwards, so the constructor removes
        // excluded entries from the list passed in. Two adjacent editors check that removing one
        // does not skip the next.
        new ShareAppAdapter(RuntimeEnvironment.getApplication().getPackageManager(), apps, "", null);
        assertEquals(1, apps.size());
        assertEquals("Mail", apps.get(0).nonLocalizedLabel);
    }

    @Test
    public void anAppWithAStyledLabelIsListed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.mail";
        app.activityInfo.applicationInfo = new ApplicationInfo();
        // The label is a bold SpannableString, a CharSequence that is not a String, so the adapter
        // must read it as text.
        SpannableString label = new SpannableString("Mail");
        label.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
        app.nonLocalizedLabel = label;
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // List.of is immutable and the constructor removes entries from its list, so it is copied
        // into an ArrayList first.
        list.setAdapter(new ShareAppAdapter(activity.getPackageManager(), new ArrayList<>(List.of(app)), "", null));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 300);
        assertEquals("Mail", ((TextView) list.getChildAt(0).findViewById(R.id.share_label)).getText().toString());
    }

    private static void addShareTarget(ShadowPackageManager packages, String packageName, String label) {
        ComponentName component = new ComponentName(packageName, packageName + ".Share");
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        packages.installPackage(info);
        // The label is also set on the activity entry, so either label read by the adapter gives
        // the same text.
        packages.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        try {
            // addDataType declares a checked exception; it is rethrown as an AssertionError so a
            // bad MIME type fails the test.
            filter.addDataType("video/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        // This ties the component to sending video, so a query for ACTION_SEND with a video type
        // resolves to it.
        packages.addIntentFilterForActivity(component, filter);
    }
}
