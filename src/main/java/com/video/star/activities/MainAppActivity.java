/*
 * Main screen: it lays out four text buttons, starts a native ad and an ad request, and wires
 * clicks to a more-apps list, a rating dialog and a remove-ads dialog. The static mainActivity
 * reference lets InterstitialActivity close this screen on its BackFile route. Back presses cycle
 * through a count kept through ConfigFlurry, alternating an exit dialog with an ad. Activity
 * results are passed to the billing processor held by RemoveAdsDialog.
 */
package com.video.star.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.video.star.backapp.BackAppDialog;
import com.video.star.config.UtilsConfig;
import com.video.star.init.ConfigFlurry;
import com.video.star.init.SuperMan;
import com.video.star.init.ToolsAll;
import com.video.star.moreapp.RemotesMoreApp;
import com.video.star.rateApp.RateAppDialog;
import com.video.star.removeads.RemoveAdsDialog;
import com.video.star.utilss.MainAppFragment;

import video.app.AdConfig;
import video.app.App;

public class MainAppActivity extends AppCompatActivity {

    private TextView txtLaS;
    private TextView moreApp;
    private TextView tvRateApp;
    private TextView tvRemoveAds;
    /**
     * Set early in onCreate and cleared in onDestroy, so getMainActivity returns null after this
     * screen is destroyed.
     */
    public static MainAppActivity mainActivity;

    public static MainAppActivity getMainActivity() {
        return mainActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ToolsAll.getIdLayout(this, "activity_default"));
        transparentStatusAndNavigation();
        initViews();
        initEvent();
    }


    private void transparentStatusAndNavigation() {
        mainActivity = this;
        Window window = getWindow();
        // Clearing translucent status and asking the window to draw system bar backgrounds lets
        // the app colour the bars itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }


    private void initViews() {
        // IDs are looked up by resource name through ToolsAll. All four views must exist in the
        // layout, because initEvent sets listeners on them without null checks.
        txtLaS = findViewById(ToolsAll.findViewId(this, "txt_las"));
        moreApp = findViewById(ToolsAll.findViewId(this, "more_app"));
        tvRateApp = findViewById(ToolsAll.findViewId(this, "rate_app"));
        tvRemoveAds = findViewById(ToolsAll.findViewId(this, "tv_remove_ads"));

        showAds();
        showRemoveAds();
    }

    private void showRemoveAds() {
        // Uses the same ad key as the PDFToImage route in InterstitialActivity.
        AdConfig.loadAndShowAds("param_item", this);
    }

    private void initEvent() {
        txtLaS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        moreApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemotesMoreApp.showMoreApp(MainAppActivity.this);
            }
        });

        tvRateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RateAppDialog.funcShowRateApp(MainAppActivity.this, 0);
            }
        });

        tvRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoveAdsDialog removeAdsDialog = new RemoveAdsDialog(MainAppActivity.this);
                removeAdsDialog.show();
            }
        });
    }


    public void showScanFragment() {
        // Goes through the static instance rather than this, and keeps the transaction off the
        // back stack, so Back does not remove the fragment.
        getMainActivity().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MainAppFragment(), "com.video.star.DEBUG_EXAMPLE_TWO_FRAGMENT_TAG")
                .disallowAddToBackStack()
                .commit();
    }

    public void showAds() {
        UtilsConfig.initNativeAdMod(this, "ln_native", "NativeAd" + "@admob");

    }

    @Override
    public void onResume() {
        super.onResume();
        App.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        App.onPause();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase results reach the billing processor only when RemoveAdsDialog holds one; the
        // default handling runs afterwards either way.
        if (RemoveAdsDialog.getmBillingProcessor() != null) {
            RemoveAdsDialog.getmBillingProcessor().handleActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Overwritten from ConfigFlurry on each press, so this starting value is never read.
     */
    private int numberBackApp = 0;
    @Override
    public void onBackPressed() {
        // The count is read and written through ConfigFlurry. For example, a stored 0, 1 or 2
        // shows the exit dialog and saves 1, 2 or 3. A stored 3 takes the ad branch and saves
        // 0.
        numberBackApp = ConfigFlurry.getNumberBackFile(MainAppActivity.this);
        if ((numberBackApp % 3) == 0 && numberBackApp != 0) {
            numberBackApp = 0;
            ConfigFlurry.setNumberBackFile(MainAppActivity.this, numberBackApp);
            SuperMan.loadAndShowAds(this, "back_app");
        } else {
            numberBackApp += 1;
            ConfigFlurry.setNumberBackFile(MainAppActivity.this, numberBackApp);
            BackAppDialog.funcShowBackApp(MainAppActivity.this, numberBackApp);
        }
    }


    @Override
    protected void onDestroy() {
        // Clearing this first means the BackFile route in InterstitialActivity no longer tries to
        // finish this screen.
        mainActivity = null;
        Toast.makeText(MainAppActivity.this, "Exit File!", Toast.LENGTH_SHORT).show();
        RemoveAdsDialog.onDestroyBp();
        super.onDestroy();
    }
}
