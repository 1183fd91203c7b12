/*
 * Decides which coach marks to show for a request key and creates a CoachMarkWindow for each one
 * that is allowed. show maps the key to one of four paths. Each path gets a CoachMarkConfig from
 * CoachMarkFactory, copies its fields into shared instance fields and finds the anchor view in the
 * activity. It creates a window only when the flag Keys.coachMarkOverlay is true and the count
 * stored under the config's prefKey is below maxShowCount. Windows are collected in overlays so
 * that dismissMark can close them by tag. Windows created with setListener(this) report dismissal
 * to coachMarkDidDisappeared, which can chain a follow-up mark and then notify the single outer
 * listener.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;

public class CoachMarkManager implements CoachMarkDismissListener {

    /**
     * Tag of the config most recently loaded by any show path. coachMarkDidDisappeared forwards
     * it, so it reflects the last mark configured, not necessarily the window that closed.
     */
    private String currentTag;
    /**
     * This and the fields below are overwritten by each show path from the factory config and are
     * read only within the same call.
     */
    private int delay;
    private String currentMessage;
    private int arrowPosition;
    private int anchorId;
    private String prefKey;
    private int maxShowCount;
    private String extraData;

    /**
     * Null until the first window is created. Each show path creates the list when needed and
     * appends every window it builds, and dismissMark scans it by tag.
     */
    private ArrayList<CoachMarkWindow> overlays;

    /**
     * Single outer listener set by setListener; while it is null, dismissals are not forwarded.
     */
    private CoachMarkDismissListener listener;

    private static final String TAG = "CoachMarkManager";

    /**
     * Creates the one shared instance on the first call and returns that same instance on every
     * later call.
     */
    public static CoachMarkManager getInstance() {
        if (instance == null) {
            instance = new CoachMarkManager();
        }
        return instance;
    }

    private static CoachMarkManager instance = null;

    /**
     * Maps a request key to the mark or marks to show. pref must not be null. Keys with no branch,
     * including "identfierLeftSwipe", show nothing. Some keys show a different tag; for example,
     * textIndicatorStoryIdentifier shows the text-indicator start mark.
     */
    public void show(String pref, Context activityContext) {
        if (pref.equals(Keys.textIndicatorStoryIdentifier)) {
            // The story key reuses the text-indicator start mark but passes the story key itself
            // to the window as showMarkPref.
            showMark(Keys.textIndicatorStartIdentifier, activityContext, pref);
        } else if (pref.equals(Keys.fabIdentifier)) {
            // One request key fans out to the four floating-button marks; each is shown as a
            // separate window and limited by its own count.
            showMarks(new String[]{Keys.reverseFabIdentifier, Keys.textFabIdentifier,
                    Keys.clipFabIdentifier, Keys.musicFabIdentifier}, activityContext, pref);
        } else if (pref.equals(Keys.textIndicatorStartIdentifier)) {
            showMark(Keys.textIndicatorStartIdentifier, activityContext, pref);
        } else if (pref.equals(Keys.textIndicatorStopIdentifier)) {
            showMark(Keys.textIndicatorStopIdentifier, activityContext, pref);
        }   else if (pref.equals(Keys.clipEditorIdentifier)) {
            // The editor key maps to the clipEditorStart mark with no extra delay, so the config's
            // 500 is used as is.
            showMarkWithDelay(Keys.clipEditorStart, activityContext, Keys.clipEditorStart, 0);
        } else if (pref.equals(Keys.musicSelected)) {
            showMark(Keys.musicSelected, activityContext, Keys.musicSelected);
        } else if (pref.equals(Keys.volumeBalance)) {
            showMark(Keys.volumeBalance, activityContext, Keys.volumeBalance);
        } else if (pref.equals(Keys.musicStartPoint)) {
            showMarkWithDelay(Keys.musicStartPoint, activityContext, Keys.musicStartPoint, 0);
        } else if (pref.equals(Keys.filterFlavourIndicatorIdentifier)) {
            showMarkInActivity(Keys.filterFlavourIndicatorIdentifier, activityContext,
                    Keys.filterFlavourIndicatorIdentifier, true);
        } else if (pref.equals(Keys.musicButtonIdentifier)) {
            // The 50 is added as delayTime to the config delay.
            showMarkWithDelay(Keys.musicButtonIdentifier, activityContext,
                    Keys.musicButtonIdentifier, 50);
        } else if (pref.equals(Keys.startRecordingIdentifier)) {
            showMarkInActivity(Keys.startRecordingIdentifier, activityContext,
                    Keys.startRecordingIdentifier, true);
        } else if (pref.equals(Keys.stopRecordingIdentifier)) {
            showMarkInActivity(Keys.stopRecordingIdentifier, activityContext,
                    Keys.stopRecordingIdentifier, true);
        } else if (pref.equals("identfierLeftSwipe")) {
            // no coach mark is shown for the left swipe identifier
        } else if (pref.equals(Keys.screenResolutionIdentifier)) {
            showMark(Keys.screenResolutionIdentifier, activityContext,
                    Keys.screenResolutionIdentifier);
        } else if (pref.equals(Keys.clipEditorStart)) {
            showMarkWithDelay(Keys.clipEditorStart, activityContext, Keys.clipEditorStart, 0);
        } else if (pref.equals("GifTextTrim")) {
            showMark("GifTextTrim", activityContext, "GifTextTrim");
        }
    }

    /**
     * Shows one mark only if its stored count is below maxShowCount and the enabled flag is true.
     * The flag is Keys.coachMarkOverlay, stored when the home screen's onboarding popup is shown.
     * Both default to 0 and false when unset, so nothing shows until the enabled flag is stored.
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    private void showMark(String pref, Context activityContext, String showMarkPref) {
        CoachMarkFactory.CoachMarkConfig config = CoachMarkFactory.createConfig(pref);

        currentTag = config.tag;
        delay = config.delay;
        currentMessage = config.message;
        arrowPosition = config.arrowPosition;
        anchorId = config.anchorId;
        prefKey = config.prefKey;
        maxShowCount = config.maxShowCount;
        extraData = config.extraData;


        // The anchor is looked up before the count and flag checks, so the Activity cast runs even
        // when nothing is shown.
        View view = ((Activity)activityContext).findViewById(anchorId);

        final SharedPreferences sharedPreferences = GlitchStarUtils.getPreferences(activityContext);

        // Example: with maxShowCount 1, a stored count of 0 shows the mark, and a count of 1 or
        // more hides it.
        int showCount = sharedPreferences.getInt(prefKey, 0);
        if (showCount < maxShowCount &&
                sharedPreferences.getBoolean(Keys.coachMarkOverlay, false)) {

            final CoachMarkWindow overlay = new CoachMarkWindow(activityContext,
                    arrowPosition, currentMessage, prefKey, showMarkPref, extraData);
            overlay.setListener(this);
            // Offset 70 is set here and in showMarkInActivity; showMarkWithDelay and showMarks set
            // no offset.
            overlay.setOffset(70);
            overlay.setOutsideTouchEnabled(false);
            overlay.showDelayed(view, delay);

            // The list is created on first use, and the window is added to it right after its
            // delayed show is scheduled.
            if (overlays == null) {
                overlays = new ArrayList<>();
            }
            overlays.add(overlay);
        }
    }

    /**
     * Runs the same checks as showMark, but a context that is not an Activity is skipped silently
     * instead of failing the cast. closeOnClick goes to the seven-argument CoachMarkWindow
     * constructor, and every call in show passes true.
     */
    private void showMarkInActivity(String pref, Context activityContext, String showMarkPref, boolean closeOnClick) {
        CoachMarkFactory.CoachMarkConfig config = CoachMarkFactory.createConfig(pref);

        currentTag = config.tag;
        delay = config.delay;
        currentMessage = config.message;
        arrowPosition = config.arrowPosition;
        anchorId = config.anchorId;
        prefKey = config.prefKey;
        maxShowCount = config.maxShowCount;
        extraData = config.extraData;

        if(activityContext instanceof Activity) {
            View view = ((Activity)activityContext).findViewById(anchorId);

            final SharedPreferences sharedPreferences = GlitchStarUtils.getPreferences(activityContext);

            int showCount = sharedPreferences.getInt(prefKey, 0);
            if (showCount < maxShowCount &&
                    sharedPreferences.getBoolean(Keys.coachMarkOverlay, false)) {

                final CoachMarkWindow overlay = new CoachMarkWindow(activityContext,
                        arrowPosition, currentMessage, prefKey, showMarkPref, extraData, closeOnClick);
                overlay.setListener(this);
                overlay.setOffset(70);
                // This runs after setOffset(70), so the stop-recording mark ends up with offset
                // 55.
                if (pref.equals(Keys.stopRecordingIdentifier)) {
                    overlay.setOffset(55);
                }
                overlay.setOutsideTouchEnabled(false);
                overlay.showDelayed(view, delay);

                if (overlays == null) {
                    overlays = new ArrayList<>();
                }
                overlays.add(overlay);
            }
        }
    }

    /**
     * Uses showDelayed with delayTime added to the config delay. Unlike the other paths, it sets
     * no offset.
     */
    private void showMarkWithDelay(String pref, Context activityContext,
                                   String showMarkPref, int delayTime) {
        CoachMarkFactory.CoachMarkConfig config = CoachMarkFactory.createConfig(pref);

        currentTag = config.tag;
        delay = config.delay;
        currentMessage = config.message;
        arrowPosition = config.arrowPosition;
        anchorId = config.anchorId;
        prefKey = config.prefKey;
        maxShowCount = config.maxShowCount;
        extraData = config.extraData;


        View view = ((Activity)activityContext).findViewById(anchorId);

        final SharedPreferences sharedPreferences = GlitchStarUtils.getPreferences(activityContext);

        int showCount = sharedPreferences.getInt(prefKey, 0);
        if (showCount < maxShowCount &&
                sharedPreferences.getBoolean(Keys.coachMarkOverlay, false)) {

            final CoachMarkWindow overlay = new CoachMarkWindow(activityContext,
                    arrowPosition, currentMessage, prefKey, showMarkPref, extraData);
            overlay.setListener(this);
            overlay.setOutsideTouchEnabled(false);
            // Example: musicButtonIdentifier has config delay 1000 and show passes 50, so the
            // window is scheduled at 1050; clipEditorStart gets 500 + 0.
            overlay.showDelayed(view, delay + delayTime);

            if (overlays == null) {
                overlays = new ArrayList<>();
            }
            overlays.add(overlay);
        }
    }

    /**
     * Checks the enabled flag once for the whole group, then filters each mark by its own count.
     * For example, if Keys.fabReverse holds 3 and the other three counts are below 3, only the
     * text, clip and music windows are created. These windows get no listener here, and after the
     * loop the shared fields hold the last tag's config.
     */
    private void showMarks(String []prefs, Context activityContext, String showMarkPref) {
        final SharedPreferences sharedPreferences = GlitchStarUtils.getPreferences(activityContext);
        if (sharedPreferences.getBoolean(Keys.coachMarkOverlay, false)) {
            for(final String pref: prefs) {
                CoachMarkFactory.CoachMarkConfig config = CoachMarkFactory.createConfig(pref);

                currentTag = config.tag;
                delay = config.delay;
                currentMessage = config.message;
                arrowPosition = config.arrowPosition;
                anchorId = config.anchorId;
                prefKey = config.prefKey;
                maxShowCount = config.maxShowCount;
                extraData = config.extraData;

                View view = ((Activity)activityContext).findViewById(anchorId);

                int showCount = sharedPreferences.getInt(prefKey, 0);
                if (showCount < maxShowCount) {

                    final CoachMarkWindow overlay = new CoachMarkWindow(activityContext,
                            arrowPosition, currentMessage, prefKey, showMarkPref, extraData);

                    // Group marks are made non-dismissible only after the delayed show has been scheduled.
                    overlay.showDelayedAutoDismiss(view, delay, false);
                    // Outside touch is enabled for group marks, while the single-mark paths
                    // disable it.
                    overlay.setOutsideTouchEnabled(true);

                    if (overlays == null) {
                        overlays = new ArrayList<>();
                    }
                    overlays.add(overlay);
                }
            }
        }
    }

    @Override
    public void coachMarkDidDisappeared(Context context, String pref, String lastPref) {
        if (lastPref != null) {
            showMark(lastPref, context, lastPref);
        }

        if (listener != null) {
            listener.coachMarkDidDisappeared(context, pref, currentTag);
        }
    }

    /**
     * Dismisses every stored window whose tag equals pref. Windows with a null tag are skipped,
     * and if no window has been created yet, the call does nothing.
     */
    public void dismissMark(String pref) {
        if (overlays != null) {
            for (CoachMarkWindow overlay: overlays) {
                if (overlay.tag != null && overlay.tag.equals(pref)) {
                    overlay.dismiss();
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setListener(CoachMarkDismissListener listener) {
        this.listener = listener;
    }
}
