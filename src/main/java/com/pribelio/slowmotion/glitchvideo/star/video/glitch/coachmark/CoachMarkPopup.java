/*
 * Wraps a CoachMarkOverlay view in a PopupWindow that spans the full display width and twice the
 * display height, with a transparent background and no focus. showOverlay passes display
 * parameters to the overlay and then switches it to right-aligned, non-centered text. Skip events
 * from the overlay arrive at skipCoachMarkOverlay, which dismisses the popup and then passes the
 * event on to the optional overlayListener.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.PopupWindow;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

public class CoachMarkPopup extends PopupWindow  implements CoachMarkSkipListener {
    CoachMarkOverlay overlay;
    CoachMarkSkipListener overlayListener;
    private int statusBarHeight;

    public CoachMarkPopup(Context context, final View anchor,
                          View.OnClickListener overlayClickListener, boolean onAnchor, String msg) {
        super(context);

        // The overlay starts with centered text, scale 1.0 and BOTTOM_TEXT_LEFT; showOverlay later
        // supplies its own arrow position and scale.
        overlay = new CoachMarkOverlay(context, anchor, overlayClickListener, onAnchor, msg,
                CoachMarkOverlay.TextAlignment.CENTER, 1.0f, CoachMarkOverlay.ArrowPosition.BOTTOM_TEXT_LEFT);
        overlay.setSkipListener(this);
        setContentView(overlay);


        DisplayMetrics displayMetrics = GlitchStarUtils.getDisplayMetrics(context);
        statusBarHeight = AADazzleApplication.getStatusBarHeight(context);
        // Height is twice the display height; for example, 1920 pixels becomes 3840.
        setHeight(displayMetrics.heightPixels * 2);
        setWidth(displayMetrics.widthPixels);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setFocusable(false);
    }

    public void showOverlay(long timeInMillis, final View targetView, boolean textOnRight,
                            String textToShow, CoachMarkOverlay.ArrowPosition arrowPosition,
                            float scaleTextView) {

        // The alignment calls come after show, so the non-centered, right-aligned setting is
        // applied last.
        overlay.show(timeInMillis, targetView, textOnRight, textToShow, arrowPosition, scaleTextView);
        overlay.setTextViewCenter(false);
        overlay.setTextViewAlignment(CoachMarkOverlay.TextAlignment.SCREEN_RIGHT_ALIGNED);
    }

    public void setOverlayListener(CoachMarkSkipListener overlayListener) {
        this.overlayListener = overlayListener;
    }

    @Override
    public void skipCoachMarkOverlay() {
        // The popup is dismissed before the listener is notified, so the listener runs after the
        // popup has closed.
        dismiss();
        if (overlayListener != null) {
            overlayListener.skipCoachMarkOverlay();
        }

    }

    public void setOverlayClickListener(View.OnClickListener overlayClickListener) {
        overlay.setOverlayClickListener(overlayClickListener);
    }
}
