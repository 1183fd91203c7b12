/*
 * Reads and writes the purchase flag "IAP" in the private "IAP_CONTROLER" preferences, defaulting
 * to false. commit writes the change before returning.
 */
package com.video.star.removeads;

import android.app.Activity;
import android.content.SharedPreferences;

public class IAPController {
    public static boolean getIAP(Activity activity) {
        SharedPreferences shared = activity.getSharedPreferences("IAP_CONTROLER", activity.MODE_PRIVATE);
        return (shared.getBoolean("IAP", false));
    }

    public static void setIAP(Activity activity, boolean b) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("IAP_CONTROLER", activity.MODE_PRIVATE).edit();
        editor.putBoolean("IAP", b);
        editor.commit();
    }

}
