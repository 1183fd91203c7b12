package com.video.star.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.video.star.init.ToolsAll;

/**
 * Full-screen "loading ad" dialog that SuperMan shows while an ad is fetched.
 */
public class DialogLoadingAds extends Dialog {

    public DialogLoadingAds(Activity activity, int theme) {
        super(activity, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ToolsAll.getIdLayout(getContext(), "dialog_loading_ads"));
    }
}
