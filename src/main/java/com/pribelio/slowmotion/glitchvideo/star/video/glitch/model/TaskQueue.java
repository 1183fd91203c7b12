/*
 * Runs Recorder downloads keyed by integer ids and keeps ids and recorders in two lists whose
 * positions match. enqueue starts each recorder at once. Start, progress and completion callbacks
 * are credited to the first queued id, while a failure looks up its own id. Progress is written
 * into a map that the caller supplies through setProgress.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.model;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.Recorder;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskQueue implements Recorder.RecorderListener {
    private static final String TAG = "TaskQueue";
    private ArrayList<Integer> ids = new ArrayList<>();
    private ArrayList<Recorder> recorders = new ArrayList<>();
    /**
     * Owned by the caller and null until setProgress is called; it must be set before any progress
     * callback arrives while a listener is present.
     */
    private HashMap<Integer,Integer> progress ;
    private final TaskQueueListener listener;

    public void setProgress(HashMap<Integer, Integer> progress){
        this.progress = progress;
    }

    public TaskQueue(final TaskQueueListener listener){
        this.listener = listener;
    }

    /**
     * A repeated id is ignored. The listener is attached before startDownload, so callbacks fired
     * as the download starts are received.
     */
    public void enqueue(final Recorder recorder, final int id){
        if (ids.contains(id))
        {
            return;
        }
        ids.add(id);
        recorder.setRecorderListener(this);
        recorders.add(recorder);
        recorder.startDownload();
    }

    /**
     * Cancels the recorder without removing its entry; an id that is not queued is ignored.
     */
    public void stop(int id){
        int idx = ids.indexOf(id);
        if (idx > -1){
            Recorder r = recorders.get(idx);
            r.cancelDownload();
        }
    }

    public void cancelAll() {
        for (Recorder recorder: recorders)
        {
            recorder.cancelDownload();
        }
        recorders.clear();
        ids.clear();
    }

    public boolean isQueued(int id){
        return ids.contains(id);
    }

    /**
     * ids.get(0) is unboxed for the comparison with the int, so values are compared rather than
     * Integer objects.
     */
    public boolean isFirstQueued(int id){
        return ids.size() > 0 && ids.get(0) != null && ids.get(0) == id;
    }

    @Override
    public void onRecordingStarted() {
        if(listener != null){
            listener.onStarted(ids.get(0));
        }
    }

    @Override
    public void onProgressUpdated(int percent) {
        if (listener != null){
            progress.put(ids.get(0), percent);
            listener.onUpdated(ids.get(0));
        }
    }

    /**
     * Removes the head entry, whichever recorder stopped; it does nothing without a listener or
     * when the queue is empty.
     */
    @Override
    public void onRecordingStopped() {
        if (listener != null && recorders.size() > 0) {
            recorders.remove(0);
            int id = ids.remove(0);
            listener.onCompleted(id);
        }
    }

    /**
     * The failing id must be queued. The error code reaches the listener as the first argument of
     * onFailed.
     */
    @Override
    public void onRecordingFailed(int errorCode, int id) {
        if (listener != null && recorders.size() > 0){
            int idx = ids.indexOf(id);
            recorders.remove(idx);
            int localId = ids.remove(idx);
            listener.onFailed(errorCode,localId);
        }
    }

    public interface TaskQueueListener {
        void onStarted(int id);
        void onUpdated(int id);
        void onCompleted(int id);
        void onFailed(int progress,int id);
    }
}
