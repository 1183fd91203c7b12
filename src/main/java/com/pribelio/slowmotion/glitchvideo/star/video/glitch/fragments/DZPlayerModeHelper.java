/*
 * Extends DZEditModeHelper with player-mode calls: applying a flavour map and a theme volume,
 * end-of-media actions, reading the mode and bar heights, refreshing purchase state from a
 * StoreProduct, and reporting an attached fragment.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.support.v4.app.Fragment;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreProduct;

import java.util.HashMap;

public interface DZPlayerModeHelper extends DZEditModeHelper {
    void updateFlavour(HashMap<String, Object> flavour);

    void updateThemeVolume(int volume);

    void setEnableRecyclerViewOverlay(boolean enable);

    void onEndOfVideoInstantAction();

    void onEndOfAudioInstantAction();

    int getCurrentMode();

    float getToolbarHeight();

    void updatePurchaseUI(StoreProduct storeProduct);

    int getIABarHeight();

    void attachedFragment(Fragment mFragment);

}
