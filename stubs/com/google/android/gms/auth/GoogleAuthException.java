package com.google.android.gms.auth;

/**
 * Stand-in for Google Play services auth's GoogleAuthException (play-services-auth is not served).
 * The served google-api-client-android's GoogleAuthIOException wraps it, and its class cannot load
 * without this type.
 */
public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
