package com.pribelio.slowmotion.glitchvideo.star.video.glitch.display;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The type UrlUtils.
 */
public class UrlUtils {
    /**
     * Double-brace initialisation builds an anonymous ArrayList subclass. Only these language
     * codes get a localized page; every other language gets the English default.
     */
    private static ArrayList<String> supportedLanguages = new ArrayList<String>() {{
        add("en");
        add("ar");
        add("hi");
        add("pt");
        add("ru");
    }};

    /**
     * Is valid email boolean.
     *
     * @param email the email address
     * @return the boolean true or false
     */
    public static boolean isValidEmail(String email) {
        Pattern p = Pattern.compile("^[\\w-+]+(\\.[\\w]+)*@[\\w-]+(\\.[\\w]+)*" + "(\\.[a-z]{2,})$");
        return email != null && p.matcher(email).matches();
    }

    /**
     * Index of substring int.
     *
     * @param substring the substring
     * @param string    the string
     * @return the int
     */
    public static int indexOfSubstring(String substring, String string) {
        // A null string or substring throws NullPointerException.
        if (string.contains(substring)) {
            return string.indexOf(substring);
        }
        return -1;
    }

    private static String localizedUrl(String url, String defaultUrl) {
        try {
            // For example, "pt" returns the localized URL, while "fr" falls back to defaultUrl.
            // Any exception while reading the locale also yields defaultUrl.
            if (supportedLanguages.contains(Locale.getDefault().getLanguage())) {
                return url;
            }
        } catch (Exception e) {
        }
        return defaultUrl;
    }

    /**
     * Gets terms url.
     *
     * @return the terms url
     */
    public static String getTermsUrl() {
        return localizedUrl(String.format("http://www.appmaker.example/pages/app-android/%s/terms-conditions.html", Locale.getDefault().getLanguage()), "http://www.appmaker.example/pages/app-android/en/terms-conditions.html");
    }

    /**
     * Gets privacy url.
     *
     * @return the privacy url
     */
    public static String getPrivacyUrl() {
        return localizedUrl(String.format("http://appmaker.example/pages/%s/privacy.html", Locale.getDefault().getLanguage()), "http://appmaker.example/pages/en/privacy.html");
    }

    /**
     * Gets privacy summary url.
     *
     * @return the privacy summary url
     */
    public static String getPrivacySummaryUrl() {
        return localizedUrl(String.format("http://appmaker.example/pages/%s/privacy-summary.html", Locale.getDefault().getLanguage()), "http://appmaker.example/pages/en/privacy-summary.html");
    }
}
