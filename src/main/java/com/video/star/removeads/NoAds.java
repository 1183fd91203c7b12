/*
 * Shows the remove-ads and vip icons of an activity only while no purchase is recorded, and hides
 * them otherwise. Tapping the remove-ads icon opens the purchase dialog. Both views are looked up
 * by resource name, so the activity's layout must contain both names.
 */
package com.video.star.removeads;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

public class NoAds {

    public static void initNoAds(final Activity activity) {
        ImageView removeAds = (ImageView) activity.findViewById(activity.getResources().getIdentifier("img_remove_ads", "id", activity.getPackageName()));
        ImageView vip = (ImageView) activity.findViewById(activity.getResources().getIdentifier("img_vip_office", "id", activity.getPackageName()));
        if (IAPController.getIAP(activity) == true) {
            removeAds.setVisibility(View.GONE);
        } else {
            removeAds.setVisibility(View.VISIBLE);
        }
        if (IAPController.getIAP(activity) == true) {
            vip.setVisibility(View.GONE);
        } else {
            vip.setVisibility(View.VISIBLE);
        }
        removeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoveAdsDialog removeAdsDialog = new RemoveAdsDialog(activity);
                removeAdsDialog.show();
            }
        });
        vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private void test() {
        initNoAds(null);
    }
}
