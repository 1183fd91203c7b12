/*
 * Turns the "movieDimensionList" array of a JSON object into VZMovieDimension objects in the same
 * order, copying each entry's identifier and title. Malformed text or any missing or mistyped key
 * throws JSONException, and the method then returns null rather than a partial array; an empty
 * list gives a zero-length array.
 */
package com.obnevex.cinemstar.apps;

import com.obnevex.cinema.moviesettings.VZMovieDimension;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieDimensionParser {

    private static final String TAG = "MovieDimensionParser";

    public static VZMovieDimension[] parseMovieDimensions(String jsonstring) {
        try {
            JSONObject jsonObject = new JSONObject(jsonstring);
            JSONArray array = jsonObject.getJSONArray("movieDimensionList");
            VZMovieDimension[] movieDimensions = new VZMovieDimension[array.length()];

            for( int i = 0; i < movieDimensions.length; i++ ) {
                JSONObject jsonobject = array.getJSONObject( i );
                VZMovieDimension movieDimension = new VZMovieDimension();
                movieDimension.mIdentifier = jsonobject.getString("identifier");
                movieDimension.mTitle = jsonobject.getString("title");
                movieDimensions[i] = movieDimension;
            }

            return movieDimensions;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
