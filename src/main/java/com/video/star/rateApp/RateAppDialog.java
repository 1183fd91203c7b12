/*
 * Shows a rating dialog with five icons. Stars one to three open email feedback, four and five
 * open the store listing, and the close, cancel and submit views report to a listener; every one
 * of these clicks then dismisses the dialog. onCreate loads the layout by resource name, then
 * binds views, attaches listeners and applies fonts, in that order, because the later steps need
 * the looked-up views. funcShowRateApp is the usual entry point and supplies a listener that saves
 * a back-app number for both cancel and OK.
 */
package com.video.star.rateApp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.video.star.init.ConfigFlurry;
import com.video.star.init.ToolsAll;

public class RateAppDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private ImageView imgOne, imgTwo, imgThree, imgFour, imgFive, imgCoverApp, imgCloseDialog;
    private TextView tvCancelDialog, tvSubmitDialog, tvRateUsDialog, tvContentDialog;
    /**
     * Must be set before the close, cancel or submit view is tapped, because onClick calls it
     * directly.
     */
    private onClickItemDialog mOnClickItemDialog;

    public void setOnClickItemDialog(onClickItemDialog onClickItemDialog) {
        mOnClickItemDialog = onClickItemDialog;
    }

    public RateAppDialog(Context context) {
        super(context);

        // Each instance keeps the context it was constructed with.
        // onClick uses it.
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ToolsAll.getIdLayout(mContext, "dialog_rate_app"));
        // Runs after setContentView so the window spans the screen width while its height follows
        // the layout.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Back press and outside touches do not close the dialog, so the user has to choose one of
        // the clickable views.
        setCancelable(false);
        initViews();
        initEvent();
        initFonts();

    }

    /**
     * Each view is found by its resource name through ToolsAll, so the layout must define every
     * one of these names.
     */
    private void initViews() {

        imgOne = findViewById(ToolsAll.findViewId(mContext, "img_one"));
        imgTwo = findViewById(ToolsAll.findViewId(mContext, "img_two"));
        imgThree = findViewById(ToolsAll.findViewId(mContext, "img_three"));
        imgFour = findViewById(ToolsAll.findViewId(mContext, "img_four"));
        imgFive = findViewById(ToolsAll.findViewId(mContext, "img_five"));
        imgCoverApp = findViewById(ToolsAll.findViewId(mContext, "img_cover_app"));
        imgCloseDialog = findViewById(ToolsAll.findViewId(mContext, "img_dismiss_dialog_rate_app"));

        tvCancelDialog = findViewById(ToolsAll.findViewId(mContext, "tv_cancel_dialog"));
        tvSubmitDialog = findViewById(ToolsAll.findViewId(mContext, "tv_submit_dialog"));
        tvRateUsDialog = findViewById(ToolsAll.findViewId(mContext, "tv_rate_us_dialog"));
        tvContentDialog = findViewById(ToolsAll.findViewId(mContext, "tv_content_dialog"));
    }

    /**
     * Only the five stars, the close icon and the two text buttons get this dialog as listener, so
     * the cover image and the title and content texts do nothing when tapped.
     */
    private void initEvent() {
        imgOne.setOnClickListener(this);
        imgTwo.setOnClickListener(this);
        imgThree.setOnClickListener(this);
        imgFour.setOnClickListener(this);
        imgFive.setOnClickListener(this);
        imgCloseDialog.setOnClickListener(this);
        tvCancelDialog.setOnClickListener(this);
        tvSubmitDialog.setOnClickListener(this);
    }

    /**
     * Gives the four texts the font ToolsAll supplies; it runs after initViews because it needs
     * those views.
     */
    private void initFonts() {
        ToolsAll.setFontForTextView(mContext, tvRateUsDialog);
        ToolsAll.setFontForTextView(mContext, tvContentDialog);
        ToolsAll.setFontForTextView(mContext, tvCancelDialog);
        ToolsAll.setFontForTextView(mContext, tvSubmitDialog);
    }

    /**
     * Cancel finishes the given activity and then stores mNumberBackApp. OK stores the number and
     * opens the store but leaves the activity running. In both cases onClick dismisses the dialog
     * afterwards.
     */
    public static void funcShowRateApp(final Activity activity, final int mNumberBackApp) {
        RateAppDialog mRateAppDialog = new RateAppDialog(activity);
        mRateAppDialog.setOnClickItemDialog(new onClickItemDialog() {
            @Override
            public void onClickCancel() {
                activity.finish();
                ConfigFlurry.setNumberBackApp(activity, mNumberBackApp);
            }

            @Override
            public void onClickOK() {
                ConfigFlurry.setNumberBackApp(activity, mNumberBackApp);
                ToolsAll.gotoMarket(activity);
            }
        });
        mRateAppDialog.show();
    }

    /**
     * Compares the clicked id with each field in turn, and only the first match runs. For example,
     * tapping the third star calls showEmailFeedback and dismiss and never touches the listener.
     * Tapping submit calls onClickOK and then dismiss.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == imgOne.getId()) {
            // The dialog's context must be an Activity for this cast.
            ToolsAll.showEmailFeedback((Activity) mContext);
            dismiss();
        } else if (view.getId() == imgTwo.getId()) {
            ToolsAll.showEmailFeedback((Activity) mContext);
            dismiss();
        } else if (view.getId() == imgThree.getId()) {
            ToolsAll.showEmailFeedback((Activity) mContext);
            dismiss();
        } else if (view.getId() == imgFour.getId()) {
            ToolsAll.gotoMarket(mContext);
            dismiss();
        } else if (view.getId() == imgFive.getId()) {
            ToolsAll.gotoMarket(mContext);
            dismiss();
        } else if (view.getId() == imgCloseDialog.getId()) {
            mOnClickItemDialog.onClickCancel();
            dismiss();
        } else if (view.getId() == tvCancelDialog.getId()) {
            mOnClickItemDialog.onClickCancel();
            dismiss();
        } else if (view.getId() == tvSubmitDialog.getId()) {
            mOnClickItemDialog.onClickOK();
            dismiss();
        }
    }

    /**
     * Callback pair that onClick uses for the close and cancel views (onClickCancel) and the
     * submit text (onClickOK).
     */
    public interface onClickItemDialog {
        void onClickCancel();

        void onClickOK();
    }
}
