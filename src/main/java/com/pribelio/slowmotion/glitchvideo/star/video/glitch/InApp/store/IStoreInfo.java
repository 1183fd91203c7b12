/*
 * Supplies the list of StoreProduct objects a store offers.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store;

import java.util.ArrayList;

public interface IStoreInfo {
    ArrayList<StoreProduct> getStoreProducts();
}
