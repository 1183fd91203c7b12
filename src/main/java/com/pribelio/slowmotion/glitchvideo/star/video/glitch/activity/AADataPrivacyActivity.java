/*
 * Shows the data privacy screen: three on/off switches for usage analytics, crash data and
 * referral data, plus actions to request a copy of one's data and to ask for account deletion.
 * Switch states live in shared preferences under "track_analytics_data", "track_crash_data" and
 * "track_referral_data", and all of them are written through one shared editor. Turning a switch
 * on is saved at once; turning it off opens a confirmation alert, and the change is saved or
 * rolled back only when that alert ends. The backup and delete actions send the ids gathered in
 * onCreate and store the request time, and onResume greys each action for thirty days after that
 * time. Each click handled by onClick first checks the network and shows a notice instead when
 * offline.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.analytics.AnalyticsTracker;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.analytics.MixpanelAnalytics;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.UrlUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.feed.YoutubePrefs;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks.gdpr.AnalyticsTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks.gdpr.GdprQueryTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.referrals.ReferralManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.concurrent.TimeUnit;

/**
 * Also the click listener for the three switch rows and the two action texts; onClick dispatches
 * on the clicked view's id.
 */
public class AADataPrivacyActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "DZDataPrivacyActivity";
    private static final boolean VERBOSE = false;
    /**
     * Request code matched in onActivityResult; a result under this code replaces the channel id
     * sent with later requests.
     */
    private static final int YOUTUBE_ID_REQUEST_CODE = 109;

    /**
     * Typefaces are read from application statics when the activity object is built; the library
     * face is used for headers, actions and dialogs, the app face for explanatory text.
     */
    private final Typeface mLibraryTypeface = AADazzleApplication.getLibraryTypeface();
    private final Typeface mAppTypeface = AADazzleApplication.getAppTypeface();

    private TextView mRequestForBackup;
    private TextView mDeleteAccount;
    private TextView mPrivacyPolicy;

    private ImageView mUserDataSlider;
    private ImageView mCrashDataSlider;
    private ImageView mReferralDataSlider;

    private ImageView mUserDataOff;
    private ImageView mUserDataOn;
    private ImageView mCrashDataOff;
    private ImageView mCrashDataOn;
    private ImageView mReferralDataOff;
    private ImageView mReferralDataOn;

    /**
     * One editor is kept for the whole activity, so puts made by the update methods stay pending
     * until a later apply() writes them, possibly together with other pending puts.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private EditText mEmailInput;

    private String mDeviceId;
    private String mMixpanelId;
    private String mYoutubeId;
    private String mGoogleAdvertisingId;

    /**
     * Set by onResume and by a confirmed deletion; while true, tapping delete only shows a toast
     * instead of the alert.
     */
    private boolean isAlreadyDeleted = false;
    /**
     * True only between pressing "yes" in a switch alert and the cancel callback that follows, so
     * that callback knows not to roll the switch back.
     */
    private boolean isConfirmed = false;

    /**
     * Shared between the callbacks of the email TextWatcher: previousLength is the text length
     * before an edit, backSpace whether the edit shortened it.
     */
    private boolean backSpace;
    private int previousLength;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result with this request code is read; the channel id extra replaces the one loaded
        // in setIdsForDataRequestAndDeleteAccount and goes into the next backup or delete request.
        if (requestCode == YOUTUBE_ID_REQUEST_CODE) {
            mYoutubeId = data.getStringExtra(ExploreActivity.REQUEST_CHANNEL_ID);
        }
    }

    @Override
    public void onBackPressed() {
        // Routed through back() so leaving with the system back key gets the same fade animation
        // as the toolbar arrow.
        back();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restored on every resume because tapping either policy link switches the view to
        // scrolling movement, which does not pass taps to clickable spans; without this the links
        // would stop responding after returning from the policy page.
        mPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        long thirtyDays = TimeUnit.DAYS.toMillis(30);
        long now = System.currentTimeMillis();
        // A missing key reads as 0, so a user who never made a request counts as having requested
        // long ago, and the action starts enabled.
        long requestDataTime = mSharedPreferences.getLong("request_data_download_time", 0);
        // Strictly greater: a request made 10 days ago gives about 10 days, less than 30, so the
        // action stays grey and unclickable; at exactly 30 days it is still disabled, and it opens
        // once more than 30 days have passed.
        if (now - requestDataTime > thirtyDays) {
            mRequestForBackup.setTextColor(getResources().getColor(R.color.request_data_active));
            mRequestForBackup.setEnabled(true);
            mRequestForBackup.setClickable(true);
        } else {
            mRequestForBackup.setTextColor(getResources().getColor(R.color.request_data_inactive));
            mRequestForBackup.setEnabled(false);
            mRequestForBackup.setClickable(false);
        }
        // Same 30-day window for deletion, but the text stays clickable; the block is enforced
        // through isAlreadyDeleted, which onClick checks before showing the alert.
        long deleteDataTime = mSharedPreferences.getLong("delete_account_request_time", 0);
        if (now - deleteDataTime > thirtyDays) {
            mDeleteAccount.setTextColor(getResources().getColor(R.color.request_data_active));
            isAlreadyDeleted = false;
        } else {
            mDeleteAccount.setTextColor(getResources().getColor(R.color.request_data_inactive));
            isAlreadyDeleted = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_experience_switch:
                // When offline, the notice has an empty positive handler, so nothing changes and
                // the switch keeps its current state.
                if (!GlitchStarUtils.isNetworkConnected(this)) {
                    DialogUtils.showActionDialog(this, getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des), -1, new DialogUtils.PositiveClickListener() {
                        @Override
                        public void onPositiveClicked() {
                        }
                    });
                } else {
                    // Slider not selected means the switch is off and this tap turns it on, so the
                    // analytics opt-out is cleared first; turning it off is left to the
                    // confirmation alert.
                    if (!mUserDataSlider.isSelected()) {
                        trackAnalytics(false);
                    }
                    // Passing true as showDialog means a switch-off raises the confirmation alert,
                    // while a switch-on is saved at once.
                    setUserDataValue(true, !mUserDataSlider.isSelected());
                }
                break;
            case R.id.crash_data_switch:
                if (!GlitchStarUtils.isNetworkConnected(this)) {
                    DialogUtils.showActionDialog(this, getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des), -1, new DialogUtils.PositiveClickListener() {
                        @Override
                        public void onPositiveClicked() {
                        }
                    });
                } else {
                    // Crash data has no service call here; only the UI and the staged preference
                    // change.
                    setCrashDataValue(true, !mCrashDataSlider.isSelected());
                }
                break;
            case R.id.referral_data_switch:
                if (!GlitchStarUtils.isNetworkConnected(this)) {
                    DialogUtils.showActionDialog(this, getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des), -1, new DialogUtils.PositiveClickListener() {
                        @Override
                        public void onPositiveClicked() {
                        }
                    });
                } else {
                    // As with the analytics switch: switching on re-enables referrals at once
                    // (trackReferral(false) enables them), while switching off waits for the
                    // alert.
                    if (!mReferralDataSlider.isSelected()) {
                        trackReferral(false);
                    }
                    setReferralDataValue(true, !mReferralDataSlider.isSelected());
                }
                break;
            case R.id.action_request_backup:
                if (!GlitchStarUtils.isNetworkConnected(this)) {
                    DialogUtils.showActionDialog(this, getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des), -1, new DialogUtils.PositiveClickListener() {
                        @Override
                        public void onPositiveClicked() {
                        }
                    });
                } else {
                    // Opens the email dialog whose submit sends the data request; the 30-day block
                    // is enforced by onResume disabling this view, not here.
                    showDialogWithEmail(R.string.request_data_backup, R.string.email_for_requestdata, R.string.backup_details);
                }
                break;
            case R.id.delete_account:
                if (!GlitchStarUtils.isNetworkConnected(this)) {
                    DialogUtils.showActionDialog(this, getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des), -1, new DialogUtils.PositiveClickListener() {
                        @Override
                        public void onPositiveClicked() {
                        }
                    });
                } else {
                    // Within 30 days of a stored deletion request, or after one confirmed in this
                    // session, only a toast is shown.
                    if (!isAlreadyDeleted) {
                        showAlert("account_delete");
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.already_deleted), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_dzdata_privacy);
        // Order matters: preferences and the editor must exist before setupViews reads stored
        // switch states and writes through the editor, and before the id setup reads the stored
        // advertising id; views must also exist before onResume, which runs after onCreate,
        // colours the action texts.
        setupSharedPrefs();
        setupToolbar();
        setupViews();
        setIdsForDataRequestAndDeleteAccount();
    }

    private void setupSharedPrefs() {
        // Every key on this screen, both switch states and request times, is read and written
        // through this one preferences object.
        mSharedPreferences = GlitchStarUtils.getPreferences(getApplicationContext());
        mEditor = mSharedPreferences.edit();
    }

    private void setupViews() {
        // Header labels use the library typeface and info labels the app typeface.
        setupPrivacyPolicyView();
        TextView back_up = (TextView) findViewById(R.id.backup_header);
        back_up.setTypeface(mLibraryTypeface);

        mRequestForBackup = (TextView) findViewById(R.id.action_request_backup);
        mRequestForBackup.setTypeface(mLibraryTypeface);

        TextView info_backup = (TextView) findViewById(R.id.info_request_backup);
        info_backup.setTypeface(mAppTypeface);

        TextView data_helps = (TextView) findViewById(R.id.provide_data_header);
        data_helps.setTypeface(mLibraryTypeface);

        TextView user_experience_data = (TextView) findViewById(R.id.user_experience_header);
        user_experience_data.setTypeface(mLibraryTypeface);

        TextView user_experience_data_info = (TextView) findViewById(R.id.user_experience_info);
        user_experience_data_info.setTypeface(mAppTypeface);


        TextView crash_data = (TextView) findViewById(R.id.crash_data_header);
        crash_data.setTypeface(mLibraryTypeface);

        TextView crash_data_info = (TextView) findViewById(R.id.crash_data_info);
        crash_data_info.setTypeface(mAppTypeface);

        TextView referral_data = (TextView) findViewById(R.id.referral_data_header);
        referral_data.setTypeface(mLibraryTypeface);

        TextView referral_data_info = (TextView) findViewById(R.id.referral_data_info);
        referral_data_info.setTypeface(mAppTypeface);

        mDeleteAccount = (TextView) findViewById(R.id.delete_account);
        mDeleteAccount.setTypeface(mLibraryTypeface);
        mRequestForBackup.setOnClickListener(this);
        mDeleteAccount.setOnClickListener(this);
        // Must run before the three set...Value calls below, since they touch the slider and
        // on/off images that setUpSwitch looks up.
        setUpSwitch();

        // Initial states come from preferences with a default of true, and showDialog is false so
        // no alert opens at start; a stored true is re-applied unchanged, while a stored false
        // leaves its put pending in the editor until the next apply.
        setUserDataValue(false, mSharedPreferences.getBoolean("track_analytics_data", true));
        setCrashDataValue(false, mSharedPreferences.getBoolean("track_crash_data", true));
        setReferralDataValue(false, mSharedPreferences.getBoolean("track_referral_data", true));
    }

    private void setupPrivacyPolicyView() {
        mPrivacyPolicy = (TextView) findViewById(R.id.privacy_policy);
        mPrivacyPolicy.setTypeface(mAppTypeface);
        mPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        // BufferType.SPANNABLE keeps the clickable spans on the text so LinkMovementMethod can
        // route taps to them.
        mPrivacyPolicy.setText(addClickablePart(getResources().getString(R.string.privacy_policy)), TextView.BufferType.SPANNABLE);
        mPrivacyPolicy.setLinkTextColor(getResources().getColor(R.color.request_data_active));
    }

    /**
     * Builds a spannable copy of the policy text and makes two sub-phrases taken from string
     * resources clickable; each phrase, if found, opens CommunityActivity fullscreen with its own
     * URL under "key_url".
     */
    private SpannableStringBuilder addClickablePart(String str) {
        String privacyString = AADazzleApplication
                .getAppContext()
                .getResources()
                .getString(R.string.privacy_policy_subtext);
        final String quickSummaryString = AADazzleApplication
                .getAppContext()
                .getResources()
                .getString(R.string.quick_summary);
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);

        // for quick summary part
        int startQuickSummary = UrlUtils.indexOfSubstring(quickSummaryString, str);
        int endQuickSummary = startQuickSummary + quickSummaryString.length();
        // A start of -1 means the phrase was not found; no span is added and the end computed
        // above goes unused, leaving that phrase as plain text.
        if (startQuickSummary != -1) {
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Swapped to scrolling movement before leaving; onResume swaps back to link
                    // movement on return.
                    mPrivacyPolicy.setMovementMethod(ScrollingMovementMethod.getInstance());
                    Intent privacy = new Intent(AADataPrivacyActivity.this, CommunityActivity.class);
                    privacy.putExtra("key_url", UrlUtils.getPrivacySummaryUrl());
                    privacy.putExtra("is_fullscreen", true);
                    startActivity(privacy);
                }
            }, startQuickSummary, endQuickSummary, 0);
        }

        // for privacy part
        int startPrivacy = UrlUtils.indexOfSubstring(privacyString, str);
        int endPrivacy = startPrivacy + privacyString.length();
        // Same lookup for the full policy phrase; both spans can sit on the text together, each
        // set with flags 0.
        if (startPrivacy != -1) {
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    mPrivacyPolicy.setMovementMethod(ScrollingMovementMethod.getInstance());
                    Intent privacy = new Intent(AADataPrivacyActivity.this, CommunityActivity.class);
                    privacy.putExtra("key_url", UrlUtils.getPrivacyUrl());
                    privacy.putExtra("is_fullscreen", true);
                    startActivity(privacy);
                }
            }, startPrivacy, endPrivacy, 0);
        }
        return ssb;
    }

    /**
     * The update method always stages the switch state in the editor, but it is applied here only
     * when turning on; an off value is committed later by updateStates once the alert is confirmed
     * or cancelled, and a cancel writes true back instead.
     */
    private void setUserDataValue(boolean showDialog, boolean value) {
        updateUserDataUI(showDialog, value);
        if (value)
            mEditor.apply();
    }

    /**
     * Same save-on-enable rule as setUserDataValue, for the crash switch.
     */
    private void setCrashDataValue(boolean showDialog, boolean value) {
        updateCrashDataUI(showDialog, value);
        if (value)
            mEditor.apply();
    }

    /**
     * Same save-on-enable rule, for the referral switch.
     */
    private void setReferralDataValue(boolean showDialog, boolean value) {
        updateReferralData(showDialog, value);
        if (value)
            mEditor.apply();
    }

    /**
     * Mirrors value onto the slider's selected state, which onClick reads as the current state,
     * swaps the on/off images and stages the preference; with value false and showDialog true it
     * also opens the confirmation alert.
     */
    private void updateUserDataUI(boolean showDialog, boolean value) {
        mUserDataSlider.setSelected(value);
        if (value) {
            // Any switch turning on clears the confirmation flag, so an earlier confirmation
            // cannot suppress a later rollback.
            isConfirmed = false;
            mUserDataOff.setVisibility(View.GONE);
            mUserDataOn.setVisibility(View.VISIBLE);
        } else {
            // The dialog does not block, so the images below still flip and the switch appears off
            // while the user decides.
            if (showDialog) {
                showAlert("user_data");
            }
            mUserDataOff.setVisibility(View.VISIBLE);
            mUserDataOn.setVisibility(View.GONE);
        }
        mEditor.putBoolean("track_analytics_data", value);
    }

    /**
     * Same pattern as updateUserDataUI, for crash data; its alert makes no service call on either
     * outcome.
     */
    private void updateCrashDataUI(boolean showDialog, boolean value) {
        mCrashDataSlider.setSelected(value);
        if (value) {
            isConfirmed = false;
            mCrashDataOff.setVisibility(View.GONE);
            mCrashDataOn.setVisibility(View.VISIBLE);
        } else {
            if (showDialog) {
                showAlert("crash_data");
            }
            mCrashDataOff.setVisibility(View.VISIBLE);
            mCrashDataOn.setVisibility(View.GONE);
        }
        mEditor.putBoolean("track_crash_data", value);
    }

    /**
     * Same pattern as updateUserDataUI, for referral data; the alert's buttons toggle referral
     * enablement through trackReferral.
     */
    private void updateReferralData(boolean showDialog, boolean value) {
        mReferralDataSlider.setSelected(value);
        if (value) {
            isConfirmed = false;
            mReferralDataOff.setVisibility(View.GONE);
            mReferralDataOn.setVisibility(View.VISIBLE);
        } else {
            if (showDialog) {
                showAlert("referral_data");
            }
            mReferralDataOff.setVisibility(View.VISIBLE);
            mReferralDataOn.setVisibility(View.GONE);
        }
        mEditor.putBoolean("track_referral_data", value);
    }

    /**
     * Each switch is a RelativeLayout row that takes the click and holds a slider image, whose
     * selected state is the switch value, plus separate on and off images; the update methods keep
     * one of these visible and the other gone.
     */
    private void setUpSwitch() {
        RelativeLayout userDataSwitch = (RelativeLayout) findViewById(R.id.user_experience_switch);
        RelativeLayout crashSwitch = (RelativeLayout) findViewById(R.id.crash_data_switch);
        RelativeLayout referralDataSwitch = (RelativeLayout) findViewById(R.id.referral_data_switch);

        userDataSwitch.setOnClickListener(this);
        crashSwitch.setOnClickListener(this);
        referralDataSwitch.setOnClickListener(this);

        mUserDataSlider = (ImageView) findViewById(R.id.uedata_switch_slider);
        mCrashDataSlider = (ImageView) findViewById(R.id.crashdata_switch_slider);
        mReferralDataSlider = (ImageView) findViewById(R.id.referraldata_switch_slider);

        mUserDataOn = (ImageView) findViewById(R.id.uedata_switch_button_on);
        mCrashDataOn = (ImageView) findViewById(R.id.crashdata_switch_button_on);
        mReferralDataOn = (ImageView) findViewById(R.id.referraldata_switch_button_on);

        mUserDataOff = (ImageView) findViewById(R.id.uedata_switch_button_off);
        mCrashDataOff = (ImageView) findViewById(R.id.crashdata_switch_button_off);
        mReferralDataOff = (ImageView) findViewById(R.id.referraldata_switch_button_off);
    }

    private void setupToolbar() {
        Toolbar dt_toolbar = (Toolbar) findViewById(R.id.dt_toolbar);
        setSupportActionBar(dt_toolbar);
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = (TextView) findViewById(R.id.data_privacy_text);
        title.setTypeface(AADazzleApplication.getLibraryTypeface());
        dt_toolbar.setNavigationIcon(R.drawable.back_icon);
        if (dt_toolbar.getNavigationIcon() != null) {
            // Auto-mirroring flips the back arrow in right-to-left layouts; mutate() gives this
            // toolbar its own drawable state, so setting full alpha does not change other users of
            // the same drawable.
            dt_toolbar.getNavigationIcon().setAutoMirrored(true);
            dt_toolbar.getNavigationIcon().mutate().setAlpha(255);
        }
        dt_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }

    private void back() {
        // The transition is set after finish() so the fade applies to leaving this screen.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * value true opts out of usage analytics, false opts back in.
     */
    private void trackAnalytics(boolean value) {
        AnalyticsTracker.getInstance(getApplicationContext()).setOptOut(value);
    }

    /**
     * Inverted like trackAnalytics: true disables referrals, false enables them.
     */
    private void trackReferral(boolean value) {
        ReferralManager.getInstance().setReferralEnabled(!value);
    }

    /**
     * One alert for four cases keyed by type: the three switch-off confirmations and account
     * deletion; title and message stay 0 for any other type. For switches, "yes" saves off through
     * updateStates(false) and sets isConfirmed before cancel(), so the cancel listener skips the
     * rollback; "cancel", the back key or a tap outside reach the cancel listener with isConfirmed
     * false and restore the switch to on.
     */
    private void showAlert(final String type) {
        int title = 0;
        int message = 0;
        switch (type) {
            case "user_data":
                title = R.string.user_data_alert_title;
                message = R.string.user_data_alert_message;
                break;

            case "crash_data":
                title = R.string.crash_data_alert_title;
                message = R.string.crash_data_alert_message;
                break;

            case "referral_data":
                title = R.string.referral_data_alert_title;
                message = R.string.referral_data_alert_message;
                break;

            case "account_delete":
                title = R.string.delete_account_header;
                message = R.string.delete_account_details;
                break;

        }
        // A custom title TextView replaces the default title so it can use the library typeface,
        // centring, and extra margin and padding.
        AlertDialog.Builder b = new AlertDialog.Builder(this, R.style.SlideshowDialog);
        TextView alertTitle = new TextView(this);
        alertTitle.setText(title);
        alertTitle.setTypeface(mLibraryTypeface);
        alertTitle.setTextSize(20);
        alertTitle.setTextColor(getResources().getColor(R.color.color_black));
        alertTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.setMargins(0, 40, 0, 20);
        alertTitle.setPadding(0, 30, 0, 30);
        alertTitle.setGravity(Gravity.CENTER);
        alertTitle.setLayoutParams(p);

        b.setCustomTitle(alertTitle);
        b.setMessage(message);
        b.setPositiveButton(R.string.yes_im_sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        // Deletion path: the request is sent first, then the time is stored and
                        // the action greyed; the network is checked only afterwards, and if
                        // offline the notice's positive button resets the stored time to 0 and
                        // re-enables deletion, so onResume also treats it as available again.
                        if (type.equals("account_delete")) {
                            AnalyticsTask.sendAnalytics(System.currentTimeMillis(), mDeviceId, mMixpanelId, "", mYoutubeId, mGoogleAdvertisingId, AADataPrivacyActivity.this);
                            mEditor.putLong("delete_account_request_time", System.currentTimeMillis()).apply();
                            mDeleteAccount.setTextColor(getResources().getColor(R.color.request_data_inactive));
                            isAlreadyDeleted = true;
                            // dismiss() rather than cancel(), so the cancel listener does not run
                            // for a confirmed deletion.
                            dialog.dismiss();
                            if (!GlitchStarUtils.isNetworkConnected(AADataPrivacyActivity.this)){
                                DialogUtils.showActionDialog(AADataPrivacyActivity.this, getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des), -1, new DialogUtils.PositiveClickListener() {
                                    @Override
                                    public void onPositiveClicked() {
                                        mEditor.putLong("delete_account_request_time", 0).apply();
                                        isAlreadyDeleted = false;
                                        mDeleteAccount.setTextColor(getResources().getColor(R.color.request_data_active));
                                    }
                                });
                            } else{
                                Toast.makeText(AADataPrivacyActivity.this, getResources().getString(R.string.toast_account_delete), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Opting out: trackAnalytics(true) and trackReferral(true) both turn
                            // their feature off; crash data has no call.
                            if (type.equals("user_data")) {
                                trackAnalytics(true);
                            } else if (type.equals("referral_data")) {
                                trackReferral(true);
                            }
                            // Writes false for this switch and applies the editor; the update runs
                            // with showDialog false, so no second alert opens.
                            updateStates(false, type);
                            // Must be set before cancel(), because cancel() runs the cancel
                            // listener, which reads this flag to decide whether to roll back.
                            isConfirmed = true;
                            dialog.cancel();
                        }
                    }
                });

        b.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        // Cancelling deletion only dismisses; nothing has been stored or sent yet.
                        if (type.equals("account_delete")) {
                            dialog.dismiss();
                        } else {
                            if (type.equals("user_data")) {
                                trackAnalytics(false);
                            } else if (type.equals("referral_data")) {
                                trackReferral(false);
                            }
                            // Restores the switch to on and applies it, re-enabling the service;
                            // cancel() then runs the cancel listener, which sees isConfirmed false
                            // and repeats the same restore with no further effect.
                            updateStates(true, type);
                            isConfirmed = false;
                            dialog.cancel();
                        }
                    }
                });


        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Reached after either button of a switch alert, and after the back key or a tap
                // outside. Example: switch analytics off, then tap outside; isConfirmed is false,
                // so the opt-out is cleared and the switch goes back to on and is saved. For
                // "account_delete", reached only through back or outside, updateStates only
                // applies the editor.
                if (!isConfirmed) {
                    if (type.equals("user_data")) {
                        trackAnalytics(false);
                    } else if (type.equals("referral_data")) {
                        trackReferral(false);
                    }
                    updateStates(true, type);
                }
                // Reset every time, so the next alert starts unconfirmed.
                isConfirmed = false;
            }
        });

        AlertDialog d = b.create();
        // Lets a tap outside cancel the alert, which then goes through the cancel listener above.
        d.setCanceledOnTouchOutside(true);
        d.show();
        // The message view and the buttons exist only after show() has built the dialog, so
        // styling happens after show().
        TextView textView = (TextView) d.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setTypeface(mLibraryTypeface);
        }

        Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(ContextCompat.getColor(this, R.color.app_accent_pink));
        positiveButton.setTypeface(mLibraryTypeface);

        Button negativeButton = d.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(ContextCompat.getColor(this, R.color.app_accent_pink));
        negativeButton.setTypeface(mLibraryTypeface);
    }

    /**
     * Applies the editor even when type matches no switch, which commits any puts already pending.
     */
    private void updateStates(boolean enabled, String type) {
        switch (type){
            case "user_data":
                updateUserDataUI(false, enabled);
                break;
            case "crash_data":
                updateCrashDataUI(false, enabled);
                break;
            case "referral_data":
                updateReferralData(false, enabled);
                break;
            default:break;
        }
        mEditor.apply();
    }

    /**
     * Email dialog for the data-copy request; the three ints are string resource ids for the
     * header, prompt and details text, and submit is turned on only through validateEmail.
     */
    private void showDialogWithEmail(int mainTitle, int message, int details) {
        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DataPrivacyDialog));
        alert.setCancelable(true);
        alert.setView(R.layout.dataprivacy_with_email_dialog);
        alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.setPositiveButton(getResources().getString(R.string.submit_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Sends the request with the typed address and the gathered ids, then stores the
                // time so onResume keeps the action disabled for 30 days.
                GdprQueryTask.sendGdprRequest(System.currentTimeMillis(), mDeviceId, mEmailInput.getText().toString(), mMixpanelId, mYoutubeId, mGoogleAdvertisingId);
                mEditor.putLong("request_data_download_time", System.currentTimeMillis()).apply();
                mRequestForBackup.setTextColor(getResources().getColor(R.color.request_data_inactive));
                mRequestForBackup.setEnabled(false);
                mRequestForBackup.setClickable(false);
                dialog.dismiss();

                // Connectivity is checked after sending; offline, the notice's positive button
                // resets the stored time to 0 and re-enables the action.
                if (!GlitchStarUtils.isNetworkConnected(AADataPrivacyActivity.this)){
                    DialogUtils.showActionDialog(AADataPrivacyActivity.this, getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des), -1, new DialogUtils.PositiveClickListener() {
                        @Override
                        public void onPositiveClicked() {
                            mEditor.putLong("request_data_download_time", 0).apply();
                            mRequestForBackup.setEnabled(true);
                            mRequestForBackup.setClickable(true);
                            mRequestForBackup.setTextColor(getResources().getColor(R.color.request_data_active));
                        }
                    });
                } else{
                    Toast.makeText(AADataPrivacyActivity.this, getResources().getString(R.string.toast_data_request), Toast.LENGTH_SHORT).show();
                }
            }
        });

        final AlertDialog dialog = alert.create();
        dialog.show();
        // Submit starts disabled and grey until the watcher accepts an address.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.grey_font));
        // The dialog's own views are looked up after show(); any exception while styling them is
        // caught and ignored, leaving the default look.
        try {
            TextView heading = (TextView) dialog.findViewById(R.id.header);
            heading.setTypeface(mLibraryTypeface);
            heading.setText(mainTitle);

            TextView textView = (TextView) dialog.findViewById(R.id.textView);
            textView.setTypeface(mLibraryTypeface);
            textView.setText(message);

            mEmailInput = (EditText) dialog.findViewById(R.id.editText);
            mEmailInput.setTypeface(mLibraryTypeface);

            TextView detailsView = (TextView) dialog.findViewById(R.id.details);
            detailsView.setTypeface(mLibraryTypeface);
            detailsView.setText(details);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(mLibraryTypeface);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(mLibraryTypeface);
        } catch (Exception e) {
        }

        mEmailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Recorded before every edit so afterTextChanged can compare lengths.
                previousLength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateEmail(dialog, count, s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                backSpace = previousLength > s.length();
                if (backSpace) {
                    validateEmail(dialog, s.length(), s.toString());
                }
            }
        });
    }

    /**
     * length must be above 0 together with a valid address for submit to turn on.
     * Otherwise submit is disabled and greyed.
     */
    private void validateEmail(AlertDialog dialog, int length, String emailText) {
        // While typing, length is the inserted count rather than the whole text length, so a
        // one-character insert that leaves a valid address still qualifies.
        if (length > 0 && UrlUtils.isValidEmail(emailText)) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_accent_pink));
        } else {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.grey_font));
        }
    }

    /**
     * The ids the backup and deletion requests name: the device's Android id, the analytics id,
     * the YouTube channel saved at sign-in and the advertising id saved at start.
     */
    private void setIdsForDataRequestAndDeleteAccount() {
        mDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        mMixpanelId = MixpanelAnalytics.getDistinctId2(this);
        mYoutubeId = YoutubePrefs.getChannelId(this);
        // Null when no advertising id has been stored; it is passed on as is to both requests.
        mGoogleAdvertisingId = mSharedPreferences.getString("google_advertising_id", null);
    }
}
