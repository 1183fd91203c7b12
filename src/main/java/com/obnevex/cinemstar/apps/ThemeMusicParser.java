/*
 * Turns the "vizMusicList" array of a JSON object into VZThemeMusic objects in order. All ten keys
 * are required: a single missing or mistyped key in any entry makes the whole call return null,
 * while an empty list gives a zero-length array.
 */
package com.obnevex.cinemstar.apps;

import com.obnevex.cinema.moviesettings.VZThemeMusic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeMusicParser {
    private static final String TAG = "ThemeMusicParser";

    public static VZThemeMusic[] parseThemeMusic(String jsonstring){
        try {
            JSONObject jsonObject = new JSONObject(jsonstring);
            JSONArray array = jsonObject.getJSONArray("vizMusicList");
            // The result is sized to the list, so index i of the result always matches entry i of
            // the list.
            VZThemeMusic[] themeMusics = new VZThemeMusic[array.length()];

            for(int i = 0; i < themeMusics.length; i++) {
                JSONObject jsonobject = array.getJSONObject(i);
                VZThemeMusic themeMusic = new VZThemeMusic();
                themeMusic.setIdentifier(jsonobject.getString("identifier"));
                themeMusic.setTitle(jsonobject.getString("title"));
                themeMusic.setRemoteMusicUrl(jsonobject.getString("remoteMusicUrl"));
                // The isPaid key feeds setPaid, and getBoolean also accepts the strings "true" and
                // "false".
                themeMusic.setPaid(jsonobject.getBoolean("isPaid"));
                themeMusic.setPlayStoreIdentifier(jsonobject.getString("playStoreIdentifier"));
                themeMusic.setDuration(jsonobject.getDouble("duration"));
                themeMusic.setLocationInDevice(jsonobject.getString("locationInDevice"));
                // The previewUrl key is stored through setPreviewLocation.
                themeMusic.setPreviewLocation(jsonobject.getString("previewUrl"));
                themeMusic.setThumbnailUrl(jsonobject.getString("thumbnailUrl"));
                themeMusic.setAuthor(jsonobject.getString("author"));
                themeMusics[i] = themeMusic;
            }
            return themeMusics;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
