package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.view.View;

/**
 * Moves the purchase call-to-action back to mPurchaseY before showing it, so it never appears at a
 * stale position. Exceptions are ignored.
 */
class AAVideoEditingActivity$28 implements Runnable {
    final AAVideoEditingActivity this$0;
    
    AAVideoEditingActivity$28(AAVideoEditingActivity activity) {
        this$0 = activity;
    }
    
    @Override
    public void run() {
        try {
            this$0.mPurchaseCTA.setY(this$0.mPurchaseY);
            this$0.mPurchaseCTA.setVisibility(View.VISIBLE);
        } catch(Exception ignored) {}
      
    }
}
