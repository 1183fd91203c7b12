/*
 * Unlocks free store products by reward tier, based on referral stages. Stage 1 or 2 unlocks the
 * products tagged "1", and stage 3 or higher adds those tagged "3". Each unlock marks the
 * product's first linked product in GateKeepClass and records its info string in a list kept for
 * this object's lifetime. applyRewards reports whether a grant happened, while restoreRewards
 * applies the tiers for one stage without a result.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.referrals;

import android.content.Context;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.FreebiesList;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.FreebiesProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;

import java.util.ArrayList;

public class RewardTracker implements RewardPolicy {

    private static final String TAG = "";

    private ArrayList<String> unlockedProducts = new ArrayList<>();
    private FreebiesList freebiesList;
    private GateKeepClass gateKeep;

    RewardTracker(Context context) {
        gateKeep = GateKeepClass.getInstance(context);
        freebiesList = FreebiesList.getInstance(context);
    }

    @Override
    public boolean applyRewards(int previousStage, int currentStage) {
        // From stage 0, the result depends only on the new stage: 1 or 2 gives tier 1, and 3 or
        // more gives both tiers.
        if (previousStage == 0) {
            if (currentStage == 1 || currentStage == 2) {
                unlockPointOneProducts();
                return true;
            }

            if (currentStage >= 3) {
                unlockPointOneProducts();
                unlockPointThreeProducts();
                return true;
            }
            // A change from 0 to 0 or below is the only case that returns false.
            return false;
        } else if (previousStage == 1 || previousStage == 2) {
            // From stage 1 or 2, tier 1 is granted even if the stage did not rise, for example 1
            // to 1, and the method returns true.
            if (currentStage >= 3) {
                unlockPointOneProducts();
                unlockPointThreeProducts();
                return true;
            } else {
                unlockPointOneProducts();
                return true;
            }
        }
        // Any other previous stage, such as 3 or a negative value, grants both tiers.
        unlockPointOneProducts();
        unlockPointThreeProducts();
        return true;
    }

    @Override
    public ArrayList<String> getUnlockedProducts() {
        return unlockedProducts;
    }

    @Override
    public void restoreRewards(int currentStage) {
        Log.i(TAG, "restore: " + currentStage);
        // Stage 0 or below unlocks nothing.
        if (currentStage == 1 || currentStage == 2) {
            unlockPointOneProducts();
        } else if (currentStage >= 3) {
            unlockPointOneProducts();
            unlockPointThreeProducts();
        }
    }

    private void unlockPointOneProducts() {
        for (FreebiesProduct product : freebiesList.getFreebiesProductList()) {
            // The reward point is compared as a string, ignoring case. Only "1" and "3" are
            // handled in this class, so products with other values are never unlocked here.
            if (product.getRewardPoint().equalsIgnoreCase("1")) {
                addProduct(product.getProductInfo());
                // Only the first linked product is unlocked, and an empty array throws
                // ArrayIndexOutOfBoundsException.
                gateKeep.unlockProduct(product.getLinkedProducts()[0]);
            }
        }
    }

    private void unlockPointThreeProducts() {
        for (FreebiesProduct product : freebiesList.getFreebiesProductList()) {
            if (product.getRewardPoint().equalsIgnoreCase("3")) {
                addProduct(product.getProductInfo());
                gateKeep.unlockProduct(product.getLinkedProducts()[0]);
            }
        }
    }

    private void addProduct(String productInfo) {
        // A null info string is not recorded, but the caller still unlocks the linked product in
        // GateKeepClass.
        if (productInfo != null && !unlockedProducts.contains(productInfo))
            unlockedProducts.add(productInfo);
    }
}
