/*
 * Runs background startup jobs chosen by boolean flags in the starting intent's extras. Most jobs
 * fetch server JSON with plain GET requests and cache it in AppPreferences. onHandleIntent checks
 * the flags in a fixed order, so one intent can start several jobs in sequence, and an exception
 * that escapes a job skips the later flags. fetchUrl returns null on any failure, and callers
 * treat null as nothing to save. The recommended-video job can report to a ResultReceiver taken
 * from the same intent, and the music job chains asynchronous HttpRequestTask calls, fetching keys
 * before genres when asked.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.FreebiesList;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.HttpUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.download.DownloadStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.download.DownloadTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.download.HttpRequestTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.RecommendedVideo;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AppPreferences;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.RewardsUrls;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.TrialTimer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StartupService extends IntentService {

    private static final String TAG = "StartupService";
    /**
     * Set by captureReceiver and cleared after one send in storeRecommendedList. It stays set when
     * no list refetch happens.
     */
    private ResultReceiver resultReceiver;

    public StartupService() {
        super("Startup service");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        try {
            // A missing intent or missing extras ends the call before any job runs.
            if (intent == null) {
                Log.w(TAG, "onHandleIntent: no intent found");
                return;
            }
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                Log.w(TAG, "onHandleIntent: no bundle found");
                return;
            }

            // Every flag defaults to false, so only jobs the caller requested run.
            if (bundle.getBoolean("key_update_system_time", false)) {
                TrialTimer.getInstance().refreshTrial(getApplicationContext(), true);
            }

            // The receiver is captured first so that storeRecommendedList can notify it.
            if (bundle.getBoolean("key_init_recomdded_video_update", false)) {
                captureReceiver(intent);
                fetchRecommendedConfig();
            }
            if (bundle.getBoolean("key_thumbnail_download", false)) {
                downloadThumbnails();
            }

            if (bundle.getBoolean("key_init_fabric", false)) {
                if (GlitchStarUtils.getPreferences(AADazzleApplication.getAppContext()).getBoolean("track_crash_data", true))
                    try {
                        String googleAdvertisingID = GlitchStarUtils.getPreferences(AADazzleApplication.getAppContext()).getString("google_advertising_id", null);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
            }

            // Loads the base config first, then runs the store update, product info and freebies
            // fetches through the singletons.
            if (bundle.getBoolean("key_init_server_update", false)) {
                loadConfig();
                GateKeepClass.getInstance(this).getServerUpdate();
                GateKeepClass.getInstance(this).fetchProductInfo();
                FreebiesList.getInstance(this).fetchFreebiesInfo();
            }

            // Runs the same sequence as the server update and does the receipt validation reset
            // last.
            if (bundle.getBoolean("key_reset_receipt_validation", false)) {
                loadConfig();
                GateKeepClass.getInstance(this).getServerUpdate();
                GateKeepClass.getInstance(this).fetchProductInfo();
                FreebiesList.getInstance(this).fetchFreebiesInfo();
                GateKeepClass.getInstance(this).resetReceiptValidation();

            }


            // Runs loadConfig first. updateMusicLibrary then reads the genre list and the keys
            // flag from this same bundle.
            if (bundle.getBoolean("key_init_music_update", false)) {
                loadConfig();
                updateMusicLibrary(bundle);
            }

            if (bundle.getBoolean("key_init_freebies_reward_config", false)) {
                fetchFreebiesReward();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Prepares thumbnails for at most the first four recommended videos; with 6 entries, only
     * indexes 0 to 3 are handled. If loadRecommendedList returns null, size() throws
     * NullPointerException, the catch absorbs it, and no thumbnails are prepared.
     */
    private void downloadThumbnails() {
        try {
            DownloadStore.startDownload(this, true);
            ArrayList<RecommendedVideo> listRecommended = loadRecommendedList();

            if (listRecommended.size() > 0) {
                for (int i = 0; i < 4 && i < listRecommended.size(); i++) {
                    prepareThumbnailFile(listRecommended.get(i).getThumbnailUrl());
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats url as a file name under the thumbnails directory and creates the directory if
     * needed. A DownloadTask is started only for files that do not exist yet.
     */
    private void prepareThumbnailFile(String url) {
        try {
            File file = new File(GlitchStarUtils.sdThumbsDir);
            if (!file.exists())
                file.mkdirs();
            File thumbFile = new File(file.getPath() + File.separator + url);
            // Skips names whose canonical path leaves the thumbnails directory, such as one
            // starting with ../.
            if (!thumbFile.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator))
                return;
            if (!thumbFile.exists()) {
                // the list names the thumbnail; it lies under the recommended config's thumbnail path
                DownloadTask task = new DownloadTask();
                task.configure(GlitchStarUtils.getLocalizedPath(this, url), url, thumbFile.getPath(), url, 0);
                task.prepare();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps any earlier receiver when the intent carries none under receiverTag.
     */
    private void captureReceiver(Intent intent) {
        if (intent.getParcelableExtra("receiverTag") != null)
            resultReceiver = intent.getParcelableExtra("receiverTag");
    }

    /**
     * Fetches the base config and passes it to applyServerConfig. When the request fails, nothing
     * is applied.
     */
    private void loadConfig() {

        String versionDetails = fetchUrl(GlitchStarUtils.baseUrl);
        if (versionDetails != null)
            applyServerConfig(versionDetails);

    }

    /**
     * Parses the recommended config and saves it even when parsing failed and json is null. The
     * list is refetched when the stored version is null, differs from the config's version, or no
     * list data is saved. A config without version throws JSONException, which is caught, so the
     * list is not refetched.
     */
    private void applyRecommendedConfig(String jsonString) {
        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
        } catch (NullPointerException | JSONException e) {
        }

        AppPreferences appPreferences = AppPreferences.getInstance(this);
        String version = appPreferences.getApiVersionRecommendedVideo();
        appPreferences.saveRecommendedJson(json);

        if (json != null) {
            try {
                if (version == null || !json.getString("version").equals(version) || AppPreferences.getInstance(StartupService.this).getRecommendedVideoData() == null) {
                    storeRecommendedList("https://devweb.editor-app.example/android/api_2_0.php?query=recommended_list", json.getString("version"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the version only together with fetched data, so a failed fetch keeps the old version
     * and the next run tries again. The receiver gets code 105 whether or not the fetch succeeded,
     * then is dropped so it is notified once.
     */
    private void storeRecommendedList(String url, String version) {
        String jsonString = fetchUrl(url);
        if (jsonString != null) {
            AppPreferences.getInstance(StartupService.this).setApiVersionRecommendedVideo(version);
            AppPreferences.getInstance(StartupService.this).setRecommendedVideoData(jsonString);
        }
        if (resultReceiver != null) {
            Bundle resultDataBundle = new Bundle();
            resultDataBundle.putBoolean("serverupdate_videos", true);
            resultReceiver.send(105, resultDataBundle);
            resultReceiver = null;
        }
    }

    private void fetchRecommendedConfig() {
        String jsonString = fetchUrl("https://devweb.editor-app.example/android/api_2_0.php?query=recommended_config");
        applyRecommendedConfig(jsonString);
    }

    /**
     * Stores the rewards config only when the fetch succeeds, keeping the earlier value otherwise.
     */
    private void fetchFreebiesReward() {

        String url = RewardsUrls.rewardsUrl;
        String versionDetails = fetchUrl(url);
        if (versionDetails != null)
            AppPreferences.getInstance(this).setFreebiesRewardConfig(versionDetails);
    }

    /**
     * With the keys flag set, genres are fetched only after the key response is parsed and saved,
     * and a failed or malformed key response stops the genre fetch. Without the flag, genres are
     * fetched at once. An absent genre list is a null array, which fetchGenreTracks ignores.
     */
    private void updateMusicLibrary(Bundle bundle) {
        final String[] genres = bundle.getStringArray("key_init_genre_list_update");

        if (bundle.getBoolean("key_init_keys_update", false)) {

            HttpRequestTask requestTask = new HttpRequestTask();
            requestTask.setCacheEnabled(true);
            requestTask.setContentType("application/json");
            requestTask.setCallback(new HttpRequestTask.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        String accessKey = jsonObj.getString("access_key");
                        String secretAccessKey = jsonObj.getString("secret_access_key");
                        AppPreferences.getInstance(StartupService.this).setAccessKeys(accessKey, secretAccessKey);
                        fetchGenreTracks(genres);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {

                }
            });
            String url = "https://android.editor-app.example/api_2_0.php?query=s3config";
            requestTask.execute(url);
        } else {
            fetchGenreTracks(genres);
        }
    }

    private void fetchGenreTracks(final String[] genres) {

        if (genres == null || genres.length == 0)
            return;

        // Fetches the genres one after another, each request started from the previous response
        HttpRequestTask.ResponseCallback callback = new HttpRequestTask.ResponseCallback() {

            // Points at the genre whose response arrives next. With {"rock","pop"}, the ROCK
            // response is stored under rock, index becomes 1 and POP is requested. After that
            // response, index is 2 and the chain ends.
            int index = 0;

            @Override
            public void onResponse(String response) {
                AppPreferences.getInstance(StartupService.this).putEncryptedValue(genres[index], response);
                index++;
                if (index < genres.length)
                    fetchGenreTrack(genres[index], this);
            }

            // A failure ends the chain, so later genres are not requested.
            @Override
            public void onFailure() {

            }
        };
        fetchGenreTrack(genres[0], callback);
    }

    /**
     * Upper-cases the genre into the viztunes query and sends it with caching on. Any exception
     * while building or starting the request is dropped, which also ends the chain.
     */
    private void fetchGenreTrack(String genre, HttpRequestTask.ResponseCallback callback) {
        try {
            HttpRequestTask requestTask = new HttpRequestTask();
            requestTask.setContentType("application/json");
            requestTask.setCacheEnabled(true);
            requestTask.setCallback(callback);
            String url = "https://android.editor-app.example/api_2_0.php?query=viztunes" + "&genre=" + genre.toUpperCase();
            requestTask.execute(url);
        } catch (Exception e) {
        }
    }

    /**
     * When parsing succeeds, feedback_service is saved first. Cloud path and freebies product are
     * refreshed only when the stored version is null, differs from api_version, or no store
     * product is saved. The store and freebies fetches then run even if parsing failed. A missing
     * feedback_service, api_version or cloud_path key throws JSONException and skips everything
     * after it, including those fetches.
     */
    private void applyServerConfig(String jsonString) {
        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
        } catch (NullPointerException | JSONException e) {
            e.printStackTrace();
        }

        AppPreferences appPreferences = AppPreferences.getInstance(this);
        String version = appPreferences.getVersion();
        try {
            if (json != null) {
                appPreferences.setFeedbackService(json.getString("feedback_service"));

                if (version == null || !json.getString("api_version").equals(version) || AppPreferences.getInstance(StartupService.this).getStoreProduct() == null) {
                    AppPreferences.getInstance(StartupService.this).setCloudPath(json.getString("cloud_path"));
                    String freebies_url = GlitchStarUtils.buildSearchUrl(GlitchStarUtils.inAppsRewardUrl);
                    fetchCloudPath(freebies_url);
                }
            }

            GateKeepClass.getInstance(StartupService.this).fetchStoreInfo();

            FreebiesList.getInstance(this).fetchFreebiesInfo();
            GateKeepClass.getInstance(StartupService.this).updateStoreInfo();

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Saves the response as the freebies product even when it is null after a failed fetch, and
     * returns it.
     */
    private String fetchCloudPath(String url) {
        String jsonString = fetchUrl(url);
        AppPreferences.getInstance(this).setFreebiesProduct(jsonString);
        return jsonString;
    }

    /**
     * Sends a GET to the URL after HttpUtils.resolve and reads the whole body. Any failure is
     * logged and yields null, including an error status that makes getInputStream throw.
     */
    private String fetchUrl(String url) {
        try {
            URL requestUrl = new URL(HttpUtils.resolve(url));
            HttpURLConnection con = (HttpURLConnection) requestUrl.openConnection();
            con.setRequestMethod("GET");
            BufferedInputStream inputStream = new BufferedInputStream(con.getInputStream());
            return readStream(inputStream);
        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException: " + e.getMessage());
        } catch (ProtocolException e) {
            Log.e(TAG, "ProtocolException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
        return null;
    }

    /**
     * Appends a newline after every line, so non-empty text ends in one. On a read error, the text
     * read so far is returned, and the stream is closed in every case.
     */
    private String readStream(InputStream inputStream) {
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Parses the stored recommended JSON with Gson. It returns null when parsing throws, and Gson
     * also yields null when no data is stored.
     */
    public ArrayList<RecommendedVideo> loadRecommendedList() {
        try {

            String dataList = AppPreferences.getInstance(this).getRecommendedVideoData();
            Gson gson = new Gson();
            return gson.fromJson(dataList, new TypeToken<ArrayList<RecommendedVideo>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
