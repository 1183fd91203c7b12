/*
 * Turns the "themesList" array of a JSON object into VZTheme objects in order, each with an
 * identifier, a title, a thumbnail URL and a video preview URL. Malformed JSON or a missing or
 * mistyped key in any entry returns null rather than a partial array; an empty list gives a
 * zero-length array.
 */
package com.obnevex.cinemstar.apps;

import com.obnevex.cinema.moviesettings.VZTheme;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeParser {
    private static final String TAG = "ThemeParser";

    public static VZTheme[] parseThemes(String jsonstring) {
        try {
            JSONObject jsonObject = new JSONObject(jsonstring);
            JSONArray array = jsonObject.getJSONArray("themesList");
            VZTheme[] themes = new VZTheme[array.length()];

            for(int i = 0; i < themes.length; i++) {
                JSONObject jsonobject = array.getJSONObject(i);
                VZTheme theme = new VZTheme();
                theme.setIdentifier(jsonobject.getString("identifier"));
                theme.setTitle(jsonobject.getString("title"));
                theme.setThumbnailURL(jsonobject.getString("thumbnailUrl"));
                theme.setVideoPreviewURL(jsonobject.getString("videoPreviewUrl"));
                themes[i] = theme;
            }
            return themes;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
