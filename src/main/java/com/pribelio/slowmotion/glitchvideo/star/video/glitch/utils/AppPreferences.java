/*
 * Wraps a private SharedPreferences file behind one process-wide instance, with typed getters and
 * setters over fixed keys. String values go through putRawValue and getRawValue, which treat null
 * as removal and as absence. The encrypted pair wraps those calls with CryptoHelper's Base64
 * encryption. The recommended-video config is stored as one JSON string and parsed on each read of
 * a field. Writes use apply, so they reach disk asynchronously while reads see the new value at
 * once.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obnevex.multimedia.utils.CryptoHelper;

import org.json.JSONObject;

/**
 * The app's stored settings and server data: server config (cloud path, feedback service, api
 * version), the recommended-video config and list, store and freebies JSON, first-launch and
 * visit dates. Encrypted values go through CryptoHelper; a null value removes the key.
 */
public class AppPreferences {

    private static final String KEY_API_VERSION = "api_version";
    private static final String KEY_FEEDBACK_SERVICE = "feedback_service";
    private static final String KEY_CLOUD_PATH = "cloud_path";
    private static final String KEY_RECOMMENDED_VERSION = "recommended_api_version";
    private static final String KEY_RECOMMENDED_CONFIG = "recommended_config";
    private static final String KEY_RECOMMENDED_DATA = "recommended_data";
    private static final String KEY_FREEBIES_PRODUCT = "freebies_product";
    private static final String KEY_STORE_CATEGORY = "store_category";
    private static final String KEY_FREEBIES_REWARD_CONFIG = "freebies_reward_config";
    private static final String KEY_ACCESS_KEY = "access_key";
    private static final String KEY_SECRET_ACCESS_KEY = "secret_access_key";
    private static final String KEY_DRAWER = "drawer_preference";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_FIRST_LAUNCH_DATE = "first_launch_date";
    private static final String KEY_LAST_VISIT_DATE = "last_visit_date";

    /**
     * Created once with the application context, so it holds no activity, and later calls ignore
     * their context argument.
     */
    private static AppPreferences instance;
    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null)
            instance = new AppPreferences(context);
        return instance;
    }

    public String getRawValue(String key) {
        return prefs.getString(key, null);
    }

    public void putRawValue(String key, String value) {
        // Null removes the key, so a later getRawValue returns null rather than an empty string.
        if (value == null)
            prefs.edit().remove(key).apply();
        else
            prefs.edit().putString(key, value).apply();
    }

    public String getEncryptedValue(String key) {
        String value = getRawValue(key);
        // Returns null for a missing key; otherwise the stored Base64 text is decrypted.
        return value == null ? null : CryptoHelper.getInstance().decryptBase64(value);
    }

    public void putEncryptedValue(String key, String value) {
        putRawValue(key, value == null ? null : CryptoHelper.getInstance().encryptToBase64(value));
    }

    public String getVersion() {
        return getRawValue(KEY_API_VERSION);
    }

    public void setFeedbackService(String value) {
        putRawValue(KEY_FEEDBACK_SERVICE, value);
    }

    public void setCloudPath(String value) {
        putRawValue(KEY_CLOUD_PATH, value);
    }

    /** The content host (cloud_path of the server config) that the relative paths below hang on. */
    public String getCloudfront() {
        // Defaults to an empty string, unlike the raw getters, so joining it with a path never
        // inserts the text null.
        return prefs.getString(KEY_CLOUD_PATH, "");
    }

    public String getVideoPathHighres() {
        return recommendedConfig("video_path_highres");
    }

    public String getVideoPathLowres() {
        return recommendedConfig("video_path_lowres");
    }

    public String getThumbnailPathRecommended() {
        return recommendedConfig("thumbnail_path");
    }

    private String recommendedConfig(String name) {
        try {
            // The whole config is parsed on each call. A missing config, a missing name or
            // malformed JSON all give an empty string.
            return new JSONObject(prefs.getString(KEY_RECOMMENDED_CONFIG, "{}")).optString(name, "");
        } catch (Exception e) {
            return "";
        }
    }

    public void saveRecommendedJson(JSONObject json) {
        // A null object is ignored and the stored config is kept, unlike putRawValue, where null
        // removes the key.
        if (json != null)
            putRawValue(KEY_RECOMMENDED_CONFIG, json.toString());
    }

    public String getApiVersionRecommendedVideo() {
        return getRawValue(KEY_RECOMMENDED_VERSION);
    }

    public void setApiVersionRecommendedVideo(String version) {
        putRawValue(KEY_RECOMMENDED_VERSION, version);
    }

    public String getRecommendedVideoData() {
        return getRawValue(KEY_RECOMMENDED_DATA);
    }

    public void setRecommendedVideoData(String json) {
        putRawValue(KEY_RECOMMENDED_DATA, json);
    }

    public void setAccessKeys(String accessKey, String secretAccessKey) {
        // Both values are stored encrypted, and a null argument removes that key.
        putEncryptedValue(KEY_ACCESS_KEY, accessKey);
        putEncryptedValue(KEY_SECRET_ACCESS_KEY, secretAccessKey);
    }

    public String getFreebiesProduct() {
        return getRawValue(KEY_FREEBIES_PRODUCT);
    }

    public void setFreebiesProduct(String json) {
        putRawValue(KEY_FREEBIES_PRODUCT, json);
    }

    /** The stored product list when it was saved encrypted. */
    public String getDecryptedFreebiesProduct() {
        String value = getFreebiesProduct();
        return value == null ? null : CryptoHelper.getInstance().decryptBase64(value);
    }

    /** The stored product list; null until the first server or store write. */
    public String getStoreProduct() {
        return getFreebiesProduct();
    }

    public void setStoreCategory(String json) {
        putRawValue(KEY_STORE_CATEGORY, json);
    }

    public void setFreebiesRewardConfig(String json) {
        putRawValue(KEY_FREEBIES_REWARD_CONFIG, json);
    }

    public boolean isDrawerPreferenceSet() {
        return prefs.getBoolean(KEY_DRAWER, false);
    }

    public void setDrawerPreference(boolean value) {
        // Booleans and longs bypass putRawValue, so they have no path that removes the key.
        prefs.edit().putBoolean(KEY_DRAWER, value).apply();
    }

    public boolean isFirstLaunch() {
        // Defaults to true, so a fresh install counts as a first launch until
        // setFirstLaunch(false) is called.
        return prefs.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean value) {
        prefs.edit().putBoolean(KEY_FIRST_LAUNCH, value).apply();
    }

    public void setFirstLaunchDate(long time) {
        prefs.edit().putLong(KEY_FIRST_LAUNCH_DATE, time).apply();
    }

    public long getLastVisitDate() {
        // 0 means no visit has been stored yet.
        return prefs.getLong(KEY_LAST_VISIT_DATE, 0);
    }

    public void setLastVisitDate(long time) {
        prefs.edit().putLong(KEY_LAST_VISIT_DATE, time).apply();
    }
}
