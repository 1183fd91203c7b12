/*
 * Sends a new display name and thumbnail link for the logged-in user to the feed server in the
 * background, yielding true when any response text comes back.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.feed;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.HttpUtils;

import android.net.Uri;
import android.os.AsyncTask;

import java.util.Locale;

public class UpdateUserNameTask extends AsyncTask<String, Void, Boolean> {
    @Override
    protected Boolean doInBackground(String... params) {
        return updateUserName(params);
    }

    protected Boolean updateUserName(String... params) {
        // params are the name, thumbnail link and user id, in that order; only the first two are
        // URL-encoded.
        if (HttpUtils.fetchRawText(String.format(Locale.US, "https://android.videoapp.example/feed/updateUserDpName.php?name=%1$s&thumbLink=%2$s&_loggedInUser=%3$s", new Object[]{Uri.encode(params[0]), Uri.encode(params[1]), params[2]})) != null) {
            return Boolean.valueOf(true);
        }
        return Boolean.valueOf(false);
    }
}
