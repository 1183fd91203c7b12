package com.pribelio.slowmotion.glitchvideo.star.video.glitch;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the device's media store (authority "media") over an in-memory database, so a test
 * makes the video, image and audio rows that the app's queries read and its deletes remove.
 */
public class TestMediaStore extends ContentProvider {
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
            + " title TEXT, _size INTEGER, duration INTEGER, datetaken INTEGER, date_added INTEGER, artist TEXT,"
            + " album TEXT, album_id INTEGER, is_music INTEGER, mime_type TEXT, bucket_display_name TEXT, bucket_id TEXT)";
    private SQLiteDatabase db;

    public static TestMediaStore install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        return Robolectric.buildContentProvider(TestMediaStore.class).create(info).get();
    }

    /** Copies a raw resource (a short clip or tone) to path and lists it as a video, image or track. */
    public Uri add(Uri table, String path, InputStream content, long durationMs, long dateAdded) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (InputStream in = content; FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        ContentValues row = new ContentValues();
        row.put("_data", path);
        row.put("_display_name", file.getName());
        row.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
        row.put("_size", file.length());
        row.put("duration", durationMs);
        row.put("datetaken", dateAdded * 1000);
        row.put("date_added", dateAdded);
        row.put("is_music", 1);
        row.put("artist", "<unknown>");
        row.put("bucket_display_name", file.getParentFile().getName());
        return insert(table, row);
    }

    /** What the media retriever reads from a 2 s 640x360 clip at path. */
    public static void describeClip(String path) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
    }

    /** Runs the main looper while the loaders' background work finishes, until done holds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, 0);
    }

    /**
     * Runs the main looper, its clock going on clockStepMs a step (the players run on it), while
     * background work finishes, until done holds; on a loaded machine that may take up to 30 s.
     */
    public static void waitFor(BooleanSupplier done, long clockStepMs) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockStepMs));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    public int count(Uri table) {
        try (Cursor c = query(table, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"video", "images", "audio"}) {
            db.execSQL("CREATE TABLE " + table + " " + COLUMNS);
        }
        return true;
    }

    /** content://media/external/{video|images|audio}/media[/id] */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    private static boolean byId(Uri uri) {
        return uri.getPathSegments().size() > 3;
    }

    private static String where(Uri uri, String selection) {
        if (!byId(uri)) {
            return selection;
        }
        return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (!byId(uri)) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[n + 1];
        for (int i = 0; i < n; i++) {
            all[i] = selectionArgs[i];
        }
        all[n] = uri.getLastPathSegment();
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = db.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    /** Like the device's media store, deleting a row deletes its file and tells the table's observers. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor c = query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
            }
        }
        int deleted = db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
