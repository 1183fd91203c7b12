/*
 * Turns the "movieDurationList" array of a JSON object into VZMovieDuration objects in order, each
 * with an identifier, a title and a duration. Malformed JSON or any missing or mistyped key
 * returns null instead of a partial array; an empty list gives a zero-length array.
 */
package com.obnevex.cinemstar.apps;

import com.obnevex.cinema.moviesettings.VZMovieDuration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieDurationParser {
    private static final String TAG = "MovieDurationParser";

    public static VZMovieDuration[] parseMovieDurations(String jsonstring) {
        try {
            JSONObject jsonObject = new JSONObject(jsonstring);
            JSONArray array = jsonObject.getJSONArray("movieDurationList");
            VZMovieDuration[] movieDurations = new VZMovieDuration[array.length()];

            for(int i = 0; i < movieDurations.length; i++) {
                JSONObject jsonobject = array.getJSONObject( i );
                VZMovieDuration movieDuration = new VZMovieDuration();
                movieDuration.mIdentifier = jsonobject.getString("identifier");
                movieDuration.mTitle = jsonobject.getString("title");
                // getDouble also accepts a number written as a JSON string.
                movieDuration.mDuration = jsonobject.getDouble("duration");
                movieDurations[i] = movieDuration;
            }
            return movieDurations;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
