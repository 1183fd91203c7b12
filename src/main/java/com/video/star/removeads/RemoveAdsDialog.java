/*
 * Ad-removal purchase dialog built on the anjlab BillingProcessor. Each onCreate creates a new
 * processor, keeps it in a static field and initializes it. On initialization or purchase, the
 * result of isPurchased is written into IAPController, and a purchase that succeeds restarts the
 * app. Showing, dismissing, purchase clicks and billing callbacks are all logged to Firebase and
 * Flurry. The activity and processor fields are static, so the most recently created dialog's
 * values are the ones every callback and onDestroyBp use.
 */
package com.video.star.removeads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.video.star.activities.MainAppActivity;
import com.video.star.check.country.CountryActivity;
import com.video.star.init.ConfigFlurry;
import com.video.star.init.ToolsAll;
import com.video.star.utilss.FBTracking;

public class RemoveAdsDialog extends Dialog {
    /**
     * Each constructor overwrites this field, so callbacks of an earlier processor also act on the
     * latest activity.
     */
    private static Activity activity;
    public static BillingProcessor mBillingProcessor;
    private Button btnIapApp;
    private ImageView ivCloseDialog;
    private static boolean isCheckShowDialog = false;
    private onEventDialog onEventDialog;

    public void setOnEventDialog(RemoveAdsDialog.onEventDialog onEventDialog) {
        this.onEventDialog = onEventDialog;
    }

    public RemoveAdsDialog(Context context) {
        super(context);
        // The context must be an Activity for this cast.
        activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        FBTracking.LogEventFireBase(activity, "iap_dialog", "show", "iap");
        FBTracking.LogEventFlurry(activity, "iap_dialog", "show", "iap");
        setContentView(ToolsAll.getIdLayout(activity, "dialog_remove_ads"));
        setCancelable(false);
        // BillingProcessor uses this key to check purchases.
        String base64EncodedPublicKey = UtilRemove.getLicenseKey();
        mBillingProcessor = new BillingProcessor(activity, base64EncodedPublicKey, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String id, TransactionDetails details) {
                // Re-checks ownership of the configured product instead of using the id argument
                // and saves that result as the flag. Only a true result restarts the app.
                boolean purchased = mBillingProcessor.isPurchased(UtilRemove.getProductID());
                IAPController.setIAP(activity, purchased);
                Log.e("onProductPurchased", "AAAAAAAAAAA: " + String.valueOf(purchased));
                if (purchased == true) {
                    refreshApp();
                }
                FBTracking.LogEventFireBase(activity, "iap_dialog", "onProductPurchased_" + purchased, "iap");
                FBTracking.LogEventFlurry(activity, "iap_dialog", "onProductPurchased_" + purchased, "iap");
            }

            @Override
            public void onPurchaseHistoryRestored() {
                Log.e("AAAAAAAAAAA", "onPurchaseHistoryRestored: ");
                FBTracking.LogEventFireBase(activity, "iap_dialog", "onPurchaseHistoryRestored", "iap");
                FBTracking.LogEventFlurry(activity, "iap_dialog", "onPurchaseHistoryRestored", "iap");
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                Log.e("AAAAAAAAAAA", "onBillingError: " + error.getMessage());
                FBTracking.LogEventFireBase(activity, "iap_dialog", "onBillingError", "iap");
                FBTracking.LogEventFlurry(activity, "iap_dialog", "onBillingError", "iap");
            }

            @Override
            public void onBillingInitialized() {
                Log.e("onBillingInitialized", "AAAAAAAAAAA: " + mBillingProcessor.isPurchased(UtilRemove.getProductID()));
                // The flag is only saved when the billing service exists and one-time purchases
                // are supported. Otherwise the flag saved earlier is kept.
                if (BillingProcessor.isIabServiceAvailable(activity) && mBillingProcessor != null && mBillingProcessor.isOneTimePurchaseSupported()) {
                    boolean purchased = mBillingProcessor.isPurchased(UtilRemove.getProductID());
                    IAPController.setIAP(activity, purchased);
                    Log.e("onBillingInitialized", "AAAAAAAAAAA: " + BillingProcessor.isIabServiceAvailable(activity) + "_______" + purchased);
                    FBTracking.LogEventFireBase(activity, "iap_dialog", "onBillingInitialized_" + purchased, "iap");
                    FBTracking.LogEventFlurry(activity, "iap_dialog", "onBillingInitialized_" + purchased, "iap");
                }
            }
        });
        // Billing callbacks such as onBillingInitialized arrive only after this call, and purchase
        // relies on it having run.
        mBillingProcessor.initialize();
        btnIapApp = (Button) findViewById(activity.getResources().getIdentifier("btn_iap_app", "id", activity.getPackageName()));
        btnIapApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FBTracking.LogEventFireBase(activity, "iap_dialog", "click_purchase", "iap");
                FBTracking.LogEventFlurry(activity, "iap_dialog", "click_purchase", "iap");
                // The dialog closes right after the purchase flow starts, and the result arrives
                // later through onProductPurchased on the static processor.
                mBillingProcessor.purchase(activity, UtilRemove.getProductID());
                dismiss();
            }
        });
        ivCloseDialog = findViewById(ToolsAll.findViewId(activity, "btn_close_remove_ads"));
        ivCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    @Override
    public void dismiss() {
        FBTracking.LogEventFireBase(activity, "iap_dialog", "dismiss", "iap");
        FBTracking.LogEventFlurry(activity, "iap_dialog", "dismiss", "iap");
        super.dismiss();
    }

    // Restarts the app from the country screen after a successful purchase.
    private void refreshApp() {
        // MainAppActivity.getMainActivity must return a live activity here. CountryActivity is
        // started before the current activities are finished.
        activity.startActivity(new Intent(activity, CountryActivity.class));
        MainAppActivity.getMainActivity().finish();
        activity.finishAffinity();
    }

    /**
     * isDissmissNow is saved in a static field on every call, but numberShow is recorded and the
     * dialog shown only when no purchase is stored.
     */
    public static void showDialogRemoveAds(Activity activity, int numberShow, boolean isDissmissNow) {
        isCheckShowDialog = isDissmissNow;
        if (!IAPController.getIAP(activity)) {
            RemoveAdsDialog removeAdsDialog = new RemoveAdsDialog(activity);
            ConfigFlurry.setNumberBackFile(activity, numberShow);
            removeAdsDialog.show();
        }
    }

    public static BillingProcessor getmBillingProcessor() {
        return mBillingProcessor;
    }

    /**
     * Releases only the processor created most recently. Any exception from release is printed and
     * swallowed, so teardown continues.
     */
    public static void onDestroyBp() {
        try {
            if (mBillingProcessor != null)
                mBillingProcessor.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface onEventDialog {
        void onRemoveAds();

        void onDismissDialog();
    }
}
