/*
 * Keeps rewarded-ad unlock state in SharedPreferences in two forms: a string array of product ids
 * stored as a size key plus one key per index, and a Gson JSON list of StoreProduct under
 * Unlocked_Products. Each save first drops the pending product's linked ids from what is already
 * stored. The JSON list gains the given product only when no pending product with linked ids is
 * set. GateKeepClass performs the actual lock and unlock for applyRewards and
 * lockRecentlyRewardedProducts, and isRewardedForAd reads the JSON list together with the
 * did_watch_ad flag.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.referrals.RewardPolicy;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RewardedUnlockManager implements RewardPolicy {
    static final private String logTag = "";
    /**
     * arrayKeyPrefix is the base of the string-array keys, used as prefix + "_size" and prefix +
     * "_" + index.
     */
    static private String arrayKeyPrefix = "", unlockedProductsKey = "Unlocked_Products";
    private GateKeepClass gateKeeper;
    private SharedPreferences prefs;
    /**
     * rewardedProduct decides whether applyRewards does anything; pendingProduct selects the
     * linked ids removed on every save.
     */
    private StoreProduct rewardedProduct = null, pendingProduct;

    RewardedUnlockManager(Context context) {
        gateKeeper = GateKeepClass.getInstance(context);
        prefs = GlitchStarUtils.getPreferences(context);
    }

    @Override
    public void restoreRewards(int quantity) {

    }

    @Override
    public boolean applyRewards(int amount, int internalIdentifier) {
        // With no rewarded product set, this returns false and writes nothing; otherwise it
        // unlocks, prunes linked ids from the string array, then updates the JSON list.
        if (getRewardedProduct() != null) {
            gateKeeper.unlockProduct(getRewardedProduct().getProductId());
            Log.i(logTag, "execute: " + getRewardedProduct().getProductId());
            saveStringArray(new String[]{}, arrayKeyPrefix);
            saveUnlockedProducts(getRewardedProduct());
            return true;
        }
        return false;
    }

    /**
     * @return the products which were rewarded for ad using RewardedAds.
     */
    @Override
    public ArrayList<String> getUnlockedProducts() {
        // loadStringArray gives a plain array, so it is copied into an ArrayList to return a
        // mutable list; an index key that was never written loads as null.
        List<String> list = Arrays.asList(loadStringArray(arrayKeyPrefix));
        ArrayList<String> recentlyRewardedProduct = new ArrayList<>(list);
        Log.w(logTag, "recentlyRewardedProduct: " + recentlyRewardedProduct.toString());
        return recentlyRewardedProduct;
    }

    /**
     * Locks the Unlocked products
     */
    public void lockRecentlyRewardedProducts() {
        List<String> list = getUnlockedProducts();
        // Every id in the string array is relocked through GateKeepClass; the stored array itself
        // is left unchanged, so the same ids stay listed.
        for (String productName : list) {
            Log.i(logTag, "lockProductsAfterOneSession: " + productName);
            gateKeeper.lockProduct(productName);
        }
    }

    /* Set the StoreProduct.
     * Its linked products are removed from the saved lists.*/
    public void setPendingProduct(StoreProduct product) {
        // This must be assigned before the saves below, because both read pendingProduct to decide
        // which linked ids to drop.
        this.pendingProduct = product;
        saveStringArray(new String[]{}, arrayKeyPrefix);
        saveUnlockedProducts(product);
    }

    /**
     * Clears the stored list of unlocked products.
     */
    public void clearUnlockedProducts() {
        // An empty array adds nothing, so this rewrites the string array minus the pending
        // product's linked ids; the JSON list below is overwritten with an empty list.
        saveStringArray(new String[]{}, arrayKeyPrefix);
        List<StoreProduct> list = new ArrayList<>();
        String json = new Gson().toJson(list);
        prefs.edit().putString(unlockedProductsKey, json).apply();
    }

    public boolean isRewardedForAd(int intertnalIdentifier) {
        List<StoreProduct> list = loadUnlockedProducts();
        boolean isRewarded = false;
        if (list != null) {
            for (StoreProduct product : list) {
                // A product counts only while did_watch_ad is true, and the first entry with a
                // matching identifier ends the loop with true; an empty list gives false.
                if (prefs.getBoolean("did_watch_ad", false) && (product.getInternalIdentifier() == intertnalIdentifier)) {
                    isRewarded = true;
                } else {
                    isRewarded = false;
                }
                if (isRewarded) {
                    break;
                }
            }
        }
        return isRewarded;
    }

    private StoreProduct getRewardedProduct() {
        return rewardedProduct;
    }

    private void saveStringArray(String[] array, String prefKey) {
        // Loads the existing ids from arrayKeyPrefix, not prefKey; each shown caller passes
        // arrayKeyPrefix, so load and store use the same keys.
        String[] prevArray = loadStringArray(arrayKeyPrefix);
        List<String> prevList = new ArrayList<>(Arrays.asList(prevArray));
        //Removing the linked products from the array, when one product from the linked product is unlocked.
        if (pendingProduct != null && pendingProduct.getLinkedProducts() != null) {
            for (String linkedProducts : pendingProduct.getLinkedProducts()) {
                if (prevList.contains(linkedProducts)) {
                    // remove drops only the first occurrence, which is enough because the contains
                    // check below keeps duplicates out of the stored array.
                    prevList.remove(linkedProducts);
                }
            }
        }
        String[] afterRemovingLinkedProducts = prevList.toArray(new String[0]);

        List<String> list = new ArrayList<>();
        // check if array is empty or not
        if (afterRemovingLinkedProducts.length != 0) {
            list = new ArrayList<>(Arrays.asList(afterRemovingLinkedProducts));
        }
        Log.i(logTag, "saveArray: List   " + list.toString());
        // Only the first element of array is added, and only if not already listed; for example,
        // saving [b] over [a, b] keeps [a, b].
        if (array.length > 0) {
            Log.i(logTag, "saveArray: Array   " + array[0]);
            if (!list.contains(array[0])) {
                list.add(array[0]);
            }
        }
        array = list.toArray(new String[0]);
        SharedPreferences.Editor editor = prefs.edit();
        // Index keys beyond the new size stay in prefs but are ignored, since loadStringArray
        // reads only up to the stored size.
        editor.putInt(prefKey + "_size", array.length);
        for (int i = 0; i < array.length; i++)
            editor.putString(prefKey + "_" + i, array[i]);
        editor.apply();
    }

    private String[] loadStringArray(String prefKey) {
        int size = prefs.getInt(prefKey + "_size", 0);
        String array[] = new String[size];
        for (int i = 0; i < size; i++)
            array[i] = prefs.getString(prefKey + "_" + i, null);
        return array;
    }

    private void saveUnlockedProducts(StoreProduct product) {
        List<StoreProduct> productList = loadUnlockedProducts();
        List<StoreProduct> finalList = new ArrayList<>();
        // Example: with pending linked ids [x, y] and stored [x, z], the result is [z] and product
        // is not added; without such a pending product, product is appended even if already
        // present.
        if (pendingProduct != null && pendingProduct.getLinkedProducts() != null) {
            int size = productList.size();
            List<String> linkedProducts = Arrays.asList(pendingProduct.getLinkedProducts());
            for (int i = 0; i < size; i++) {
                if (!linkedProducts.contains(productList.get(i).getProductId()))
                    finalList.add(productList.get(i));
            }
        } else {
            finalList.addAll(productList);
            finalList.add(product);
        }
        String productString = new Gson().toJson(finalList);
        prefs.edit().putString(unlockedProductsKey, productString).apply();
    }

    private List<StoreProduct> loadUnlockedProducts() {
        // A missing key gives a null source, for which Gson returns null, so the method returns an
        // empty list.
        String source = prefs.getString(unlockedProductsKey, null);
        Gson gson = new Gson();
        StoreProduct[] productList = gson.fromJson(source, StoreProduct[].class);
        List<StoreProduct> productArrayList = new ArrayList<>();
        if (productList != null && productList.length > 0) {
            // Arrays.asList is fixed-size; the callers here only read it or copy it into a new
            // list.
            productArrayList = Arrays.asList(productList);
        }
        return productArrayList;
    }
}
