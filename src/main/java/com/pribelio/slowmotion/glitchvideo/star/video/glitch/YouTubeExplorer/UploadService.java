package com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.youtube.YouTube;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Uploads the video the upload screen hands over (data URI, title, description, tag ids) to
 * YouTube as the Google account chosen on that screen ("AccountKey" in the default preferences).
 */
public class UploadService extends IntentService {

    public UploadService() {
        super("UploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        VideoUploader.upload(this, youTube(this), intent.getData(),
                intent.getStringExtra(UploadExtraKeys.TITLE_KEY),
                intent.getStringExtra(UploadExtraKeys.DESCRIPTION_KEY),
                tagNames(intent.getIntArrayExtra("key_tags")));
    }

    /**
     * The YouTube client signed in as the chosen account, as the upload and the share screen's
     * channel lookup use it.
     */
    public static YouTube youTube(Context context) {
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, Arrays.asList(YouTubeScopes.SCOPES));
        credential.setSelectedAccountName(PreferenceManager.getDefaultSharedPreferences(context).getString("AccountKey", null));
        return new YouTube.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), credential)
                .setApplicationName(context.getString(R.string.app_name))
                .build();
    }

    /**
     * The names of the picked tags among those TagFetchTask loaded.
     */
    private static List<String> tagNames(int[] ids) {
        List<String> names = new ArrayList<>();
        TagFetchTask.TagEntry[] tags = TagFetchTask.loadTags();
        if (ids == null || tags == null)
            return names;
        for (int id : ids)
            for (TagFetchTask.TagEntry tag : tags)
                if (tag.id == id)
                    names.add(tag.name);
        return names;
    }
}
