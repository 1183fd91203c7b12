/*
 * Takes a video shared into the app, makes sure a Google account is chosen and its YouTube channel
 * is known, then opens AAPopularUploadTitleActivity with the video and closes when that screen
 * returns. onCreate stops at once when there is no network. Otherwise a saved login goes straight
 * to the GET_ACCOUNTS permission check and then to onConnected, while a new user first picks an
 * account in the platform chooser. onConnected uploads when a user id is saved and otherwise runs
 * YouTubeAuthTask. That task's result comes back through onChannelId, or through onActivityResult
 * when the user must first grant access. Most failures end in a dialog whose OK button finishes
 * the activity.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.Manifest;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.TagFetchTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.UploadExtraKeys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.UploadService;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.EffectsPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.feed.YoutubePrefs;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.PermissionUtils;

/**
 * Hidden activity that receives a video shared to the app and
 * forwards it to the upload screen.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ExploreShareActivity extends AppCompatActivity{

    private static final String TAG = "ExploreShareActivity";
    private static final boolean VERBOSE = false;

    /**
     * Request codes for startActivityForResult, told apart by the switch in onActivityResult, so
     * they must stay distinct; the authorization code is package-visible because YouTubeAuthTask
     * starts that request on this activity.
     */
    private static final int ACCOUNT_SELECTOR_REQUEST_ID = 0;
    static final int ACCOUNT_AUTHORIZATION_REQUEST_ID = 3;
    private static final int UPLOAD_REQUEST_ID = 4;

    /**
     * Set the first time the network dialog is shown, so showNetworkError never stacks a second
     * one.
     */
    private boolean isNoNetworkAlertShown;
    /**
     * The shared content URI from EXTRA_STREAM, null when the intent has none;
     * uploadVideoToYouTube resolves it to a file path for the duration and passes it as the upload
     * intent's data.
     */
    private Uri mTargetUri;
    private Boolean isNativeUploadActive = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // The URI is read only when the intent carries EXTRA_STREAM; a NullPointerException
            // while reading it is logged and the flow goes on with mTargetUri left null.
            if(getIntent().hasExtra(Intent.EXTRA_STREAM)){
                mTargetUri = (Uri) getIntent()
                        .getExtras().getParcelable(Intent.EXTRA_STREAM);
                isNativeUploadActive = mTargetUri != null;
                Log.d(TAG, "onCreate:shareData: " + mTargetUri);
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        // Zero enter and exit animations let this screen open without a visible transition.
        overridePendingTransition(0, 0);
        // checkForInternetConnection returns true when offline, after showing the dialog whose OK
        // button closes the screen, so nothing below runs.
        if (checkForInternetConnection()) return;

	    new TagFetchTask().execute();

        // A saved login skips the account chooser; a new user picks an account first, and
        // onActivityResult then joins the same path.
        if (YoutubePrefs.isLoggedIn(ExploreShareActivity.this)) {
            connectToGoogleAccount();
        } else {
            Log.i(TAG, "initView: handling share target");
            handleUpload();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes 15 and 16 are the ones passed to PermissionUtils; connectToGoogleAccount and
        // uploadVideoToYouTube both use 15.
        switch (requestCode) {
            // account permission
            case 15:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.account_permission_deny, Toast.LENGTH_LONG)
                            .show();
                    finishActivity();
                } else {
                    // With the permission granted, connectToGoogleAccount checks again and this
                    // time goes on to onConnected.
                    connectToGoogleAccount();
                }
                break;
            // storage permission
            case 16:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.storage_permission_deny, Toast.LENGTH_LONG)
                            .show();
                    finishActivity();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }





	/**
	 * Reached only when not logged in; the chosen account name comes back through onActivityResult
	 * under ACCOUNT_SELECTOR_REQUEST_ID.
	 */
	private void handleUpload() {
        // the platform's chooser, offering the Google accounts
        startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
                new String[]{GoogleAccountManager.ACCOUNT_TYPE}, false, null, null, null, null), ACCOUNT_SELECTOR_REQUEST_ID);
	}








    /**
     * Called with null from connectToGoogleAccount once GET_ACCOUNTS is held; the bundle is not
     * read. A saved user id skips the channel lookup.
     */
    public void onConnected(Bundle bundle) {
        if (YoutubePrefs.getUserId(ExploreShareActivity.this) != null) {
            uploadVideoToYouTube();
        } else {

            getChannelId();

        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ACCOUNT_SELECTOR_REQUEST_ID:
	            if (resultCode == RESULT_OK) {
                    // the account the upload signs in with
                    PreferenceManager.getDefaultSharedPreferences(this).edit()
                            .putString("AccountKey", data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)).apply();
		            connectToGoogleAccount();
	            } else {
		            showAcknowledgeDialog(R.string.alert_alert_login_failed,true);

	            }
                break;
            case ACCOUNT_AUTHORIZATION_REQUEST_ID:
                // Access granted: a new YouTubeAuthTask runs the channel lookup again, and its
                // result lands in onChannelId.
                if (resultCode == RESULT_OK) {
	                getChannelId();
                } else {
                    showAcknowledgeDialog(R.string.account_permission_deny, true);
                }
                break;
            case UPLOAD_REQUEST_ID:
                if (resultCode == RESULT_OK) {

                    showAcknowledgeDialog(R.string.share_to_explore_success, true);
                } else {
                    finishActivity();
                    showAcknowledgeDialog(R.string.share_to_explore_failed, true);
                }
                break;
        }
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out; with isFinish true, OK also
     * closes the screen.
     */
    private void showAcknowledgeDialog(@StringRes int message, final boolean isFinish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isFinish) {
                            finishActivity();
                        }
                    }
                });
        AlertDialog dial = builder.create();
        dial.show();
    }

    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    public void onConnectionSuspended(int i) {
    }

	/**
	 * Package-visible so the dialog listeners in this package can close the screen, each time with
	 * no transition animation.
	 */
	final void finishActivity() {
		this.overridePendingTransition(0, 0);
		finish();
	}

    /**
     * Without the permission, the request is made and the answer arrives in
     * onRequestPermissionsResult under code 15, which calls back here on a grant.
     */
    private void connectToGoogleAccount() {
        if (!PermissionUtils.hasPermissions(ExploreShareActivity.this, new String[]{Manifest.permission.GET_ACCOUNTS})) {
            PermissionUtils.requestPermissionsIfNeeded(ExploreShareActivity.this,
                    new String[]{Manifest.permission.GET_ACCOUNTS}, 15);
            return;
        }
        onConnected(null);
    }

	private void logoutGoogleAccount() {
		YoutubePrefs.setLoggedIn(ExploreShareActivity.this, false);
	}


    private void getChannelId() {
        // UploadService.youTube supplies the client that the task queries for the signed-in
        // channel.
        new YouTubeAuthTask(this, UploadService.youTube(this)).execute();
    }

    /**
     * The channel YouTubeAuthTask found: null when signing in failed, "" when the account has none.
     */
    void onChannelId(String channelId) {
        if (channelId == null) {
            showAcknowledgeDialog(R.string.alert_alert_login_failed, true);
        } else if (channelId.isEmpty()) {
            showAcknowledgeDialog(R.string.error_upload_no_channel, true);
        } else {
            // The id and logged-in flag are saved before uploading, so uploadVideoToYouTube's null
            // check passes and the next share goes straight to onConnected.
            YoutubePrefs.saveUserId(this, channelId);
            YoutubePrefs.setLoggedIn(this, true);
            uploadVideoToYouTube();
        }
    }

    private void disconnectGoogleAccount() {
	}

    private void signOut() {
    }

    /**
     * Returns true when there is no network, not when there is one, and in that case also shows
     * the closing dialog.
     */
    private boolean checkForInternetConnection() {
        boolean isNotConnected = !GlitchStarUtils.isNetworkConnected(this);
        if (isNotConnected) {
            showNetworkError();
        }
        return isNotConnected;
    }

    private void showNetworkError() {
        if (isNoNetworkAlertShown) return;
        try {
            isNoNetworkAlertShown = true;
            DialogUtils.showNoNetworkDialog(this,
                    getResources().getString(R.string.no_internet_connection),
                    getResources().getString(R.string.no_internet_connection_des),
                    -1,
                    new DialogUtils.PositiveClickListener() {
                        @Override
                        public void onPositiveClicked() {
                            // After OK, the screen closes 100 ms later on Lollipop and newer, and
                            // at once on older versions.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.removeCallbacks(this);
                                        finishActivity();
                                    }
                                }, 100);
                            } else {
                                finishActivity();
                            }
                        }
                    });
        } catch (WindowManager.BadTokenException | IllegalStateException e1) {
            e1.printStackTrace();
        }
    }



    private void uploadVideoToYouTube() {
        if (YoutubePrefs.getUserId(ExploreShareActivity.this)==  null) {

	        getChannelId();
	        Toast.makeText(this, R.string.error_upload_no_channel, Toast.LENGTH_SHORT).show();
	        finishActivity();
            return;
        }

	    try {
            // The upload screen opens only when this call returns true; otherwise a toast is shown
            // and the screen closes.
            if (PermissionUtils.requestPermissionsIfNeeded(ExploreShareActivity.this,
                    new String[]{Manifest.permission.GET_ACCOUNTS}, 15)){
                Intent intent = new Intent(this, AAPopularUploadTitleActivity.class);
                // The URI is resolved to a file path, and EffectsPlayer's duration for it is
                // divided by 1,000,000 and truncated to an int; for example, 12,750,000 becomes
                // 12.
                int duration = (int) (EffectsPlayer.getVideoDuration(
                        GlitchStarUtils.getRealPathFromUri(this, mTargetUri)) / 1000000);
                intent.putExtra(UploadExtraKeys.DURATION_KEY, duration);
                try {
                    // The sharing app's EXTRA_TITLE, which may be null, becomes the default
                    // description on the upload screen.
                    String description = getIntent().getStringExtra(Intent.EXTRA_TITLE);
                    intent.putExtra("key_default_description", description);
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
                intent.setData(mTargetUri);
                intent.putExtra("key_clear_back_stack", true);
                // The upload screen's result arrives in onActivityResult under UPLOAD_REQUEST_ID,
                // which shows the success or failure message.
                startActivityForResult(intent, UPLOAD_REQUEST_ID);
            }else {
                Log.e(TAG, "uploadVideoToYouTube: permission denied" );
                Toast.makeText(this, R.string.account_permission_deny, Toast.LENGTH_SHORT)
                        .show();
                finishActivity();
            }

            isNativeUploadActive = false;
        } catch (Exception e) {
            // Any exception while building or starting the upload intent shows the login-failed
            // toast and closes the screen.
            e.printStackTrace();
            Toast.makeText(ExploreShareActivity.this, R.string.alert_alert_login_failed,
                    Toast.LENGTH_SHORT).show();
            finishActivity();
        }
    }

}
