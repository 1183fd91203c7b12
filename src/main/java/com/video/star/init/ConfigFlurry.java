/*
 * Fetches remote configuration through Flurry and keeps the results for the rest of the app.
 * funcQueryFlurry resets two flags, builds the Flurry agent, registers a listener and starts an
 * asynchronous fetch. A successful fetch is activated, and the first onActivateComplete of each
 * query runs initData. initData fills the static listMoreAppObject and mListUpdateVersion lists
 * and writes ad unit ids, per network and format, into the SharedPreferences file named after the
 * package. The getters read those ids back with "" as the default, and two back-press counters
 * live in the same file with 1 as the default.
 */
package com.video.star.init;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryConfig;
import com.flurry.android.FlurryConfigListener;
import com.video.star.config.SecurityUtils;
import com.video.star.moreapp.MoreAppObject;
import com.video.star.updateapp.UpdatedModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import video.app.AdConfig;

public class ConfigFlurry {
    private static final String CHECK_FB = "CHECK_FB";
    private static final String ID_BANNER_FB = "ID_BANNER_FB";
    private static final String ID_NATIVE_FB = "ID_NATIVE_FB";
    private static final String ID_NATIVE_BANNER_FB = "ID_NATIVE_BANNER_FB";
    private static final String ID_BANNER_ADMOB = "ID_BANNER_ADMOB";
    private static final String ID_NATIVE_ADMOB = "ID_NATIVE_ADS";
    private static final String ID_NATIVE_BANNER_ADMOB = "ID_NATIVE_BANNER_ADMOB";
    public static String TAG = ConfigFlurry.class.getName();
    /**
     * initData appends to this list and nothing here clears it, so each query that reaches
     * initData adds its apps after any that are already present.
     */
    public static ArrayList<MoreAppObject> listMoreAppObject = new ArrayList<>();
    /**
     * Gets one entry per initData run, and only if the whole update JSON parses.
     */
    public static ArrayList<UpdatedModel> mListUpdateVersion = new ArrayList<>();
    /**
     * isCheckQuery makes initData run at most once per funcQueryFlurry call, even if
     * onActivateComplete fires again.
     */
    private static boolean isCheckQuery = false, isCheckChangeScreen = false;

    /**
     * This is package-private, so it is started from code in the init package; pass the activity
     * whose preferences should receive the ad ids.
     */
    static void funcQueryFlurry(Activity activity) {
        try {
            // These are reset first so that a new query can run initData again.
            isCheckQuery = false;
            isCheckChangeScreen = false;
            SecurityUtils.decode("SzVZUTIzRkdaQ0o2S05DV0I5V1g=");
            String apiKey = "YOUR_FLURRY_API_KEY";
            setupFlurry(activity, apiKey);

            // The listener is registered before fetchConfig, so the callbacks for this fetch reach
            // it.
            FlurryConfig mFlurryConfig = FlurryConfig.getInstance();
            mFlurryConfig.registerListener(new FlurryConfigListener() {

                @Override
                public void onFetchSuccess() {
                    // Activation makes the fetched values readable through getString; parsing
                    // waits for onActivateComplete.
                    mFlurryConfig.activateConfig();
                    Log.e("TAGGGGG", "onFetchSuccess");
                }

                @Override
                public void onFetchNoChange() {

                }

                @Override
                public void onFetchError(boolean b) {
                    Log.e("TAGGGGG", "onFetchError");
                    if (!isCheckChangeScreen) {
                        isCheckChangeScreen = true;
                    }
                }

                @Override
                public void onActivateComplete(boolean b) {
                    Log.e("TAGGGGG", "onActivateComplete");
                    // Runs initData with the activity that was captured when the query started.
                    if (!isCheckQuery) {
                        initData(mFlurryConfig, activity);
                        isCheckQuery = true;
                    }
                }
            });
            // Returns at once, and results arrive only through the listener, so nothing has been
            // parsed yet when funcQueryFlurry returns.
            mFlurryConfig.fetchConfig();
        } catch (Exception e) {
            Log.e("TAGGGGG", "Exception__total: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Must run before FlurryConfig is used, which is why funcQueryFlurry calls it first.
     */
    public static void setupFlurry(Activity activity, String apiKey) {
        new FlurryAgent.Builder().build(activity, apiKey);
    }

    /**
     * Parses "ma" in its own try block, then the three ad sections and "updatev" in a second one.
     * Within the second block, the first missing key or bad JSON skips every later step; a
     * malformed "ma" does not affect the ad ids or update info. When a key is absent, its "-1"
     * default does not decode to JSON, so parsing stops there.
     */
    private static void initData(FlurryConfig mFlurryConfig, Activity activity) {
        try {
            // After decoding, the expected shape is {"apps":[{...}]}, where each app carries pkm,
            // icon, des, cover, title, priority, numberRate and totalDownload as strings.
            String strQueryFlurry = mFlurryConfig.getString("ma", "-1");
            String strDecodeFlurry = SecurityUtils.decode(strQueryFlurry);
            JSONObject jsonObject = new JSONObject(strDecodeFlurry);
            // getJSONArray throws if "apps" is missing, and the list is then left unchanged.
            JSONArray jsArray = jsonObject.getJSONArray("apps");
            int size = jsArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject mObject = jsArray.getJSONObject(i);
                // priority goes through Integer.parseInt, so "3" gives 3, while "high" throws and
                // ends the loop; apps added before that stay in the list.
                MoreAppObject moreAppObject = new MoreAppObject(mObject.getString("pkm"), mObject.getString("icon"), mObject.getString("des")
                        , mObject.getString("cover"), mObject.getString("title"), Integer.parseInt(mObject.getString("priority")), mObject.getString("numberRate"),
                        mObject.getString("totalDownload"));
                // Apps are kept in JSON array order; priority is stored but nothing here sorts by
                // it.
                listMoreAppObject.add(moreAppObject);
            }
        } catch (Exception e) {
            Log.e("TAGGGGG", "Exception_moreApps: " + e.getMessage());
            e.printStackTrace();
        }
        try {
            // Each ad section must be JSON like {"ads":[{"type":"admob","id":"..."}]}, and a type
            // of "fb" or "admob" chooses which setter stores the id.
            String idNative = AdConfig.getID("Native", "run_app", activity);
            JSONObject jsonGetNative = new JSONObject(idNative);
            JSONArray jsonNative = jsonGetNative.getJSONArray("ads");

            // Entries of any other type are skipped. When two entries share a type, the later id
            // overwrites the earlier one, since both go to the same key.
            for (int j = 0; j < jsonNative.length(); j++) {
                JSONObject jsonGetIDNative = jsonNative.getJSONObject(j);
                if (jsonGetIDNative.getString("type").equals("fb")) {
                    setIdNativeFacebook(activity, jsonGetIDNative.getString("id"));
                } else if (jsonGetIDNative.getString("type").equals("admob")) {
                    setIdNativeAdMob(activity, jsonGetIDNative.getString("id"));
                }
            }
            // Reached only if the native section parsed; it has the same shape and follows the
            // same rules.
            String idBanner = AdConfig.getID("Banner", "run_app", activity);
            JSONObject jsonGetBanner = new JSONObject(idBanner);
            JSONArray jsonBanner = jsonGetBanner.getJSONArray("ads");

            for (int j = 0; j < jsonBanner.length(); j++) {
                JSONObject jsonGetIDBanner = jsonBanner.getJSONObject(j);
                if (jsonGetIDBanner.getString("type").equals("fb")) {
                    setIdBannerFacebook(activity, jsonGetIDBanner.getString("id"));
                } else if (jsonGetIDBanner.getString("type").equals("admob")) {
                    setIdBannerAdMob(activity, jsonGetIDBanner.getString("id"));
                }
            }
            // Reached only if both earlier sections parsed, and it is parsed the same way.
            String idNativeBanner = AdConfig.getID("NativeBanner", "run_app", activity);
            JSONObject jsonGetNativeBanner = new JSONObject(idNativeBanner);
            JSONArray jsonNativeBanner = jsonGetNativeBanner.getJSONArray("ads");

            for (int j = 0; j < jsonNativeBanner.length(); j++) {
                JSONObject jsonGetIDNativeBanner = jsonNativeBanner.getJSONObject(j);
                if (jsonGetIDNativeBanner.getString("type").equals("fb")) {
                    setIdNativeBannerFacebook(activity, jsonGetIDNativeBanner.getString("id"));
                } else if (jsonGetIDNativeBanner.getString("type").equals("admob")) {
                    setIdNativeBannerAdMob(activity, jsonGetIDNativeBanner.getString("id"));
                }
            }

            // Update info comes last, so it is added only when all three ad sections parsed.
            String strQueryUpdateFlurry = mFlurryConfig.getString("updatev", "-1");
            String strDecodeUpdateFlurry = SecurityUtils.decode(strQueryUpdateFlurry);
            // The object needs title, des, status, url, force and version_code; a missing key
            // throws, and then no model is added.
            JSONObject jsonObjectUpdate = new JSONObject(strDecodeUpdateFlurry);
            UpdatedModel updateAppObject = new UpdatedModel();
            updateAppObject.setTitle(jsonObjectUpdate.getString("title"));
            updateAppObject.setDes(jsonObjectUpdate.getString("des"));
            // getInt and getBoolean also accept string forms, so "2" gives 2 and "true" gives
            // true.
            updateAppObject.setStatus(jsonObjectUpdate.getInt("status"));
            updateAppObject.setUrl(jsonObjectUpdate.getString("url"));
            updateAppObject.setUrl(jsonObjectUpdate.getString("url"));
            updateAppObject.setForce(jsonObjectUpdate.getBoolean("force"));
            updateAppObject.setVersionCode(jsonObjectUpdate.getInt("version_code"));
            mListUpdateVersion.add(updateAppObject);
        } catch (Exception e) {
            Log.e("TAGGGGG", "Exception_onActivateComplete: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Each setter opens the package-named preferences and uses apply(). That updates memory at
     * once and writes to disk in the background, so the getters see the new value right away.
     */
    private static void setIdBannerFacebook(Activity activity, String idAds) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putString(ID_BANNER_FB, idAds);
        editor.apply();
    }

    private static void setIdNativeFacebook(Activity activity, String idAds) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putString(ID_NATIVE_FB, idAds);
        editor.apply();
    }

    private static void setIdNativeBannerFacebook(Activity activity, String idAds) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putString(ID_NATIVE_BANNER_FB, idAds);
        editor.apply();
    }

    private static void setIdNativeBannerAdMob(Activity activity, String idAds) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putString(ID_NATIVE_BANNER_ADMOB, idAds);
        editor.apply();
    }

    private static void setEnableFB(Activity activity, String idAds) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putString(CHECK_FB, idAds);
        editor.apply();
    }

    private static void setIdNativeAdMob(Activity activity, String idAds) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putString(ID_NATIVE_ADMOB, idAds);
        editor.apply();
    }

    private static void setIdBannerAdMob(Activity activity, String idAds) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putString(ID_BANNER_ADMOB, idAds);
        editor.apply();
    }

    /**
     * Returns "" until initData has stored an id under this key; the same holds for each id getter
     * below.
     */
    public static String getIdBannerFB(Activity activity) {
        return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getString(ID_BANNER_FB, "");
    }

    public static String getIdNativeFB(Activity activity) {
        return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getString(ID_NATIVE_FB, "");
    }

    public static String getIdNativeBannerFB(Activity activity) {
        return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getString(ID_NATIVE_BANNER_FB, "");
    }

    public static String getIdNativeBannerAdMob(Activity activity) {
        return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getString(ID_NATIVE_BANNER_ADMOB, "");
    }

    public static String getEnableFB(Activity activity) {
        return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getString(CHECK_FB, "");
    }

    public static String getIdBannerAdMob(Activity activity) {
        return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getString(ID_BANNER_ADMOB, "");
    }

    public static String getIdNativeAdMob(Activity activity) {
        return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getString(ID_NATIVE_ADMOB, "");
    }

    /**
     * The count saved here is written when OK is tapped in BackAppDialog, and reading it returns 1
     * when nothing is stored.
     */
    private static final String NUMBER_BACK_APP = "NUMBER_BACK_APP";

    /**
     * Overwrites any earlier count and stores the value as given, with no range check.
     */
    public static void setNumberBackApp(Activity activity, int numberBack) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putInt(NUMBER_BACK_APP, numberBack);
        editor.apply();
    }

    public static int getNumberBackApp(Activity activity) {
        return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getInt(NUMBER_BACK_APP, 1);
    }

    /**
     * A separate counter with the same storage and the same default of 1.
     */
    private static final String NUMBER_BACK_FILE = "NUMBER_BACK_FILE";

    public static void setNumberBackFile(Activity activity, int numberBack) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putInt(NUMBER_BACK_FILE, numberBack);
        editor.apply();
    }

    public static int getNumberBackFile(Activity activity) {
        return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getInt(NUMBER_BACK_FILE, 1);
    }
}
