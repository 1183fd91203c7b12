package referral;

/**
 * Stand-in for the referral service the app's ReferralManager reports installs through (its SDK
 * is not in the project and is not rebuilt). No referral ever arrives here: the reward stage
 * stays 0, so no reward is granted.
 */
public class ReferralService {

    public interface StageListener {
        void onStages(int lastStage, int currentStage);
    }

    public static void loadStages(StageListener listener) {
        listener.onStages(0, 0);
    }
}
