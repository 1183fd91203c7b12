package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database's DatabaseError (firebase-database is not served).
 * The app only names it in a listener method that nothing calls here.
 */
public class DatabaseError {
}
