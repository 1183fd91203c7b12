package com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson-mapped store product, with the JSON keys FreebiesProduct uses plus the product type, the
 * subtitle and the price. Price and purchase state come from billing through GateKeepClass; a
 * product billing has not priced has a null price.
 */
public class StoreProduct implements Serializable {

    @SerializedName("mProductId")
    private String mProductId;

    /**
     * The content id the product unlocks (effect, filter, theme or pack id). Ids repeat across
     * types, so it is read together with mType.
     */
    @SerializedName("mInternalIdentifier")
    private int mInternalIdentifier;

    /**
     * One of the GateKeepClass.TYPE_* values.
     */
    @SerializedName("type")
    private String mType;

    @SerializedName("category")
    private String mProductCategory;

    @SerializedName("mSubTitle")
    private String mSubTitle;

    @SerializedName("mProductInfo")
    private String mProductInfo;

    /**
     * Product ids this product also unlocks.
     */
    @SerializedName("product_list")
    private String[] mProduct = null;

    @SerializedName("mPrice")
    private String mPrice;

    @SerializedName("mPriceCurrencyCode")
    private String mPriceCurrencyCode;

    private transient long mPriceAmountInMicros;

    private transient long mPurchaseDate;

    private transient boolean mPurchased;

    ValidationState mValidationState;

    public String getProductId() {
        return mProductId;
    }

    public int getInternalIdentifier() {
        return mInternalIdentifier;
    }

    String getType() {
        return mType;
    }

    /**
     * As in FreebiesProduct, the name is the category field.
     */
    public String getProductName() {
        return mProductCategory;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public String getProductInfo() {
        return mProductInfo;
    }

    public String[] getLinkedProducts() {
        return mProduct;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public boolean isPurchased() {
        return mPurchased;
    }

    public long getPriceAmountInMicros() {
        return mPriceAmountInMicros;
    }

    public long getPurchaseDate() {
        return mPurchaseDate;
    }

    void setPrice(String price, String currencyCode, long priceAmountInMicros) {
        mPrice = price;
        mPriceCurrencyCode = currencyCode;
        mPriceAmountInMicros = priceAmountInMicros;
    }

    void setPurchaseDate(long purchaseDate) {
        mPurchaseDate = purchaseDate;
    }

    void setPurchased(boolean purchased) {
        mPurchased = purchased;
    }
}
