package com.obnevex.multimedia.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes text for storage in preferences and decodes what it encoded. A null or undecodable
 * value decodes to null.
 */
public class EncodeUtils {

    private static EncodeUtils instance;

    public static EncodeUtils getInstance() {
        if (instance == null) {
            instance = new EncodeUtils();
        }
        return instance;
    }

    public String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public String decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
