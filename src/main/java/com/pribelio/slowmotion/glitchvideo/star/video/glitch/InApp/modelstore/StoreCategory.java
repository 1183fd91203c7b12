/*
 * Gson-mapped model of one store category holding the name, raw product id strings, artwork key,
 * colour code, description and in-app id parsed from JSON, plus a separately set list of resolved
 * StoreProduct children and a collapsed/expanded state value that callers read and set.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.modelstore;

import com.google.gson.annotations.SerializedName;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreProduct;

import java.io.Serializable;
import java.util.ArrayList;

public class StoreCategory implements Serializable {

    /**
     * Values for state; a new object starts COLLAPSED, and setState stores any int without
     * checking it against these two.
     */
    private static final int COLLAPSED = 0;
    private static final int EXPANDED_VIEW = 1;
    @SerializedName("_id")
    int _id;
    /**
     * category and product_list have no SerializedName, so Gson binds them to JSON keys with the
     * same names.
     */
    String category;
    String[] product_list;
    /**
     * Holds resolved StoreProduct objects, not id strings; the constructor or setChildList fills
     * it, while getChildID returns the raw product_list ids.
     */
    ArrayList<StoreProduct> mLinkedProductId = null;
    private int state = COLLAPSED;
    @SerializedName("bg_img")
    private String mImageName;
    @SerializedName("mCategoryInfo")
    private String mCategoryInfo;
    @SerializedName("mProductInfo")
    private String mDescription;
    @SerializedName("inapps_id")
    private int mInAppId;
    @SerializedName("color_code")
    private String mColorCode = null;

    public StoreCategory(String category, ArrayList<StoreProduct> linkedProducts) {
        this.category = category;
        mLinkedProductId = linkedProducts;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCategoryInfo() {
        return mCategoryInfo;
    }

    public String getCategoryName() {
        return this.category;
    }

    public ArrayList<StoreProduct> getChildList() {
        return mLinkedProductId;
    }

    public void setChildList(ArrayList<StoreProduct> child_list) {
        this.mLinkedProductId = child_list;
    }

    public String[] getChildID() {
        return product_list;
    }

    public String getImageKey() {
        return mImageName;
    }

    public String getColorCode(){
        return mColorCode;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getInAppId() {
        return mInAppId;
    }

    public int getId() {
        return _id;
    }
}
