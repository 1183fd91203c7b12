/*
 * Converts text to and from Base64 over UTF-8 bytes and returns "" when an encoding error is
 * caught.
 */
package com.video.star.config;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class SecurityUtils {
    public static String encode(String input) {
        try {
            // Base64.DEFAULT breaks long output into lines and ends it with a newline.
            return Base64.encodeToString(input.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String decode(String input) {
        try {
            // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not
            // caught here and reaches the caller.
            byte[] bytes = Base64.decode(input.getBytes("UTF-8"), Base64.DEFAULT);

            if (bytes == null) return "";
            try {
                return new String(bytes);
            } catch (Exception e) {
                return "";
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
