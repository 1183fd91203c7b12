/*
 * Runs app start-up and shared ad handling for the launching Activity. start queries config, and
 * for users without the purchase it shows a loading dialog, registers a global ad listener and
 * arms an 8-second fallback; it then calls App.init, whose onFinish either opens
 * SplashScreenActivity directly or requests the "run_app" ad. The listener then opens
 * SplashScreenActivity once that ad is dismissed or fails. The static fields mDialog, initToMain
 * and isLoaded are shared by every path, and the other helpers skip all ad work when offline or
 * purchased.
 */
package com.video.star.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;

import com.video.star.config.SecurityUtils;
import com.video.star.dialog.DialogLoadingAds;
import com.video.star.removeads.IAPController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.SplashScreenActivity;

import video.app.AdConfig;
import video.app.AdsListener;
import video.app.App;
import video.app.PushUtil;
import video.app.RequestListener;

public class SuperMan {

    /**
     * One loading dialog is shared by showDialog and loadAndShowLoading; each path cancels,
     * dismisses and nulls the old one before creating another, so at most one is tracked at a
     * time.
     */
    private static DialogLoadingAds mDialog;
    /**
     * Set by initMain and checked by the start-up listener and the timeout, so a late "run_app"
     * callback does not open SplashScreenActivity a second time.
     */
    public static boolean initToMain = false;
    /**
     * Set only when the "run_app" ad reports loaded; while it is still false, the 8-second timeout
     * opens the main screen itself.
     */
    public static boolean isLoaded = false;
    public static int group = 81;

    /**
     * setListener runs before App.init so that the listener is in place before onFinish requests
     * the "run_app" ad.
     */
    public static void start(final Activity activity) {

        ConfigFlurry.funcQueryFlurry(activity);
        // Purchased users get no dialog, listener or timeout; they reach the main screen only
        // through onFinish calling initMain.
        if (!IAPController.getIAP(activity)) {
            setListener(activity);
        }
        SecurityUtils.decode("SzVZUTIzRkdaQ0o2S05DV0I5V1g=");
        String flurryID = "YOUR_FLURRY_API_KEY"; //Flurry
        String fireBaseID = SecurityUtils.decode("MTo2NTgxNjYwNzc0Mjk6YW5kcm9pZDo5YzIyNzYxZjU0ODllZDllZjQ3MmJj");
        String fireBaseKey = SecurityUtils.decode("QUl6YVN5QUJGbmgxQmg4Szk1OGNncXFyalU3a2xlclhlV2ZGVkZZ");
        App.init(group, activity, flurryID, fireBaseID, fireBaseKey,5 ,new RequestListener() {
            @Override
            public void onUpdate(boolean update) {
            }

            @Override
            public void onFinish(int i, String s) {
                pushNotify(activity);
                Log.e("setListener_init", "onFinish: " + s);
                // When offline or purchased, the ad is skipped and the main screen opens at once.
                // Otherwise the "run_app" request is left to the listener from setListener, whose
                // dismiss or error callback calls initMain.
                if (!isNetworkConnected(activity) || IAPController.getIAP(activity)) {
                    initMain(activity);
                } else {
                    AdConfig.loadAndShowAds("run_app", activity);
                }
            }
        });
    }

    /**
     * Resets both flags so a repeated start begins clean. It then replaces the global ad listener
     * and schedules the fallback. If any step throws, it falls back to the main screen straight
     * away. Default ads are registered afterwards in every case.
     */
    public static void setListener(final Activity activity) {
        try {
            showDialog(activity);
            initToMain = false;
            isLoaded = false;
            Log.e("setListener", "setListener: ");
            AdConfig.setAdListener(new AdsListener() {
                @Override
                public void a(String s) {
                    Log.e("setListener", "aaaaaaaaa: " + s);

                }

                @Override
                public void onLoaded(String s) {
                    Log.e("setListener", "onLoaded: " + s);
                    // Only the start-up placement counts as loaded for the timeout; loads of other
                    // placements leave isLoaded false.
                    if (s.equals("run_app")) {
                        isLoaded = true;
                    }
                }

                @Override
                public void onError(String type, String s) {
                    Log.e("setListener", "onError: " + s);
                    if (mDialog != null) {
                        mDialog.cancel();
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    // A "run_app" error before the main screen opened sends the user on to it. A
                    // "param_item" error finishes the activity returned by
                    // SplashScreenActivity.getMainActivity, if one exists. Any other type only
                    // closes the dialog.
                    if (!initToMain && type.equals("run_app")) {
                        initMain(activity);
                    } else {
                        if(type.equals("param_item")) {
                             if (SplashScreenActivity.getMainActivity() != null){
                                 SplashScreenActivity.getMainActivity().finish();
                             }
                        }
                    }
                }

                @Override
                public void onDismissed(String s) {
                    Log.e("setListener", "onDismissed: " + s);
                    if (mDialog != null) {
                        mDialog.cancel();
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    // Dismissal follows the same routing as onError: "run_app" opens the main
                    // screen once, and "param_item" finishes the main activity.
                    if (!initToMain && s.equals("run_app")) {
                        initMain(activity);
                    } else {
                        if(s.equals("param_item")) {
                            if (SplashScreenActivity.getMainActivity() != null){
                                SplashScreenActivity.getMainActivity().finish();
                            }
                        }
                    }

                }
            });

            // Fallback: after 8000 ms, if the main screen is not open and "run_app" never loaded,
            // the dialog is closed and the main screen opened. Example: the ad loads at 3 s, so
            // isLoaded is true and the timeout does nothing, leaving the dismiss callback to move
            // on.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!initToMain && !isLoaded) {
                        if (mDialog != null) {
                            mDialog.cancel();
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        initMain(activity);
                    }
                }
            },8000);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("setListener", "Error: " + e.getMessage());
            // Xử lý ngoại lệ
            initMain(activity);
            activity.finish();
        }

        // Placed after the try/catch, so it runs whether or not setListener succeeded.
        setDefaultAdss(activity);
    }

    /**
     * Registers the same decoded unit for the four placements in both AdConfig tables. In
     * setDefaultAds, only "run_app" passes 1,1 for the last numeric pair; the others pass 1,2.
     */
    public static void setDefaultAdss(Activity activity) {
        AdConfig.setDefaultAds(activity, "run_app", AdConfig.a, SecurityUtils.decode("IGNhLWFwcC1wdWItMTY1NDIwNjA0MjI2NTExMi8zODA4Nzc0ODg2"), 1, 1, true);
        AdConfig.setDefaultAds(activity, "show_album_music", AdConfig.a, SecurityUtils.decode("IGNhLWFwcC1wdWItMTY1NDIwNjA0MjI2NTExMi8zODA4Nzc0ODg2"), 1, 2, true);
        AdConfig.setDefaultAds(activity, "back_app", AdConfig.a, SecurityUtils.decode("IGNhLWFwcC1wdWItMTY1NDIwNjA0MjI2NTExMi8zODA4Nzc0ODg2"), 1, 2, true);
        AdConfig.setDefaultAds(activity, "func_back", AdConfig.a, SecurityUtils.decode("IGNhLWFwcC1wdWItMTY1NDIwNjA0MjI2NTExMi8zODA4Nzc0ODg2"), 1, 2, true);
        //setDefaultAdsFlurry
        AdConfig.setDefaultAdsFlurry(activity, "run_app", AdConfig.a, SecurityUtils.decode("IGNhLWFwcC1wdWItMTY1NDIwNjA0MjI2NTExMi8zODA4Nzc0ODg2"),AdConfig.b,"",1,2);
        AdConfig.setDefaultAdsFlurry(activity, "show_album_music", AdConfig.a, SecurityUtils.decode("IGNhLWFwcC1wdWItMTY1NDIwNjA0MjI2NTExMi8zODA4Nzc0ODg2"),AdConfig.b,"",1,2);
        AdConfig.setDefaultAdsFlurry(activity, "back_app", AdConfig.a, SecurityUtils.decode("IGNhLWFwcC1wdWItMTY1NDIwNjA0MjI2NTExMi8zODA4Nzc0ODg2"),AdConfig.b,"",1,2);
        AdConfig.setDefaultAdsFlurry(activity, "func_back", AdConfig.a, SecurityUtils.decode("IGNhLWFwcC1wdWItMTY1NDIwNjA0MjI2NTExMi8zODA4Nzc0ODg2"),AdConfig.b,"",1,2);
    }

    /**
     * Called from every init onFinish, with fixed text, colours and a target class name.
     */
    private static void pushNotify(Activity activity) {

        PushUtil.startSpecial(activity, 100, "title",
                "content", -1, 10, "#000000", "#000000", "callback", "com.test.ads.check.country.CountryActivity");
    }

    /**
     * Returns false when there is no active network, when it is not connected, or when the lookup
     * throws. Callers treat false as a reason to skip ads.
     */
    public static boolean isNetworkConnected(Activity activity) {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

            return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void initMain(Activity activity) {
        try {
            // The flag is set before startActivity, so even if the launch throws, later callbacks
            // and the timeout will not try again.
            initToMain = true;
            Intent mIntent = new Intent(activity, SplashScreenActivity.class);
            activity.startActivity(mIntent);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is created only when online and not purchased, so users who see no ad never see
     * the loading screen.
     */
    public static void showDialog(Activity activity) {
        try {
            if (!isNetworkConnected(activity) || IAPController.getIAP(activity)) {

            } else {
                if (mDialog != null) {
                    mDialog.cancel();
                    mDialog.dismiss();
                    mDialog = null;
                }
                mDialog = new DialogLoadingAds(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setCancelable(false);
                // show is posted to the UI thread, so it runs after the non-cancelable setup
                // above.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.show();
                    }
                });

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This wrapper and the two below share one guard: they do nothing when offline or purchased,
     * and they swallow any exception.
     */
    public static void loadAndShowAds(Activity activity, String mString) {
        try {
            if (!isNetworkConnected(activity) || IAPController.getIAP(activity)) {

            } else {
                AdConfig.loadAndShowAds(mString, activity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void LoadAds(Activity activity, String mString) {
        try {
            if (!isNetworkConnected(activity) || IAPController.getIAP(activity)) {

            } else {
                AdConfig.loadAds(mString, activity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void ShowAds(Activity activity, String mString) {
        try {
            if (!isNetworkConnected(activity) || IAPController.getIAP(activity)) {

            } else {
                AdConfig.showAds(mString, activity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the global ad listener, so the start-up listener stops receiving callbacks once
     * this runs. The dialog is shown on the a callback and dismissed on load, on error, or after 5
     * s. If dialog creation throws, mDialog stays null and each callback's try absorbs the
     * failure.
     */
    public static void loadAndShowLoading(String params, Activity activity) {

        try {
            if (mDialog != null) {
                mDialog.cancel();
                mDialog.dismiss();
                mDialog = null;
            }
            mDialog = new DialogLoadingAds(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AdConfig.setAdListener(new AdsListener() {
            @Override
            public void a(String s) {
                Log.e("SDK", "show dialog  : " + s);
                try {
                    mDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoaded(String s) {
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String s, String s1) {
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onDismissed(String s) {

            }
        });

        AdConfig.loadAndShowAds(params, activity);

        // The 5000 ms total with 1000 ms ticks gives five empty ticks; only onFinish matters,
        // closing the dialog even if no ad callback arrived.
        new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * Callback type that receives a screen parameter string.
     */
    public interface onChangeScreenParam {
        public void onChangeScreen(String param);

    }
}
