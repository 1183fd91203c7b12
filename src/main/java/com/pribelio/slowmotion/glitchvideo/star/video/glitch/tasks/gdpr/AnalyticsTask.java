package com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks.gdpr;

import android.app.Activity;
import android.os.AsyncTask;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task started by sendAnalytics with the caller's activity as its only parameter: posts
 * the payload to the GDPR endpoint. Its result comes from processActivities, which returns null.
 */
public class AnalyticsTask extends AsyncTask<Activity,Void,Integer> {
    /**
     * The payload built for this task alone, so a later sendAnalytics call cannot change it.
     */
    private JSONObject taskPayload;

    public AnalyticsTask() {
        super();
    }

    @Override
    protected Integer doInBackground(Activity... activities) {
        return processActivities(activities);
    }

    protected Integer processActivities(Activity... activities) {
        HttpUtils.postJson("https://api.videoapp.example/gdpr/query/", taskPayload.toString());
        return null;
    }

    /**
     * Builds the payload first, then starts a new task on the shared thread pool.
     */
    public static void sendAnalytics(long requestDate, String deviceId, String mixpanelId, String userId, String youtubeId, String deviceIdentifier, Activity activity){

        JSONObject payload = new JSONObject();

        try {
            payload.put("app_id", "com.example.videoapp");
            payload.put("request_date", requestDate);
            payload.put("device_id", deviceId);
            payload.put("mixpanel_id", mixpanelId);
            payload.put("userid", userId);
            payload.put("youtubeid", youtubeId);
            // The same deviceIdentifier fills this key and the next two.
            payload.put("branch_id", deviceIdentifier);
            payload.put("crashlytics_id", deviceIdentifier);
            payload.put("google_advertising_id", deviceIdentifier);
        } catch (JSONException e) {
            // A failed put leaves the payload partly filled, and the task is still started.
            e.printStackTrace();
        }

        AnalyticsTask task = new AnalyticsTask();
        task.taskPayload = payload;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
    }
}
