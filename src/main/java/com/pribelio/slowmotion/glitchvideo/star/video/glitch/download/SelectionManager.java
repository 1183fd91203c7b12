/*
 * Tracks a set of download tasks by item id, acts as each task's listener and relays their events
 * to one ItemListener. ids and items are parallel lists kept at matching positions: add appends to
 * both, and a complete or failed event removes the same position from both. An optional map
 * supplied by the caller receives each item's latest progress, starting at 0 when the item is
 * added.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.download;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SelectionManager implements DownloadTask.SelectionListener {
    private static final String TAG = "SelectionManager";
    // item id -> last progress reported for that item
    private HashMap<Integer, Integer> progressById;
    private ArrayList<Integer> ids = new ArrayList<>();
    private ArrayList<DownloadTask> items = new ArrayList<>();
    private final ItemListener listener;

    public interface ItemListener {
        void onDownloadStarted(int id);

        void onDownloadFailed(int code, int id);

        void onDownloadProgress(int id);

        void onDownloadComplete(int id);
    }

    public SelectionManager(ItemListener listener) {
        this.listener = listener;
    }

    public void setProgressMap(HashMap<Integer, Integer> progressById) {
        this.progressById = progressById;
    }

    /**
     * A repeated id is ignored, so the same item is never prepared or queued twice.
     */
    public void add(DownloadTask item, int id) {
        if (!this.ids.contains(id)) {
            this.ids.add(id);
            item.setListener(this);
            this.items.add(item);
            if (this.progressById != null) {
                this.progressById.put(id, 0);
            }
            item.prepare();
        }
    }

    /**
     * Starts every task still queued; finished and failed ones have already been removed from the
     * list.
     */
    public void startAll() {
        Iterator<DownloadTask> it = this.items.iterator();
        while (it.hasNext()) {
            it.next().start();
        }
    }

    public boolean contains(int id) {
        return this.ids.contains(id);
    }

    @Override
    public void onDownloadStarted(int id) {
        if (this.listener != null) {
            this.listener.onDownloadStarted(id);
        }
    }

    /**
     * Progress is stored only while a listener is set, as with the other events.
     */
    @Override
    public void onDownloadProgress(int progress, int id) {
        if (this.listener != null) {
            if (this.progressById != null) {
                this.progressById.put(id, progress);
            }
            this.listener.onDownloadProgress(id);
        }
    }

    @Override
    public void onDownloadComplete(int id) {
        // Without a listener, the finished task stays in both lists.
        if (this.listener != null) {
            // Example: with ids [7, 9], if 9 completes the index is 1, so both lists drop position
            // 1 and the listener receives 9.
            int index = this.ids.indexOf(id);
            this.items.remove(index);
            // index is a primitive int, so remove(int) takes the position rather than looking up
            // the value.
            this.listener.onDownloadComplete(this.ids.remove(index).intValue());
        }
    }

    @Override
    public void onDownloadFailed(int code, int id) {
        if (this.listener != null) {
            int index = this.ids.indexOf(id);
            this.items.remove(index);
            this.listener.onDownloadFailed(code, this.ids.remove(index).intValue());
        }
    }
}
