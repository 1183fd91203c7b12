package com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the upload tags from the feed server in the background and keeps them for the tag
 * picker. The server answers a JSON array of {"id": int, "name": string}.
 */
public class TagFetchTask extends AsyncTask<Void, Void, TagFetchTask.TagEntry[]> {
    private static final String TAGS_URL = "https://android.videoapp.example/feed/gettags.php";
    private static volatile TagEntry[] tags;

    public static class TagEntry {
        public final int id;
        public final String name;

        TagEntry(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * The tags of the last fetch that succeeded, or null when none has.
     */
    public static TagEntry[] loadTags() {
        return tags;
    }

    @Override
    protected TagEntry[] doInBackground(Void... params) {
        String json = HttpUtils.fetchText(TAGS_URL);
        if (json == null) {
            return null;
        }
        try {
            JSONArray list = new JSONArray(json);
            TagEntry[] result = new TagEntry[list.length()];
            for (int i = 0; i < list.length(); i++) {
                JSONObject tag = list.getJSONObject(i);
                result[i] = new TagEntry(tag.getInt("id"), tag.getString("name"));
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(TagEntry[] result) {
        if (result != null) {
            tags = result;
        }
    }
}
