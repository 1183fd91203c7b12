/*
 * Turns device connectivity changes into one app-wide broadcast whose boolean extra tells
 * listeners whether connectivity was lost. register first subscribes the caller's receiver to that
 * broadcast. It then feeds the receiver from one of two sources chosen by platform level: before
 * Lollipop, a receiver for the system connectivity-change broadcast; from Lollipop on, a network
 * callback on the connectivity service. Both sources build their broadcast through
 * createStatusIntent. unregister tears down whichever source the same platform check chose, so it
 * needs a prior register.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

public class NetworkMonitor {
    private static NetworkMonitor instance;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Pre-Lollipop source: the system broadcast's own no-connectivity flag decides which status is
     * rebroadcast, and a missing flag is read as connected.
     */
    private BroadcastReceiver legacyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(@NonNull Context context, @NonNull Intent intent) {
            Log.e("NetworkChangeReceiver", "onReceive: ");
            if (intent.getBooleanExtra("noConnectivity", false)) {
                context.sendBroadcast(NetworkMonitor.this.createStatusIntent(false));
                Log.e("NetworkChangeReceiver", "no network available");
                return;
            }
            Log.e("NetworkChangeReceiver", "network available");
            context.sendBroadcast(NetworkMonitor.this.createStatusIntent(true));
        }
    };

    /**
     * Lazily creates the one shared monitor, so all callers share the legacy receiver and the
     * callback fields.
     */
    public static NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    public void register(final Context context, BroadcastReceiver listener) {
        context.registerReceiver(listener, new IntentFilter("com.foo.NETWORK_AVAILABILITY_ACTION"));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            context.registerReceiver(this.legacyReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            return;
        }
        // The service and callback are stored on the shared instance so unregister can remove
        // them; a second register replaces the stored callback, leaving only the latest one
        // removable.
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The request builder is left unconfigured, so callbacks arrive for networks with any
        // capabilities.
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        this.networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                context.sendBroadcast(NetworkMonitor.this.createStatusIntent(true));
                Log.e("NetworkChangeReceiver", " network available");
            }

            @Override
            public void onLost(Network network) {
                Log.e("NetworkChangeReceiver", "network not available");
                context.sendBroadcast(NetworkMonitor.this.createStatusIntent(false));
            }
        };
        this.connectivityManager.registerNetworkCallback(builder.build(), this.networkCallback);
    }

    public void unregister(Context context, BroadcastReceiver listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            context.unregisterReceiver(this.legacyReceiver);
        } else {
            // Needs the manager set by register; the fields are cleared afterwards so the next
            // register starts fresh.
            this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
            this.connectivityManager = null;
            this.networkCallback = null;
        }
        // The caller's receiver is removed last, after the source that feeds it is gone.
        context.unregisterReceiver(listener);
    }

    @NonNull
    private Intent createStatusIntent(boolean status) {
        Intent statusIntent = new Intent("com.foo.NETWORK_AVAILABILITY_ACTION");
        statusIntent.putExtra("noConnectivity", !status);
        return statusIntent;
    }
}
