/*
 * Registers two fake share targets with Robolectric's package manager and inserts a video row into
 * a fake MediaStore. It then drives GlitchStarUtils.setupShareList on a RecyclerView to check the
 * row order and the intent a tap sends. The targets and the row must exist before setupShareList
 * runs, since the list is built from the apps that answer a video share and the sent URI carries
 * the row's id.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.FakeMediaStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

/**
 * The share row under a finished video (DZVideoPreviewFragment, AASlideshowMovieActivity): the
 * apps that take a video, WhatsApp before the rest, and a tap sends the video's MediaStore URI.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareListTest {

    private static void shareTarget(Activity activity, String packageName, String label) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".Share");
        ActivityInfo info = new ActivityInfo();
        info.packageName = packageName;
        info.name = component.getClassName();
        info.nonLocalizedLabel = label;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // The activity is added before its filter, because the filter is attached to an existing
        // component by name.
        packages.addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("video/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void aSavedVideoIsSharedToThePickedApp() throws Exception {
        // Installed before the insert below, so the row and its id come from the fake store.
        FakeMediaStore.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File video = GlitchStarUtils.newVideoFile(activity);
        video.createNewFile();
        ContentValues row = new ContentValues();
        // Only the file's path goes to setupShareList, so this DATA column is what links that path
        // to the row whose id ends up in the sent URI.
        row.put(MediaStore.Video.Media.DATA, video.getPath());
        long id = ContentUris.parseId(activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row));
        // Gmail is registered first, so WhatsApp heading the list shows the order is chosen by the
        // list, not by registration.
        shareTarget(activity, "com.google.android.gm", "Gmail");
        shareTarget(activity, "com.whatsapp", "WhatsApp");

        RecyclerView list = new RecyclerView(activity);
        activity.setContentView(list);
        GlitchStarUtils.setupShareList(list, activity, video.getPath());
        // An exact 1080x400 measure and layout makes the RecyclerView bind and attach its rows;
        // without it getChildAt(0) would have no child to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);

        // One row per registered target.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("WhatsApp", ((TextView) list.getChildAt(0).findViewById(R.id.share_label)).getText().toString());
        // The tap goes to the row's parent_share view; the label checked above sits in share_label
        // inside the same row.
        list.getChildAt(0).findViewById(R.id.parent_share).performClick();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getComponent().getPackageName());
        // EXTRA_STREAM is the external video content URI with the inserted row's id appended, not
        // a file URI.
        assertEquals(ContentUris.withAppendedId(Uri.parse("content://media/external/video/media"), id), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The shared text carries a Play Store link.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));
    }
}
