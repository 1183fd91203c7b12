package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Google Play services auth's GooglePlayServicesAvailabilityException (play-services-auth
 * is not served): the served GoogleAccountCredential catches it, and its classes cannot load
 * without this type. Nothing throws it here.
 */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int connectionStatusCode;

    GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
