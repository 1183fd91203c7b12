/*
 * Holds the user on an ad screen, then sends them on according to the tool_fragment extra.
 * onCreate stores that extra in a static field and registers an ad listener and a 7-second
 * timeout. It then either requests an ad under a matching key or, when IAPController.getIAP
 * returns true, calls changeScreen at once. Four paths lead to changeScreen: a loaded ad is
 * dismissed, an ad error occurs, the timeout fires with nothing loaded, or setup throws. Its
 * initToMain flag makes every later path do nothing, and the flags live in static fields shared by
 * the instance, the listener and the Handler callback.
 */
package com.video.star.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.video.star.init.SuperMan;
import com.video.star.init.ToolsAll;
import com.video.star.removeads.IAPController;
import com.video.star.utilss.MainAppFragment;

import video.app.AdConfig;
import video.app.AdsListener;
import video.app.App;

public class InterstitialActivity extends AppCompatActivity {

    /**
     * The live instance, set in onCreate and cleared in onDestroy; changeScreen starts the next
     * activity and finishes through it.
     */
    private static InterstitialActivity interstitialActivity;
    private static LinearLayout lnLoadingAds;
    /**
     * Set by changeScreen; once it is true, the listener, the timeout and the exception path all
     * skip navigation.
     */
    private static boolean initToMain = false;
    /**
     * Set by onLoaded; it enables the dismissal path and turns off the timeout and exception
     * paths.
     */
    private static boolean isLoaded = false;
    private static String param = "";
    private static String nameAction = "";

    private static InterstitialActivity getInterstitialActivity() {
        return interstitialActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ToolsAll.getIdLayout(this, "activity_three"));

        interstitialActivity = this;

        // Navigation happens only for PDFToImage, FileCompressor or BackFile; any other value
        // matches no branch anywhere in this class.
        nameAction = getIntent().getStringExtra("tool_fragment");

        // Registered before any ad is requested below. On the IAP path the timeout still fires,
        // but it finds initToMain already set by changeScreen.
        setListener(this);

        if (!IAPController.getIAP(this)) {
            initListenerParam(this);
        } else {
            if (nameAction.equals("PDFToImage")) {
                changeScreen(this, "param_item");
            } else if (nameAction.equals("FileCompressor")) {
                changeScreen(this, "param_item_processor");
            } else if (nameAction.equals("BackFile")) {
                changeScreen(this, "read_file_pdf");
            }
        }
    }

    /**
     * Maps each tool name to an ad key: PDFToImage to param_item, FileCompressor to
     * param_item_processor and BackFile to read_file_pdf. The same keys later pick the target in
     * changeScreen.
     */
    private void initListenerParam(Activity activity) {
        if (nameAction.equals("PDFToImage")) {
            AdConfig.loadAndShowAds("param_item", activity);
        } else if (nameAction.equals("FileCompressor")) {
            AdConfig.loadAndShowAds("param_item_processor", activity);
        } else if (nameAction.equals("BackFile")) {
            AdConfig.loadAndShowAds("read_file_pdf", activity);
        }
        Log.e("InterstitialActivity", "initListenerParam: " + nameAction);
    }


    /**
     * Resets both flags first, because static fields keep their values from any earlier instance.
     * For example, an ad that loads at 3 s sets isLoaded, so the 7 s timeout skips and navigation
     * waits for onDismissed or onError.
     */
    private static void setListener(final Activity activity) {
        try {
            SuperMan.setDefaultAdss(activity);
            initToMain = false;
            isLoaded = false;
            Log.e("InterstitialActivity", "setListener: ");
            AdConfig.setAdListener(new AdsListener() {
                @Override
                public void onDismissed(String param) {
                    Log.e("InterstitialActivity", "onDismissed: ");
                    // A dismissal with no prior onLoaded is ignored; the timeout then moves the
                    // user on.
                    if (!initToMain && isLoaded) {
                        Log.e("InterstitialActivity", "onDismissed: ");
                        if (nameAction.equals("PDFToImage")) {
                            changeScreen(activity, "param_item");
                        } else if (nameAction.equals("FileCompressor")) {
                            changeScreen(activity, "param_item_processor");
                        } else if (nameAction.equals("BackFile")) {
                            changeScreen(activity, "read_file_pdf");
                        }
                    }

                }

                @Override
                public void onError(String param, String param1) {
                    InterstitialActivity.param = param;
                    Log.e("InterstitialActivity", "onError: ");
                    // Navigates on any error, including an ad that loaded but then failed to
                    // show.
                    if (!initToMain) {
                        Log.e("InterstitialActivity", "onError: ");
                        if (nameAction.equals("PDFToImage")) {
                            changeScreen(activity, "param_item");
                        } else if (nameAction.equals("FileCompressor")) {
                            changeScreen(activity, "param_item_processor");
                        } else if (nameAction.equals("BackFile")) {
                            changeScreen(activity, "read_file_pdf");
                        }
                    }
                }

                @Override
                public void onLoaded(String param) {
                    Log.e("InterstitialActivity", "onLoaded: ");
                    isLoaded = true;
                }

                @Override
                public void a(String s) {
                    Log.e("InterstitialActivity", "aaaaaaaaa: ");
                }
            });
            // Fall back to the next screen if no ad has loaded in time
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With an ad loaded, the timeout leaves navigation to onDismissed or onError,
                    // even if they arrive after 7 s.
                    if (!initToMain && !isLoaded) {
                        Log.e("InterstitialActivity", "postDelayed: " + nameAction);
                        if (nameAction.equals("PDFToImage")) {
                            changeScreen(activity, "param_item");
                        } else if (nameAction.equals("FileCompressor")) {
                            changeScreen(activity, "param_item_processor");
                        } else if (nameAction.equals("BackFile")) {
                            changeScreen(activity, "read_file_pdf");
                        }
                    }
                }
            }, 7000);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("InterstitialActivity", "Error: " + ex.getMessage());

            // Reached if any setup step throws; navigates right away unless an ad had already
            // loaded.
            if (!initToMain && !isLoaded) {
                Log.e("InterstitialActivity", "Exception: ");
                if (nameAction.equals("PDFToImage")) {
                    changeScreen(activity, "param_item");
                } else if (nameAction.equals("FileCompressor")) {
                    changeScreen(activity, "param_item_processor");
                } else if (nameAction.equals("BackFile")) {
                    changeScreen(activity, "read_file_pdf");
                }
            }
        }
    }

    /**
     * Sets initToMain before branching, so any call ends every pending route. The two tool keys
     * open EditorActivity with a tool_document extra naming the tool, then close this screen.
     * read_file_pdf opens nothing and closes MainAppActivity, if it is alive, along with this
     * screen. Any exception, such as one from a cleared static instance, is printed and swallowed.
     */
    public static void changeScreen(Activity activity, String param) {
        try {
            initToMain = true;
            if (param.equals("param_item")) {
                Log.e("InterstitialActivity", "changeScreen: " + param);
                Intent intent = new Intent(getInterstitialActivity(), EditorActivity.class);
                intent.putExtra("tool_document", "PDFToImage");
                getInterstitialActivity().startActivity(intent);
                getInterstitialActivity().finish();
                activity.finish();
            } else if (param.equals("param_item_processor")) {
                Log.e("InterstitialActivity", "changeScreen: " + param);
                Intent intent = new Intent(getInterstitialActivity(), EditorActivity.class);
                intent.putExtra("tool_document", "FileCompressor");
                getInterstitialActivity().startActivity(intent);
                getInterstitialActivity().finish();
                activity.finish();
            } else if (param.equals("read_file_pdf")) {
                if (MainAppActivity.getMainActivity() != null) {
                    MainAppActivity.getMainActivity().finish();
                }
                getInterstitialActivity().finish();
                activity.finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void showDialog(Activity activity) {
        try {
            lnLoadingAds.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds MainAppFragment over the content root with no back stack entry, so Back does not remove
     * it.
     */
    public void funcShowRemoveAds(View view) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        trans.add(android.R.id.content, new MainAppFragment());
        trans.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the resume event, and below the pause event, to App.
        App.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        App.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cleared so the static field stops pointing at the destroyed activity; any later
        // changeScreen call fails inside its catch.
        interstitialActivity = null;
        super.onDestroy();
    }

}
