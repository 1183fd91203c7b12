package com.google.android.gms.auth;

import android.content.Context;

/**
 * Stand-in for Google Play services auth's GoogleAuthUtil (play-services-auth is not served), which
 * the served GoogleAccountCredential asks for OAuth tokens. Google sign-in is not rebuilt: no
 * account can be signed in here, so every token request fails.
 */
public class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        throw new GoogleAuthException("Google sign-in is not available");
    }

    public static void invalidateToken(Context context, String token) {
    }
}
