/*
 * Contract for unlocking products on a referral stage change and listing what is unlocked.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.referrals;

import java.util.ArrayList;

public interface RewardPolicy {
    boolean applyRewards(int previousStage, int currentStage);
    ArrayList<String> getUnlockedProducts();

    void restoreRewards(int restoredRewardStage);
}
