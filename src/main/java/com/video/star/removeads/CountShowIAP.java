/*
 * Counts ad dismissals in the private "IAP_CONTROLER" preferences and shows the remove-ads dialog
 * once the count reaches a stored threshold. Users with the purchase flag set skip both steps.
 * countAdsDissmiss advances the counter, and showIAP compares it with the threshold and resets it
 * to 0 when it shows the dialog. The other methods bind views to open the same dialog, and the
 * preference file is shared with IAPController.
 */
package com.video.star.removeads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import com.video.star.init.ToolsAll;

public class CountShowIAP {

    /**
     * The counter wraps at 10. A stored 9 becomes 10 and is saved as 0, so the stored value stays
     * between 0 and 9, and a threshold above 9 is never reached in showIAP.
     */
    public static void countAdsDissmiss(Activity activity) {
        if (!IAPController.getIAP(activity)) {
            int countDissmiss = getCountDissmiss(activity);
            countDissmiss = countDissmiss + 1;
            if (countDissmiss >= 10) {
                countDissmiss = 0;
            }
            setCountDissmiss(activity, countDissmiss);
        }
    }

    public static void setAdsDissmiss(Activity activity, int ads_dissmiss) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("IAP_CONTROLER", activity.MODE_PRIVATE).edit();
        editor.putInt("ADS_DISSMISS", ads_dissmiss);
        editor.commit();
    }

    public static int getAdsDissmiss(Activity activity) {
        SharedPreferences shared = activity.getSharedPreferences("IAP_CONTROLER", activity.MODE_PRIVATE);
        // When no threshold has been saved, the default is 5.
        return (shared.getInt("ADS_DISSMISS", 5));
    }

    public static void setCountDissmiss(Activity activity, int count) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("IAP_CONTROLER", activity.MODE_PRIVATE).edit();
        editor.putInt("COUNT_DISSMISS", count);
        editor.commit();
    }

    public static int getCountDissmiss(Activity activity) {
        SharedPreferences shared = activity.getSharedPreferences("IAP_CONTROLER", activity.MODE_PRIVATE);
        return (shared.getInt("COUNT_DISSMISS", 0));
    }


    /**
     * Example: with a threshold of 5, five calls to countAdsDissmiss leave the count at 5. The
     * next showIAP then resets the count to 0 and shows the dialog, and lower counts show nothing.
     */
    public static void showIAP(Activity activity) {
        if (!IAPController.getIAP(activity)) {
            int ruleAds = getAdsDissmiss(activity);
            int count = getCountDissmiss(activity);
            if (count >= ruleAds) {
                setCountDissmiss(activity, 0);
                RemoveAdsDialog removeAdsDialog = new RemoveAdsDialog(activity);
                removeAdsDialog.show();
            }
        }
    }

    /**
     * The view is visible only while no purchase is recorded, but the click listener is attached
     * in both cases.
     */
    public static void showDialogRemoveAds(final Activity activity, String nameIDView) {
        View view = (View) activity.findViewById(ToolsAll.findViewId(activity, nameIDView));
        if (!IAPController.getIAP(activity)) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoveAdsDialog removeAdsDialog = new RemoveAdsDialog(activity);
                removeAdsDialog.show();
            }
        });
    }

    /**
     * The view is visible only when nothing is purchased and isCheckRecentFragment is true, and
     * every other combination hides it. The listener is attached either way.
     */
    public static void showDialogRemoveAdsFragment(View view, final Activity activity, String nameIDView, boolean isCheckRecentFragment) {
        View vi = view.findViewById(ToolsAll.findViewId(activity, nameIDView));
        if (!IAPController.getIAP(activity) && !isCheckRecentFragment) {
            vi.setVisibility(View.GONE);
        } else if (IAPController.getIAP(activity)) {
            vi.setVisibility(View.GONE);
        } else {
            vi.setVisibility(View.VISIBLE);
        }
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoveAdsDialog removeAdsDialog = new RemoveAdsDialog(activity);
                removeAdsDialog.show();
            }
        });
    }

    /**
     * Consumes the product through the processor that the latest RemoveAdsDialog created, and does
     * nothing if none exists. The stored IAP flag is left unchanged.
     */
    public static void removeIAP() {
        if (RemoveAdsDialog.getmBillingProcessor() != null) {
            RemoveAdsDialog.getmBillingProcessor().consumePurchase(UtilRemove.getProductID());
        }
    }
}
