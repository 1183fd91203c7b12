/*
 * Builds a JSON payload for a data-privacy request from the given identifiers and posts it as a
 * string from a pooled background thread, without reading the response.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks.gdpr;

import android.os.AsyncTask;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GdprQueryTask extends AsyncTask<String,Void,Void> {
    public GdprQueryTask() {
        super();
    }
    @Override
    protected Void doInBackground(String... params) {
        return queryGdpr(params);
    }


    protected Void queryGdpr(String... params) {
        // params[0] must be the serialized payload. The task returns null because it has no
        // result.
        HttpUtils.postJson("https://api.videoapp.example/gdpr/query/", params[0]);
        return null;
    }



    public static void sendGdprRequest(long requestDate, String deviceId, String email, String mixpanelId, String youtubeId, String deviceIdentifier){

        JSONObject payload = new JSONObject();

        try {
            payload.put("app_id", "com.example.videoapp");
            payload.put("request_date", requestDate);
            payload.put("device_id", deviceId);
            payload.put("contact_email", email);
            payload.put("mixpanel_id", mixpanelId);
            // userid carries the email as well, and the single deviceIdentifier fills all three id
            // fields below.
            payload.put("userid", email);
            payload.put("youtubeid", youtubeId);
            payload.put("branch_id", deviceIdentifier);
            payload.put("crashlytics_id", deviceIdentifier);
            payload.put("google_advertising_id", deviceIdentifier);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new GdprQueryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, payload.toString());
    }
}
