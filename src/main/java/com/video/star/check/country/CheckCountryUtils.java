package com.video.star.check.country;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Where the device is and where the app came from, for CountryActivity's routing.
 */
public class CheckCountryUtils {

    /**
     * Lower-case ISO 3166 code: the SIM's country, else the network's, else the locale's.
     */
    public static String getDeviceCountryCode(Context context) {
        String code = null;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            code = manager.getSimCountryIso();
            if (code == null || code.length() != 2) {
                code = manager.getNetworkCountryIso();
            }
        }
        if (code == null || code.length() != 2) {
            code = context.getResources().getConfiguration().locale.getCountry();
        }
        return code == null ? "" : code.toLowerCase(Locale.US);
    }

    /**
     * 1 when Google Play installed the app, 0 otherwise.
     */
    public static int detect(Context context) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return "com.android.vending".equals(installer) ? 1 : 0;
        } catch (Exception e) {
            return 0;
        }
    }
}
