package com.google.firebase;

/**
 * Stand-in for Firebase's FirebaseApp (firebase-common is not served): an app handle with no
 * Firebase services behind it.
 */
public class FirebaseApp {
}
