/*
 * Turns a URL's query string into a map from key to value.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.feed;

import android.net.Uri;

import java.util.HashMap;

public class UrlUtils {
    public static HashMap<String, String> parseQueryParams(String url) {
        Uri uri = Uri.parse(url);
        HashMap<String, String> params = new HashMap<>();
        for (String key : uri.getQueryParameterNames()) {
            if (key != null) {
                // For a repeated key this yields only its first value, and a null value is
                // skipped.
                String value = uri.getQueryParameter(key);
                if (value != null) {
                    params.put(key, value);
                }
            }
        }
        return params;
    }
}
