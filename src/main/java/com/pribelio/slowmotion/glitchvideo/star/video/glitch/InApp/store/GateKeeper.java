/*
 * Ownership checks for store content: per-category queries by store type, a purchase check for one
 * StoreProduct, and lookup of the products grouped under an identifier.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store;

import java.util.ArrayList;

public interface GateKeeper {

    boolean isFilterOwned(int storeType);

    boolean isAudioIAOwned(int storeType);

    boolean isVideoIAOwned(int storeType);

    boolean isThemeOwned(int storeType);

    boolean isSlideshowProOwned(int storeType);

    boolean isViztuneOwned(int storeType);

    boolean isPurchased(StoreProduct prod);

    ArrayList<StoreProduct> getProductsForIdentifier(int identifier);

}
