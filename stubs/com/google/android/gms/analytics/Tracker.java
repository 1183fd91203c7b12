package com.google.android.gms.analytics;

/**
 * Stand-in for Google Play services analytics' Tracker (play-services-analytics is not served).
 * The app only names the type; it never gets an instance.
 */
public class Tracker {
}
