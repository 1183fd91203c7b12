/*
 * Plain mutable holder pairing a duration identifier and title with a duration stored as a double.
 */
package com.obnevex.cinema.moviesettings;

public class VZMovieDuration {
    public String mIdentifier;
    public double mDuration;
    public String mTitle;

    @Override
    public String toString() {
        return "VZMovieDimension: " + mIdentifier + " -> " + mTitle  + " :" + mDuration;
    }
}
