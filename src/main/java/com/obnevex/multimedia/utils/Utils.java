/*
 * Java side of the native utility libraries, which are loaded in the static block. It converts
 * strings to and from native byte form, queries a hardware-acceleration status code, and checks an
 * expiry date supplied by native code. Each wrapper catches Exception from its native call and
 * returns a default value (empty string, null or 1155) instead of propagating it.
 */
package com.obnevex.multimedia.utils;

import android.content.Context;

import java.util.GregorianCalendar;

public class Utils {

    /**
     * Returns true only when the current time is after the parsed expiry date. A part that is zero
     * or negative, or any exception while reading the date, counts as not expired.
     */
    public boolean isExpired() {
        try {
            Utils util = new Utils();

            int date[] = util.parseExpiryDate();
            int day = date[0];
            int month = date[1];
            int year = date[2];

            if(day < 1 || month < 1 || year < 1) {
                return false;
            }
            // The string's month is 1-based and GregorianCalendar's is 0-based, hence month-1. The
            // calendar is set to midnight at the start of that day, so the expiry day itself
            // already counts as expired.
            GregorianCalendar endRange = new GregorianCalendar(year, month-1, day);

            GregorianCalendar beginRange = new GregorianCalendar();
            if (beginRange.after(endRange)) {
                return true;
            }
        } catch (Exception ex){
            return false;
        }

        return false;
    }

    // expiry date comes from native code as "day-month-year"
    private int[] parseExpiryDate() {

        String expiryDateString = nativeGetExpiryDate();
        int expiryDate[] = new int[3];

        // With fewer than three parts the remaining slots stay 0, which isExpired treats as no
        // expiry. More than three parts overflow the array and throw, and a null string throws
        // too; isExpired catches both.
        String[] strDate = expiryDateString.split("-");
        for (int i=0; i<strDate.length; i++) {
            expiryDate[i] = Integer.parseInt(strDate[i]);
        }

        return expiryDate;
    }

    // declarations
    private native void initNative();
    private native String nativeGetOrig(byte[] code);
    private native byte[] nativeGetNew(String code);
    private native int  HdwrAccStatusNative(Object libContext);
    private native String nativeGetExpiryDate();

    // implementations
    synchronized void init() {
        // Native initialization failures that surface as Exception are ignored, leaving later
        // native calls to fail on their own.
        try {
            initNative();
        } catch (Exception ex) {
        }
    }

    synchronized String fromNativeBytes(byte[] code) {
        // Starts as an empty string so that a failed native call returns "" rather than null.
        String origStr = "";

        try {
            origStr = nativeGetOrig(code);
        } catch (Exception ex) {
        }

        return  origStr;
    }

    synchronized byte[]
    toNativeBytes(String source) {
        byte[] newCode = null;
        try {
            newCode = nativeGetNew(source);
        } catch (Exception ex) {
        }
        return newCode;
    }

    int getHardwareAccStatus(Context appContext) {
        // 1155 is returned whenever the native query throws an Exception.
        int hwAccStatus = 1155;

        try {
            hwAccStatus = HdwrAccStatusNative(appContext);
        } catch (Exception ex) {
        }

        return  hwAccStatus;
    }

    int getHardwareAccStatusFallback(Context appContext) {
        int hwAccStatus = 1155;

        try {
            hwAccStatus = HdwrAccStatusNative(appContext);
        } catch (Exception ex) {
        }

        return  hwAccStatus;
    }

    int getHardwareAccStatusSecondary(Context appContext) {
        int hwAccStatus = 1155;

        try {
            hwAccStatus = HdwrAccStatusNative(appContext);
        } catch (Exception ex) {
        }

        return  hwAccStatus;
    }

    static {
        // Each library is loaded in its own try, so an Exception caught on the first does not
        // prevent loading the second.
        try {
            System.loadLibrary("utilsVizmato");

        } catch(Exception exc) {
        }

        try {
            System.loadLibrary("encVizmato");
        } catch(Exception exc) {
        }
    }
}
