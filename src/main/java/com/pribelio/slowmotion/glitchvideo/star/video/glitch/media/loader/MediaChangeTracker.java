/*
 * Watches the MediaStore image and video tables and turns their change notifications into a flag
 * that callers poll. registerObservers queries both tables and attaches a MediaStoreObserver to
 * each cursor; callbacks set the shared AtomicBoolean, throttled to ten-second gaps, and
 * consumeChange reads and clears it. release closes the cursors, detaches the last observer and
 * clears the flag.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.media.loader;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaChangeTracker {

    private static final String TAG = MediaChangeTracker.class.getSimpleName();
    private ContentResolver resolver;
    /**
     * Together with observer, holds only the last cursor and observer pair from addCursors, and
     * release unregisters just that pair.
     */
    private Cursor currentCursor = null;
    private ContentObserver observer = null;
    private ArrayList<Cursor> cursors = new ArrayList<Cursor>();
    private AtomicBoolean changed = new AtomicBoolean(false);
    private long lastChangeTime = 0;
    private long lastNotifyTime = 0;

    /**
     * Changes arriving within this many milliseconds of the last accepted one are dropped, not
     * deferred.
     */
    private long minIntervalMillis = 10000;

    public MediaChangeTracker(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Returns the pending flag and clears it in one atomic step.
     */
    public Boolean consumeChange() {
        return changed.getAndSet(false);
    }

    public void registerObservers() {
        // Failures are swallowed here, leaving registration partial or empty.
        try {
            Uri imagesUriExternal = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri videosUriExternal = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            Cursor imagesExternalCursor = resolver.query(imagesUriExternal, new String[]{"*"}, null, null, null);
            Cursor videosExternalCursor = resolver.query(videosUriExternal, new String[]{"*"}, null, null, null);

            if ((imagesExternalCursor == null || imagesExternalCursor.moveToFirst()) && videosExternalCursor != null) {
                videosExternalCursor.moveToFirst();
            }

            addCursors(imagesExternalCursor, videosExternalCursor);
        } catch (Exception ex) {
        }

    }

    private void addCursors(Cursor imagesExternalCursor, Cursor videosExternalCursor) {
        if (cursors == null) {
            cursors = new ArrayList<Cursor>();
        }
        if (imagesExternalCursor != null) {
            cursors.add(imagesExternalCursor);
        }
        if (videosExternalCursor != null) {
            cursors.add(videosExternalCursor);
        }

        // Loops over the whole list, so cursors kept from an earlier call get another observer
        // too.
        for (Cursor cursor : cursors) {
            currentCursor = cursor;
            observer = new MediaStoreObserver();
            cursor.registerContentObserver(observer);
        }
    }

    public void release() {
        if (cursors != null) {
            for (Cursor obj : cursors) {
                try {
                    obj.close();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (currentCursor != null) {
            if (observer != null) {
                currentCursor.unregisterContentObserver(observer);
            }
        }
        changed.set(false);
        cursors = null;
    }

    private class MediaStoreObserver extends ContentObserver {

        MediaStoreObserver() {
            // new Handler() binds to the calling thread's Looper, so without one the exception is
            // swallowed in registerObservers.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            lastChangeTime = System.currentTimeMillis();
            // lastNotifyTime starts at 0, so the first change passes; after one accepted at 0 s, a
            // change at 5 s is ignored and one at 12 s is accepted.
            if (lastChangeTime - lastNotifyTime > minIntervalMillis) {
                changed.set(true);
                lastNotifyTime = System.currentTimeMillis();
            }
        }
    }

}
