/*
 * Gson-mapped freebie record with a product id, category name, linked entries, image name, id,
 * unlock limit, info text, colour and menu texts, read through getters. Parsed instances come from
 * JSON, while the list constructor builds one whose linked entries are the info strings of other
 * freebies.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FreebiesProduct implements Serializable {

    private static final String TAG = FreebiesProduct.class.getSimpleName();
    @SerializedName("mProductId")
    private String mProductId;

    @SerializedName("mInternalIdentifier")
    private int mInternalIdentifier;

    @SerializedName("category")
    private String mProductCategory;

    /**
     * FreebiesList keys each freebie by the first element, and a null array here makes building
     * that map throw.
     */
    @SerializedName("product_list")
    private String[] mProduct = null;

    @SerializedName("bg_img")
    private String mImageName;

    @SerializedName("_id")
    private int mId;

    /**
     * Unlock limit kept as text; FreebiesList parses it with Integer.parseInt, so it must hold a
     * decimal integer.
     */
    @SerializedName("unlock_limit")
    private String mRewardPoint;

    @SerializedName("mProductInfo")
    private String mProductInfo;

    /**
     * This default applies only to objects built by the constructors here; with no no-argument
     * constructor, Gson creates parsed instances without running field initializers, so a missing
     * color_code yields null.
     */
    @SerializedName("color_code")
    private String mColorCode = "#456789";

    @SerializedName("mProductMenuTitle")
    private String mStoreMenuTitle;

    @SerializedName("mProductMenuDesc")
    private String mStoreMenuDesc;

    public FreebiesProduct(String sku, String category) {
        mProductId = sku;
        mProductCategory = category;
    }

    public String getImageName() {
        return mImageName;
    }

    public int getInternalIdentifier() {
        return mInternalIdentifier;
    }

    public FreebiesProduct(ArrayList<FreebiesProduct> products, String productCategory, String limit, String productInfo){
        this.mProductCategory = productCategory;
        this.mRewardPoint = limit;
        this.mProductInfo = productInfo;
        this.addLinkedProduct(products);
    }

    /**
     * Copies each product's getProductInfo, not its product id, into a new array of the same size;
     * a null list leaves the array null.
     */
    private void addLinkedProduct(ArrayList<FreebiesProduct> products){
        if (products != null){
            mProduct = new String[products.size()];
            for (int index = 0; index < products.size(); index++){
                mProduct[index] = products.get(index).getProductInfo();
                Log.i(TAG, "addLinkedProduct: "+mProduct[index]);
            }
        }
    }

    public String getProductInfo(){
        return this.mProductInfo;
    }

    public String getProductName(){
        return this.mProductCategory;
    }

    public String getRewardPoint(){
        return this.mRewardPoint;
    }

    public String[] getLinkedProducts(){
        return this.mProduct;
    }

    public int getID(){
        return this.mId;
    }

    public String getColorCode() {
        return mColorCode;
    }

    public String getStoreMenuTitle(){
        return mStoreMenuTitle;
    }

    public String getStoreMenuDesc(){
        return mStoreMenuDesc;
    }
}
