package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.view.View;

/**
 * Hides the purchase call-to-action. Any exception, for example from a missing view, is ignored.
 */
class AAVideoEditingActivity$27 implements Runnable {
    final AAVideoEditingActivity this$0;
    
    AAVideoEditingActivity$27(AAVideoEditingActivity activity) {
        this$0 = activity;
    }
    
    @Override
    public void run() {
        try {
            this$0.mPurchaseCTA.setVisibility(View.GONE);
        } catch(Exception ignored) {}
      
    }
}
