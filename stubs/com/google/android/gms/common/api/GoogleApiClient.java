package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' GoogleApiClient (play-services-base is not served). The app
 * only names the type; it never builds a client.
 */
public class GoogleApiClient {
}
