package com.pribelio.slowmotion.glitchvideo.star.video.glitch.remote;

import android.os.Handler;
import android.os.Looper;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.AsyncFetcher;
import com.obnevex.multimedia.utils.CryptoHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; the country lookup starts once, when the instance is first created.
 */
public class CountryLocator {
    private static final String TAG = "CountryLocator";
    private static CountryLocator instance;
    private DataReadyListener listener;
    private String countryCode = "";
    /**
     * Product ids keyed to the country codes they are offered in. Its remote source is not in the
     * project, so it stays empty and the callers use the 12-month trial product.
     */
    private final HashMap<String, ArrayList<String>> dataList = new HashMap<>();
    /**
     * Set on the main thread once the lookup has ended.
     */
    private boolean dataReady;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private CountryLocator() {
        initialize();
        fetchCountry();
    }

    /**
     * A listener set after the lookup has ended is handed the map as well.
     */
    public void setListener(DataReadyListener listener) {
        this.listener = listener;
        if (dataReady)
            deliverData();
    }

    /**
     * Hands the map to the listener on the main thread, where the callers set up the store.
     */
    private void deliverData() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dataReady = true;
                if (listener != null)
                    listener.onDataReady(dataList);
            }
        });
    }

    /**
     * The first call creates the instance and starts the network lookup; later calls reuse it.
     */
    public static CountryLocator getInstance() {
        if (instance == null) {
            instance = new CountryLocator();
        }
        return instance;
    }

    public void refresh() {
    }

    /**
     * Empty string until a response has been parsed; stays empty if the response is null or has no
     * countryCode.
     */
    public String getCountryCode() {
        return countryCode;
    }

    // Looks up the country code of the device's IP address.
    private void fetchCountry() {
        String apiUrl = "http://pro.ip-api.com/json/?key=" + CryptoHelper.getInstance().decryptBase64("bF20SCXMgHPF8/8mIfAaQg==");
        new AsyncFetcher().fetch(apiUrl, new AsyncFetcher.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // A null response or JSON without countryCode leaves the previous value unchanged.
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        countryCode = json.getString("countryCode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                deliverData();
            }
        });
    }

    private void initialize() {

    }

    private void release() {

    }

    public interface DataReadyListener {
        void onDataReady(HashMap<String, ArrayList<String>> dataList);
    }
}
