/*
 * Shows one promoted app from ConfigFlurry.listMoreAppObject as a centered dialog. onCreate loads
 * a layout found by name, sizes the window, binds views, sets fonts and click handlers, and then
 * fills in the entry. The entry's name, description, rating and downloads go to text views, its
 * banner and icon load through Picasso, and the install button passes its package value to
 * ToolsAll and closes the dialog. The close button dismisses the dialog and finishes
 * MainAppActivity.
 */
package com.video.star.moreapp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.video.star.activities.MainAppActivity;
import com.video.star.init.ConfigFlurry;
import com.video.star.init.ToolsAll;

public class MoreAppDialog extends Dialog {

    private Activity mContext;
    private ImageView btnCloseAds;
    private TextView tvTotalDownload, tvNumberRating;

    private Button btn_ad_call_to_action;
    private TextView tvTitleApp, tvShortDesApp;
    private ImageView icon_ads, imv_cover;
    /**
     * The entry shown. Nothing in this class changes it, so the dialog always shows the first list
     * entry.
     */
    private int index = 0;

    public MoreAppDialog(Activity context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must come before initViews: the views are looked up in this content, and later steps
        // dereference them.
        setContentView(ToolsAll.getIdLayout(mContext, "dialog_more_apps"));
        initWindow();

        initViews();
        initFonts();
        initEvents();
        initMoreApp();

    }

    public void initWindow() {
        // Full width, height wrapped to content, centered, with a transparent background so only
        // the layout's own drawing shows.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    private void initEvents() {
        btnCloseAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When getMainActivity returns null, tapping close does nothing, not even
                // dismissing the dialog.
                if (MainAppActivity.getMainActivity() != null) {
                    MoreAppDialog.this.dismiss();
                    MainAppActivity.getMainActivity().finish();
                }
            }
        });
    }

    private void initFonts() {
        ToolsAll.setFontForTextView(mContext, tvTitleApp);
        ToolsAll.setFontForTextView(mContext, tvShortDesApp);
        ToolsAll.setFontForButton(mContext, btn_ad_call_to_action);
    }

    private void initViews() {

        tvTitleApp = findViewById(ToolsAll.findViewId(mContext, "txt_title_app"));
        tvShortDesApp = findViewById(ToolsAll.findViewId(mContext, "txt_shortdes_app"));
        btn_ad_call_to_action = findViewById(ToolsAll.findViewId(mContext, "btn_ad_call_to_action"));
        icon_ads = findViewById(ToolsAll.findViewId(mContext, "icon_ads"));
        imv_cover = findViewById(ToolsAll.findViewId(mContext, "imv_cover"));
        btnCloseAds = findViewById(ToolsAll.findViewId(mContext, "btn_close_ads"));
        tvNumberRating = findViewById(ToolsAll.findViewId(mContext, "tv_number_rating"));
        tvTotalDownload = findViewById(ToolsAll.findViewId(mContext, "tv_install_app"));
    }

    /**
     * Any failure, such as an empty list or a missing view, is caught and logged, and the dialog
     * stays up with the layout's default content.
     */
    private void initMoreApp() {
        try {
            Log.e(ConfigFlurry.TAG, ConfigFlurry.listMoreAppObject.get(index).getName() + " index: " + index);
            tvTitleApp.setText(ConfigFlurry.listMoreAppObject.get(index).getName());
            tvShortDesApp.setText(ConfigFlurry.listMoreAppObject.get(index).getDes());
            tvNumberRating.setText(ConfigFlurry.listMoreAppObject.get(index).getmNumberRate());
            tvTotalDownload.setText(ConfigFlurry.listMoreAppObject.get(index).getmTotalDownload());
            btn_ad_call_to_action.setText("Install Now");
            imv_cover.setVisibility(View.VISIBLE);
            // Picasso loads both images asynchronously, so they appear after the dialog is already
            // showing.
            Picasso.with(mContext).load(ConfigFlurry.listMoreAppObject.get(index).getLinkBanner()).into(imv_cover);
            Picasso.with(mContext).load(ConfigFlurry.listMoreAppObject.get(index).getLinkIcon()).into(icon_ads);
            btn_ad_call_to_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is read again at click time, so it uses whatever entry sits at
                    // index then.
                    ToolsAll.launchToMarketAppPro(mContext, ConfigFlurry.listMoreAppObject.get(index).getPkm());
                    MoreAppDialog.this.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
