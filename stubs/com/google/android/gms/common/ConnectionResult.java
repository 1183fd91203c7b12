package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (play-services-base is not served). The app
 * only names it in connection-failure callbacks, which nothing calls here.
 */
public class ConnectionResult {
}
