/*
 * Loads the freebie products once and keeps them in a map keyed by each product's first linked
 * entry. The JSON comes from a preference, or else from a raw resource that is Base64-decoded and
 * passed through CryptoHelper; if parsing fails, a second preference is parsed as plain JSON, and
 * if that fails too the map stays empty. Callers then read the freebies sorted by id, the points
 * still needed to unlock one, or the freebie for a StoreProduct's SKU, and
 * writeFreebiesStoreObjects saves the map back as JSON.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.obnevex.multimedia.utils.CryptoHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class FreebiesList {

    private static final String TAG = "FreebiesList";
    private static FreebiesList mFreebiesList;
    private HashMap<String, FreebiesProduct> mFreebiesProduct;
    private ArrayList<FreebiesProduct> mFreebiesCategory;
    private Context mContext;

    private FreebiesList(Context context) {
        mContext = context;
    }


    /**
     * The context from the first call is kept; later context arguments are ignored.
     */
    public static FreebiesList getInstance(Context context) {
        if (mFreebiesList == null) {
            mFreebiesList = new FreebiesList(context);
        }
        return mFreebiesList;
    }

    private void createHashMapOfFreebiesProducts(ArrayList<FreebiesProduct> products) {
        // Assigned before the null check, so a null list leaves an empty map. Empty linked arrays
        // are skipped, a null one throws, and products sharing a first entry keep only the later
        // one.
        mFreebiesProduct = new HashMap<>();
        if (products != null) {
            mFreebiesProduct.clear();
            for (FreebiesProduct product : products) {
                if (product.getLinkedProducts().length > 0){
                    mFreebiesProduct.put(String.valueOf(product.getLinkedProducts()[0]), product);
                }
            }
        } else {
            fetchFreebiesInfo();
        }
    }

    public void fetchFreebiesInfo() {
        if (mFreebiesProduct == null) {
            String prod = AppPreferences.getInstance(mContext).getFreebiesProduct();
            if (prod == null)
                prod = storeInfoFetch(R.raw.freebies_product_file);
            createFreebiesObjects(prod);
        }
    }

    private String storeInfoFetch(int resource) {
        InputStream is = mContext.getResources().openRawResource(resource);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // Reads byte by byte; after an IOException, whatever was read so far is still decoded
            // below.
            for (int read = is.read(); read != -1; read = is.read()) {
                byteArrayOutputStream.write(read);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The text must be valid Base64, or decode throws and the exception passes out of this
        // method and out of fetchFreebiesInfo.
        byte[] buf = Base64.decode(byteArrayOutputStream.toString(), Base64.DEFAULT);
        String output = CryptoHelper.getInstance().fromNativeBytes(buf);
        try {
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output;
    }

    public ArrayList<FreebiesProduct> getFreebiesProductList(){
        if (mFreebiesProduct != null) {
            ArrayList<FreebiesProduct> freebiesList = new ArrayList<>(mFreebiesProduct.values());
            Collections.sort(freebiesList, new Comparator<FreebiesProduct>() {
                @Override
                public int compare(FreebiesProduct o1, FreebiesProduct o2) {
                    return Integer.compare(o1.getID(),o2.getID());
                }
            });
            return freebiesList;
        }else {
            // Every path through createFreebiesObjects assigns the map, so once fetchFreebiesInfo
            // returns normally the recursive call returns from the first branch.
            fetchFreebiesInfo();
            return getFreebiesProductList();
        }
    }

    private void createFreebiesObjects(String result) {
        try {
            Gson gson = new Gson();
            Type categoryType = new TypeToken<ArrayList<FreebiesProduct>>() {
            }.getType();
            ArrayList<FreebiesProduct> freebiesProduct = gson.fromJson(result, categoryType);
            createHashMapOfFreebiesProducts(freebiesProduct);
        } catch (Exception ex) {
            checkWithoutEncryption();
            ex.printStackTrace();
        }
    }


    /**
     * Writes plain JSON into the preference that fetchFreebiesInfo reads first; the category list
     * is written only when it has been set.
     */
    public void writeFreebiesStoreObjects() {
        Gson gson = new Gson();
        if (mFreebiesProduct != null) {
            ArrayList<FreebiesProduct> products = new ArrayList<>(mFreebiesProduct.values());
            String result = gson.toJson(products);
            AppPreferences.getInstance(mContext).setFreebiesProduct(result);
        }
        if (mFreebiesCategory != null) {
            String result = gson.toJson(mFreebiesCategory);
            AppPreferences.getInstance(mContext).setStoreCategory(result);
        }
    }

    private void checkWithoutEncryption() {
        try {
            String products = AppPreferences.getInstance(mContext).getDecryptedFreebiesProduct();
            Gson gson = new Gson();
            Type productListType = new TypeToken<ArrayList<FreebiesProduct>>() {
            }.getType();
            ArrayList<FreebiesProduct> storeItems = gson.fromJson(products, productListType);
            createHashMapOfFreebiesProducts(storeItems);
        } catch (Exception ex) {
            // An empty map marks the data as loaded, so later reads do not retry.
            mFreebiesProduct = new HashMap<>();
            ex.printStackTrace();
        }
    }

    public int additionalRewardsRequiredToUnlock(int reward_id, int rewardCount) {
        int additional_reward_required = 0;
       Log.i(TAG, "existingRewardCount: "+rewardCount);
        // Example: id 7 with unlock_limit "5" and rewardCount 2 gives 3; a higher count gives a
        // negative number, no id match gives 0, and a non-numeric limit throws
        // NumberFormatException.
        for (FreebiesProduct product : getFreebiesProductList()){
            if (reward_id == product.getID()){
                additional_reward_required = Integer.parseInt(product.getRewardPoint()) - rewardCount;
            }
        }
        return additional_reward_required;
    }

    public FreebiesProduct getFreebiesProduct(Context context, int id) {
        GateKeepClass gateKeepClass = GateKeepClass.getInstance(context);
        ArrayList<StoreProduct> products = gateKeepClass.getProducts();
        String sku = null;
        // Finds the SKU of the first StoreProduct whose internal identifier equals id, so a
        // freebie is returned only when its first linked entry equals that SKU; an unloaded map
        // gives null, because this method does not load it.
        for (StoreProduct product : products){
            if (product.getInternalIdentifier() == id){
                sku = product.getProductId();
                break;
            }
        }
        if (sku != null && mFreebiesProduct != null) {
            return mFreebiesProduct.get(sku);
        }
        return null;
    }
}
