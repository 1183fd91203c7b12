package com.google.android.gms.analytics;

/**
 * Stand-in for Google Play services analytics' GoogleAnalytics (play-services-analytics is not
 * served). The app only names the type; it never gets an instance.
 */
public class GoogleAnalytics {
}
