/*
 * Converts a store price from a local currency into US dollars off the main thread. convertAsync
 * starts the task on the shared pool. doInBackground fetches the latest USD-based rates and
 * divides the amount by the rate for currencyCode, and onPostExecute reports the result through
 * the listener. The amount field is written during the background step and read later on the main
 * thread. As an AsyncTask, each instance runs only once.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.analytics;

import android.os.AsyncTask;

import com.obnevex.multimedia.utils.CryptoHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.HttpUtils;

import org.json.JSONObject;

public class PriceConverter extends AsyncTask<Float, Void, Float> {
    public interface PriceConversionListener {
        void onPriceConverted(StoreProduct product, Float actualAmount, Float converterAmount, String actualCurrency, String convertedCurrency);
        void onPriceConversionFailed(StoreProduct product, Float actualAmount, Float converterAmount, String actualCurrency, String convertedCurrency);
    }

    private String currencyCode;
    private StoreProduct product;
    private float amount;
    private PriceConversionListener listener;

    public PriceConverter(StoreProduct product, String currency, PriceConversionListener listener) {
        this.currencyCode = currency;
        this.product = product;
        this.listener = listener;
    }

    public void convertAsync(float actualAmount) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, Float.valueOf(actualAmount));
    }

    @Override
    protected Float doInBackground(Float... parameters) {
        return fetchRate(parameters);
    }

    @Override
    protected void onPostExecute(Float result) {
        deliverRate(result);
    }

    protected Float fetchRate(Float... parameters) {
        // Stays 0.0 if no amount is passed, the currency is missing, or the reply fails to parse.
        Float result = 0.0f;
        if (parameters.length == 0) {
            return result;
        }

        amount = parameters[0];
        String baseCurrency = "USD";
        String json = HttpUtils.fetchText(String.format("https://openexchangerates.org/api/latest.json?" +
                "app_id=%s&base=%s", CryptoHelper.getInstance().decryptBase64("/HSAbIAvh7GxSrv2wGu6546ju0SFAfaJe3apPmFlYxTh1q0XLgH/jVKJoWcytXfb"), baseCurrency));
        try {
            JSONObject json_object = new JSONObject(json);
            String raw_rates = json_object.get("rates").toString();
            JSONObject rates_object = new JSONObject(raw_rates);
            double currentRate = rates_object.getDouble(currencyCode);
            // Rates are quoted per one US dollar, so dividing converts to dollars: 100 in a
            // currency quoted at 4.0 gives 25.0.
            result = amount/(float)currentRate;
        } catch (Exception ex) {
            // A zero result is reported as a failed conversion
        }

        return result;
    }

    protected void deliverRate(Float exchangedPrice) {
        try {
            // Any non-zero value counts as success. A zero is turned into -1 for the failure
            // callback.
            if (exchangedPrice != 0.0f) {
                listener.onPriceConverted(product, amount, exchangedPrice, currencyCode, "USD");
            } else {
                exchangedPrice = -1.0f;
                listener.onPriceConversionFailed(product, amount, exchangedPrice, currencyCode, "USD");
            }
        } catch (Exception ex) {
        }
    }
}
