/*
 * Listens for the billing PURCHASES_UPDATED broadcast and, on each one, has GateKeepClass fetch
 * product info again. register and unregister must be paired on the same instance, and the
 * receiver uses the context given to the constructor rather than the one onReceive supplies.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;

/**
 * Handles in-app billing result receiver for purchase updates.
 */
public class PurchaseUpdateListener {
    Context context;

    public PurchaseUpdateListener(Context ctx) {
        this.context = ctx;
    }

    public void register() {
        IntentFilter purchaseFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        context.registerReceiver(purchaseReceiver, purchaseFilter);
    }

    public void unregister() {
        // Calling this without a prior register, or calling it twice, makes Android throw
        // IllegalArgumentException.
        context.unregisterReceiver(purchaseReceiver);
    }

    private BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(@NonNull Context context, @NonNull Intent intent) {
            GateKeepClass.getInstance(PurchaseUpdateListener.this.context).fetchProductInfo();
        }
    };
}
