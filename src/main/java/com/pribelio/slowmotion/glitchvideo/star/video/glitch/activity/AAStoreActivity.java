/*
 * Runs the in-app store screen: onCreate wires the back and restore buttons, builds the clickable
 * terms text and has GateKeepClass and FreebiesList set up the store helper and fetch product and
 * freebie info. The same set-up-and-fetch sequence runs again on resume, after each restore click
 * and whenever the connectivity receiver reports a connection. onResume registers both receivers
 * and onPause unregisters them and writes the store objects, so these calls stay paired. Store
 * events arrive through the IUIStoreCallback methods: fetch completion hides the progress bar, and
 * restore callbacks are counted in mRestoreCount to decide when the result dialog appears.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnevex.multimedia.utils.HardwareAccelStatus;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.PurchaseUpdateListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.FreebiesList;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.UrlUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.download.NetworkMonitor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.LaunchSlideTrialFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.referrals.ReferralManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

public class AAStoreActivity extends AppCompatActivity implements StoreHelper.IUIStoreCallback, LaunchSlideTrialFragment.IOnRestorePurchaseComplete {

    private static final String TAG = "DZStoreActivity";
    private static final boolean VERBOSE = false;
    /**
     * Created once in onCreate with this activity, then registered in onResume and unregistered in
     * onPause.
     */
    private PurchaseUpdateListener mReceiver;
    private ProgressBar mProgressBar;
    // -1 while no restore is in progress
    private int mRestoreCount = -1;

    /**
     * Refreshes the store on each connectivity broadcast that does not report lost connectivity; a
     * missing EXTRA_NO_CONNECTIVITY defaults to false and so also triggers a refresh. It only
     * receives broadcasts between onResume and onPause.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                updateStore();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor only takes effect once the translucent status flag is cleared and the
        // window draws system bar backgrounds, which is why both flags change first.
        if (android.os.Build.VERSION.SDK_INT >=
                android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.app_accent_pink));

        }
        setContentView(R.layout.activity_store);

        Button restoreButton = (Button) findViewById(R.id.restore_button_store);
        restoreButton.setTypeface(AADazzleApplication.getLibraryTypeface());
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        ImageView backButton = (ImageView) findViewById(R.id.back_button_store);
        backButton.setColorFilter(ContextCompat.getColor(this, R.color.color_black), PorterDuff.Mode.MULTIPLY);
        // Flips the back arrow in right-to-left layouts.
        backButton.getDrawable().setAutoMirrored(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, the restore never starts: the progress bar stays hidden and
                // mRestoreCount keeps its value.
                if (!GlitchStarUtils.isNetworkConnected(getBaseContext())) {
                    DialogUtils.showTitledMessage(AAStoreActivity.this, getResources().getString(R.string.no_internet_connection),
                            getResources().getString(R.string.no_internet_connection_des));
                    return;
                }
                mProgressBar.setVisibility(View.VISIBLE);
                // Set to 0 before restore() so that the onRestore callbacks which follow are
                // counted; see onRestore.
                mRestoreCount = 0;
                GateKeepClass.getInstance(AAStoreActivity.this).restore(AAStoreActivity.this);
                updateStore();
                // The referral restore result is not used on this screen.
                ReferralManager.getInstance().notifyRestoreIfNeeded(new ReferralManager.RestoreCallback() {
                    @Override
                    public void isRestored(boolean isRestored) {
                    }
                });
            }
        });

        this.mReceiver = new PurchaseUpdateListener(this);

        // Runs after mProgressBar is assigned because onStoreInfoFetchComplete hides it without a
        // null check.
        initStorePage();

        // The offline warning is shown, but the store setup above has already run and is not
        // undone.
        if (!GlitchStarUtils.isNetworkConnected(this))
            DialogUtils.showTitledMessage(this, getResources().getString(R.string.no_internet_connection),
                    getResources().getString(R.string.no_internet_connection_des));

        loadSubscriptionTermsCondition();
        if (HardwareAccelStatus.getHardwareAccStatusSecondary(this) % 5 == 0) {

        }
    }

    /**
     * LinkMovementMethod is what lets the ClickableSpans added by addClickablePart respond to
     * taps.
     */
    private void loadSubscriptionTermsCondition() {
        TextView subsTermsView = (TextView) findViewById(R.id.terms_and_condition);
        subsTermsView.setTypeface(AADazzleApplication.getLibraryTypeface());
        subsTermsView.setMovementMethod(LinkMovementMethod.getInstance());
        String source = getResources().getString(R.string.store_term_condition);
        Spanned result = addClickablePart(source);
        subsTermsView.setText(result, TextView.BufferType.SPANNABLE);
        subsTermsView.setLinkTextColor(getResources().getColor(R.color.request_data_active));
    }

    /**
     * Wraps str and adds one ClickableSpan over the terms label and one over the privacy label
     * wherever UrlUtils.indexOfSubstring locates them; for example, a start of 20 with a label of
     * length 12 gives a span over [20, 32).
     */
    private SpannableStringBuilder addClickablePart(String str) {
        String termsCondition = AADazzleApplication.getAppContext().getResources().getString(R.string.store_subscription_terms);
        String privacyPolicy = AADazzleApplication.getAppContext().getResources().getString(R.string.store_privacy_policy);
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        try {
            int startTermsCondition = UrlUtils.indexOfSubstring(termsCondition, str);
            int endTermsCondition = startTermsCondition + termsCondition.length();
            // A start of -1 means the label was not located, so no span is added and the computed
            // end is ignored.
            if (startTermsCondition != -1)
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openLink(UrlUtils.getTermsUrl());
                    }
                }, startTermsCondition, endTermsCondition, 0);
            int startPrivacyPolicy = UrlUtils.indexOfSubstring(privacyPolicy, str);
            int endPrivacyPolicy = startPrivacyPolicy + privacyPolicy.length();
            if (startPrivacyPolicy != -1)
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openLink(UrlUtils.getPrivacyUrl());
                    }
                }, startPrivacyPolicy, endPrivacyPolicy, 0);
        } catch (Exception e) {
            // On any exception the builder is still returned, keeping whichever spans were already
            // set.
            e.printStackTrace();
        }
        return ssb;
    }

    /**
     * Opens the link full screen in CommunityActivity; FLAG_ACTIVITY_SINGLE_TOP reuses that
     * activity if it is already on top instead of stacking another.
     */
    private void openLink(String link) {
        Intent intent = new Intent(AAStoreActivity.this,
                CommunityActivity.class);
        intent.putExtra("key_url", link);
        intent.putExtra("is_fullscreen", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    /**
     * Same sequence as initStorePage without setHelperCallback, so it relies on onCreate having
     * already registered this activity as the callback.
     */
    private void updateStore() {
        GateKeepClass.getInstance(AAStoreActivity.this).setUpStoreHelper(this);
        GateKeepClass.getInstance(AAStoreActivity.this).fetchProductInfo();
        FreebiesList.getInstance(AAStoreActivity.this).fetchFreebiesInfo();
    }

    private void initStorePage() {
        // Registers this activity as the store callback, routing fetch and restore events to the
        // IUIStoreCallback methods below.
        GateKeepClass.getInstance(AAStoreActivity.this).setHelperCallback(AAStoreActivity.this);
        GateKeepClass.getInstance(AAStoreActivity.this).setUpStoreHelper(AAStoreActivity.this);
        GateKeepClass.getInstance(AAStoreActivity.this).fetchProductInfo();
        FreebiesList.getInstance(AAStoreActivity.this).fetchFreebiesInfo();
    }

    @Override
    protected void onResume() {

        // Fetches again on every resume so the store reflects changes made while the screen was
        // hidden.
        GateKeepClass.getInstance(AAStoreActivity.this).setUpStoreHelper(this);
        GateKeepClass.getInstance(AAStoreActivity.this).fetchProductInfo();
        FreebiesList.getInstance(AAStoreActivity.this).fetchFreebiesInfo();


        NetworkMonitor.getInstance().register(this, receiver);

        this.mReceiver.register();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Unregisters exactly what onResume registered, then has both stores write their objects
        // before the activity leaves the foreground.
        NetworkMonitor.getInstance().unregister(this, receiver);
        GateKeepClass.getInstance(AAStoreActivity.this).writeStoreObjects();
        FreebiesList.getInstance(AAStoreActivity.this).writeFreebiesStoreObjects();
        this.mReceiver.unregister();
        super.onPause();
    }

    @Override
    public void onStoreInfoFetchComplete(boolean available) {
        // Posted to the UI thread because this callback may arrive from another thread; the bar is
        // hidden whether or not the store is available.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Counts restore callbacks only while a restore is in progress: a click sets the count to 0,
     * the first call raises it to 1 with no dialog, and the second raises it to 2, resets it to -1
     * and shows success or no-product depending on hasAnyPurchase. At -1 the count stays unchanged
     * and no dialog appears.
     */
    @Override
    public void onRestore() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (mRestoreCount > -1) {
            mRestoreCount++;
        }
        if (mRestoreCount > 1) {
            mRestoreCount = -1;
            if (GateKeepClass.getInstance(this).hasAnyPurchase()) {
                DialogUtils.showErrorMessage(this, R.string.restore_purchase_success);
            } else {
                DialogUtils.showErrorMessage(this, R.string.restore_purchase_no_product);
            }
        }
    }


    @Override
    public void onPurchase(StoreProduct p) {

    }

    @Override
    public void onFailed(StoreProduct p, int errCode) {

    }

    @Override
    public void onError(StoreProduct p) {

    }

    @Override
    public void onConsumed(StoreProduct p) {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * GateKeepClass gets the result first; the default handling runs only when it reports the
     * result as not handled.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent intent) {
        if (!GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, intent)) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Hands the store helper this activity as its Context.
     */
    @Override
    public Context getContext() {
        return this;
    }
}
