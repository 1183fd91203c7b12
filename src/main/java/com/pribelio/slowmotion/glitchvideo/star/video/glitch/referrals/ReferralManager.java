/*
 * Singleton created once that asks ReferralService for the last and current referral stages. It
 * hands each stage change to a RewardPolicy and reports the outcome to a single RewardListener.
 * initialize must be called with a Context before getInstance, which returns null until then.
 * setListener stores the listener and starts a stage load. When the stages arrive, the fields are
 * updated, the policy unlocks products, and the listener gets onRewardGranted or onNoRewards,
 * followed by onRewardDone. Share strings are read from resources through the application context
 * during construction.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.referrals;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;

import referral.ReferralService;

public class ReferralManager {
    private static final String TAG = "";
    private static ReferralManager instance;
    /**
     * Only one listener is held, and each setListener call replaces it.
     */
    private RewardListener listener = null;
    private RewardPolicy policy;
    private String shareTitle;
    private String shareDescription;
    private String iconUrl;
    /**
     * Set together with lastStage from ReferralService.onStages, where lastStage is the previous
     * stage of the change.
     */
    private int currentStage;
    private int lastStage;

    private ReferralManager(Context context) {
        // The policy is created first, so reward callbacks always find it set.
        policy = new RewardTracker(context);
        setDebugMode(false);
        initTracking(context);
        loadShareStrings(R.string.referral_share_title, R.string.referral_share_description, R.string.icon_url);
    }

    public static void initialize(Context context) {
        // Later calls, with any Context, are ignored once the instance exists.
        if (instance == null) {
            instance = new ReferralManager(context);
        }
    }

    public static ReferralManager getInstance() {
        return instance;
    }

    private void initTracking(Context context) {

    }

    private static void setDebugMode(boolean enabled) {

    }

    private void addRewardCallback(RewardResultCallback callback) {
        ReferralService.loadStages(new ReferralService.StageListener() {
            @Override
            public void onStages(int last, int current) {
                lastStage = last;
                currentStage = current;
                // The stored stages are passed on at once, so lastStage becomes the callback's
                // previousStage.
                callback.onRewardResult(lastStage, currentStage);
            }
        });
    }

    /**
     * Sets the reward listener and registers a callback that applies the rewards for a stage change.
     */
    void setListener(RewardListener listener) {
        this.listener = listener;

        // Each call starts a new stage load, so repeated calls apply the rewards again. The
        // tracker's product list skips duplicates.
        addRewardCallback(new RewardResultCallback() {
            @Override
            public void onRewardResult(int previousStage, int currentStage) {
                boolean granted = policy.applyRewards(previousStage, currentStage);
                // The field is read at callback time, not the method's parameter, so a listener
                // set while the load was pending gets this result.
                if (ReferralManager.this.listener != null) {
                    if (granted) {
                        ReferralManager.this.listener.onRewardGranted(getRewardProducts(), previousStage, currentStage);
                    } else {
                        ReferralManager.this.listener.onNoRewards(currentStage);
                    }
                    // This follows both the granted and the no-reward branches.
                    ReferralManager.this.listener.onRewardDone(currentStage);
                }
            }

            @Override
            public void onError(String message) {
                Log.i(TAG, "rewardIfNeeded: onError: " + message);
            }

        });
    }

    /**
     * Reports a failed restore when there is no network connection.
     */
    public void notifyRestoreIfNeeded(final RestoreCallback callback) {
        if (!GlitchStarUtils.isNetworkConnected(AADazzleApplication.getAppContext())) {
            callback.isRestored(false);
            return;
        }
    }

    public String getReferralCode() {
        return "";
    }

    /**
     * Loads the share title, description and icon URL from string resources.
     */
    private void loadShareStrings(int titleRes, int descriptionRes, int iconRes) {
        // This uses the application context, not the constructor's, so AADazzleApplication must
        // already hold its context.
        shareTitle = AADazzleApplication.getAppContext().getString(titleRes);
        shareDescription = AADazzleApplication.getAppContext().getString(descriptionRes);
        iconUrl = AADazzleApplication.getAppContext().getString(iconRes);
    }

    public void setReferralEnabled(boolean enabled) {
    }

    public void refreshState() {
    }

    /**
     * Returns the device's Android ID.
     */
    private String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private ArrayList<String> getRewardProducts() {
        // This returns the policy's own list, which holds every product unlocked so far, not only
        // those from the latest change.
        return policy.getUnlockedProducts();
    }

    // Callbacks for reward results
    public interface RewardListener {
        /**
         * rewardProducts is the running list of all unlocked product info strings.
         */
        void onRewardGranted(ArrayList<String> rewardProducts, int previousStage, int currentStage);

        void onNoRewards(int currentStage);

        void onRewardDone(int currentStage);
    }

    public interface RestoreCallback {
        public void isRestored(boolean restored);
    }

    /**
     * The first argument carries the previous stage, as passed from onStages.
     */
    public interface RewardResultCallback {
        public void onRewardResult(int lastStage, int currentStage);

        public void onError(String error);
    }
}
