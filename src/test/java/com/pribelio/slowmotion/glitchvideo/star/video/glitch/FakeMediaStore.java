/*
 * Serves MediaStore URIs in Robolectric tests from an in-memory SQLite database. install registers
 * the provider under the media authority, and onCreate builds the audio, images and video tables.
 * Each query, insert, delete or update picks its table from the URI and hands the caller's
 * selection, arguments and sort to SQLite unchanged.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * Test stand-in for the device's MediaStore provider ("media"): one SQLite table per media kind
 * (audio, images, video) whose rows the tests insert; queries run the caller's SQL as the real
 * provider would.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * All three tables share this column list, so a ContentValues key outside it makes an insert
     * fail in any of them.
     */
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT, album TEXT,"
            + " album_id INTEGER, duration INTEGER, is_music INTEGER, date_added INTEGER, datetaken INTEGER,"
            + " _display_name TEXT, _size INTEGER, mime_type TEXT)";
    private SQLiteDatabase db;

    public static void install() {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so each provider instance starts with empty
        // tables.
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"audio", "images", "video"})
            db.execSQL("CREATE TABLE " + table + COLUMNS);
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return db.query(table(uri), projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, and that value then ends the returned URI.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
