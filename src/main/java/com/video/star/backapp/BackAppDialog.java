/*
 * Shows a confirm-exit dialog that is built only through the static funcShowBackApp, which creates
 * it with the private constructor, attaches a callback and shows it. onCreate inflates the layout
 * by resource name, makes the window full width, finds both text buttons and the native ad
 * container, then wires the clicks. OK stores the given number through ConfigFlurry and finishes
 * the calling activity, while Cancel just closes the dialog. The context must be an Activity,
 * because the ad setup and IAP check cast it.
 */
package com.video.star.backapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.video.star.config.UtilsConfig;
import com.video.star.init.ConfigFlurry;
import com.video.star.init.ToolsAll;
import com.video.star.removeads.IAPController;

public class BackAppDialog extends Dialog implements View.OnClickListener {
    /**
     * Set by funcShowBackApp before show(); onClick calls it with no null check.
     */
    private onClickDialog mOnClickDialog;
    private Context mContext;
    private TextView tvCancelDialog, tvOKDialog;

    private void setOnClickDialog(onClickDialog onClickDialog) {
        mOnClickDialog = onClickDialog;
    }

    private BackAppDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ToolsAll.getIdLayout(mContext, "dialog_back_app"));
        // The width fills the screen and the height follows the layout content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
        initEvent();
    }

    private void initViews() {
        tvCancelDialog = findViewById(ToolsAll.findViewId(mContext, "tv_cancel_dialog"));
        tvOKDialog = findViewById(ToolsAll.findViewId(mContext, "tv_ok_dialog"));
        initNativeAdMob();
    }

    private void initNativeAdMob() {
        LinearLayout linearLayout = (findViewById(ToolsAll.findViewId(mContext, "ln_native_ad_back_app_dialog")));
        // When getIAP returns true the container is hidden, yet the ad setup below still runs on
        // it.
        if (IAPController.getIAP((Activity) mContext)) {
            linearLayout.setVisibility(View.GONE);
        }
        UtilsConfig.initNativeBannerAdMobDialog((Activity) mContext, "ln_native_ad_back_app_dialog", "Native@admob", linearLayout);
    }

    private void initEvent() {
        tvCancelDialog.setOnClickListener(this);
        tvOKDialog.setOnClickListener(this);
    }

    /**
     * numberBackApp is written only when OK is tapped; Cancel leaves the stored value as it was.
     */
    public static void funcShowBackApp(Activity activity, int numberBackApp) {
        BackAppDialog backAppDialog = new BackAppDialog(activity);
        backAppDialog.setOnClickDialog(new onClickDialog() {
            @Override
            public void onClickOk() {
                ConfigFlurry.setNumberBackApp(activity, numberBackApp);
                activity.finish();
            }

            @Override
            public void onClickCancel() {

            }
        });
        backAppDialog.show();
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == tvCancelDialog.getId()) {
            mOnClickDialog.onClickCancel();
            dismiss();
        } else if (view.getId() == tvOKDialog.getId()) {
            mOnClickDialog.onClickOk();
            dismiss();
        }
    }

    public interface onClickDialog {
        void onClickOk();
        void onClickCancel();
    }
}
