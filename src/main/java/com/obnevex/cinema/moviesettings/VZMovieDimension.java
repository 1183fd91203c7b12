/*
 * Plain mutable holder pairing a dimension identifier and title with a width and height.
 */
package com.obnevex.cinema.moviesettings;

public class VZMovieDimension {
    public String mIdentifier;
    public long mWidth;
    public long mHeight;
    public String mTitle;

    @Override
    public String toString() {
        return "VZMovieDimension: " + mIdentifier + " -> " + mTitle;
    }
}
