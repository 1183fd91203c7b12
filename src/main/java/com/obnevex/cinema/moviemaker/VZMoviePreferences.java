/*
 * Holds the movie settings: theme, aspect ratio, a music source, duration, intro and outro text, a
 * ready flag and clip durations. It carries them across Parcel boundaries. Fields are
 * package-private, so VZMovieMaker and MovieExportController read and write some of them directly.
 * Each music setter clears the other source.
 */
package com.obnevex.cinema.moviemaker;

import android.os.Parcel;
import android.os.Parcelable;

import com.obnevex.cinema.moviesettings.VZTheme;
import com.obnevex.cinema.moviesettings.VZThemeMusic;
import com.obnevex.cinema.moviesettings.VZVideoClipParams;

public class VZMoviePreferences implements Parcelable {
    private static final String TAG = "VZMoviePreferences";
    VZTheme theme;
    String aspectRatio;
    VZThemeMusic themeMusic;
    String musicPath;
    String duration;
    String introTitle;
    String outroTitle;
    String outroLogo;
    private boolean ready = false;
    VZVideoClipParams clipParams;

    public static final Parcelable.Creator<VZMoviePreferences> CREATOR = new Parcelable.Creator<VZMoviePreferences>() {

        @Override
        public VZMoviePreferences createFromParcel(Parcel in) {
            return new VZMoviePreferences(in);
        }

        @Override
        public VZMoviePreferences[] newArray(int size) {
            return new VZMoviePreferences[size];
        }
    };

    /**
     * introTitle starts empty, but outroTitle and outroLogo start null. clipParams is created here
     * so that reset and prepareMovie can call setDuration on it.
     */
    public VZMoviePreferences() {
        introTitle = "";
        ready = false;
        clipParams = new VZVideoClipParams();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field.
     */
    public VZMoviePreferences(Parcel in) {
        theme = in.readParcelable(VZTheme.class.getClassLoader());
        aspectRatio = in.readString();
        themeMusic = in.readParcelable(VZThemeMusic.class.getClassLoader());
        musicPath = in.readString();
        duration = in.readString();
        introTitle = in.readString();
        outroTitle = in.readString();
        outroLogo = in.readString();
        ready = in.readByte() != 0;
        clipParams = in.readParcelable(VZVideoClipParams.class.getClassLoader());

    }

    /**
     * Returns to defaults, except that outroTitle becomes empty rather than null and clipParams is
     * kept and zeroed rather than replaced. Because the titles are empty rather than null,
     * VZMovieMaker still sends them.
     */
    void reset() {
        theme = null;
        aspectRatio = null;
        themeMusic = null;
        musicPath = null;
        duration = null;
        introTitle = "";
        outroTitle = "";
        outroLogo = null;
        ready = false;
        clipParams.setDuration(0, 0, 0);
    }

    /**
     * Choosing a music path drops theme music; setThemeMusic does the reverse.
     */
    void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
        themeMusic = null;
    }

    void setThemeMusic(VZThemeMusic themeMusic) {
        this.themeMusic = themeMusic;
        musicPath = null;
    }

    public void setTheme(VZTheme theme) {
        this.theme = theme;
    }

    public VZTheme getTheme() {
        return theme;
    }

    public VZVideoClipParams getClipParams() {
        return clipParams;
    }

    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    void setIntroTitle(String title) {
        introTitle = title;
    }

    String getIntroTitle() {
        return introTitle;
    }

    String getMusicPath() {
        return musicPath;
    }

    VZThemeMusic getThemeMusic() {
        return themeMusic;
    }

    void setDuration(String duration) {
        this.duration = duration;
    }

    boolean isReady() {
        return ready;
    }

    void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setOutro(String title, String logo) {
        outroTitle = title;
        outroLogo = logo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(theme, flags);
        dest.writeString(aspectRatio);
        dest.writeParcelable(themeMusic, flags);
        dest.writeString(musicPath);
        dest.writeString(duration);
        dest.writeString(introTitle);
        dest.writeString(outroTitle);
        dest.writeString(outroLogo);
        // ready is stored as a single byte, 1 or 0, and read back as true for any nonzero byte.
        dest.writeByte((byte) (ready ? 1 : 0));
        dest.writeParcelable(clipParams, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // The two branches differ only in whether themeMusic or the text NULL is printed.
        if (themeMusic != null) {
            return TAG + ":" + "Theme: " + theme + ", AR: " + aspectRatio + ", Theme Music: " +
                    themeMusic.toString() + ", lMusic: " +
                    musicPath + ", Duration: " + duration + ", Title: " + introTitle;
        } else {
            return TAG + ":" + "Theme: " + theme + ", AR: " + aspectRatio + ", Theme Music: " +
                    "NULL" + ", lMusic: " +
                    musicPath + ", Duration: " + duration + ", Title: " + introTitle;
        }
    }

}
