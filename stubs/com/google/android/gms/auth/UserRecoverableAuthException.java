package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Google Play services auth's UserRecoverableAuthException (play-services-auth is not
 * served): a sign-in failure that the user can resolve through the intent it carries. The served
 * UserRecoverableAuthIOException wraps it and reads getIntent.
 */
public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
