/*
 * Shows a tooltip of text and an arrow in a PopupWindow beside an anchor view, at one of ten
 * numbered positions that pick the layout, the arrow's placement and the screen coordinates. Each
 * show path first displays the popup at 0,0, then, for the positions it handles, a posted runnable
 * reads the laid-out tooltip size, dismisses the popup and shows it again at the computed spot.
 * showDelayed and showDelayedAt post the show through a Handler kept in fields, so dismiss can
 * cancel it before it runs. Once a tooltip is shown, a tap or a timer calls dismiss, which bumps a
 * per-key counter in preferences, closes the popup and informs any listener with the tag and group
 * key.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

public class CoachMarkWindow {

    /**
     * Created in the constructor and reused for every re-show; dismiss sets it to null after
     * closing it.
     */
    private PopupWindow popup;
    private View tooltipView;
    private TextView textView;
    private Context context;
    private ImageView arrowView;
    /**
     * viewHeight, viewWidth, location and margin are filled by showAnchored; viewWidth, location
     * and margin are read by updateArrowPosition, and they are 0 until showAnchored has run.
     */
    int viewHeight;
    int viewWidth;
    int[] location = new int[2];
    int margin;
    /**
     * Distance from the tooltip edge to the arrow's center in show and showAtPercentOfWidth;
     * showAnchored replaces it with a percent-based value.
     */
    private int arrowOffset;
    /**
     * handler and showRunnable hold the pending delayed show, so dismiss can remove it.
     */
    private Handler handler;
    /**
     * Set only by the seven-argument constructor; showPopupAt uses it to correct for device
     * rotation.
     */
    private boolean inverted = false;
    /**
     * True from the start of a show until dismiss completes; dismiss uses it to choose between
     * closing and cancelling.
     */
    private boolean shown = false;
    private android.view.View anchorView;
    /**
     * Passed to the listener on dismiss and compared against Keys values by computeLeftX and
     * computeOffset; dismiss sets it to null.
     */
    public String tag;
    private Runnable showRunnable;
    private CoachMarkDismissListener listener;
    /**
     * Auto-dismiss delay in milliseconds, counted from when the show method runs.
     */
    private long delayMillis = 5000;
    /**
     * Preference key whose int counter dismiss increments each time a shown tooltip is dismissed.
     */
    private String prefKey;
    /**
     * Placement code from 1 to 10: 1, 3 and 5 sit above the anchor, 2, 4 and 6 below it, 7 and 9
     * to its left, and 8 and 10 to its right.
     */
    private int position = 1;
    private int offset = 0;
    /**
     * Read only by show; showAtPercentOfWidth and showAnchored always schedule the timed dismiss.
     */
    private boolean autoDismiss = true;
    /**
     * Passed unchanged to the listener together with the tag.
     */
    private String groupKey;

    /**
     * The popup and the tooltip view are built here, but nothing is displayed until one of the
     * show methods runs.
     */
    public CoachMarkWindow(Context context, int position, String text,String prefKey,String tag, String groupKey)
    {
        this.context = context;
        this.position = position;
        this.tag = tag;
        this.groupKey = groupKey;
        popup = new PopupWindow(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int resourceId = 0;
        // Positions 1, 3, 5, 7 and 8 use the top layout, 2, 4 and 6 the bottom one, 9 the left one
        // and 10 the right one; any other position leaves resourceId at 0, so no layout is chosen.
        switch (position) {
            case 1:
            case 3:
            case 7:
            case 5:
            case 8:
                resourceId = R.layout.tooltip_top_layout;
                break;

            case 2:
            case 4:
            case 6:
                resourceId = R.layout.tooltip_bottom_layout;
                break;
            case 9:
                resourceId = R.layout.tooltip_left_layout;
                break;
            case 10:
                resourceId = R.layout.tooltip_right_layout;
                break;
        }
        // Inflated without a parent because it is later handed to the popup as its content view.
        tooltipView = inflater.inflate(resourceId, null);
        // Every layout chosen above must contain tooltip_text and tooltip_nav_up, since both views
        // are used without a null check.
        textView = tooltipView.findViewById(R.id.tooltip_text);
        textView.setTypeface(AADazzleApplication.getAppTypeface());
        arrowView = tooltipView.findViewById(R.id.tooltip_nav_up);
        textView.setText(text);
        this.prefKey = prefKey;
    }

    /**
     * Same setup as the six-argument constructor, plus the inverted flag that showPopupAt reads.
     */
    public CoachMarkWindow(Context context, int position, String text,String prefKey,String tag, String groupKey, boolean inverted)
    {
        this.context = context;
        this.inverted = inverted;
        this.position = position;
        this.tag = tag;
        this.groupKey = groupKey;
        popup = new PopupWindow(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int resourceId = 0;
        switch (position) {
            case 1:
            case 3:
            case 7:
            case 5:
            case 8:
                resourceId = R.layout.tooltip_top_layout;
                break;

            case 2:
            case 4:
            case 6:
                resourceId = R.layout.tooltip_bottom_layout;
                break;
            case 9:
                resourceId = R.layout.tooltip_left_layout;
                break;
            case 10:
                resourceId = R.layout.tooltip_right_layout;
                break;
        }
        tooltipView = inflater.inflate(resourceId, null);
        textView = tooltipView.findViewById(R.id.tooltip_text);
        textView.setTypeface(AADazzleApplication.getAppTypeface());
        arrowView = tooltipView.findViewById(R.id.tooltip_nav_up);
        textView.setText(text);
        this.prefKey = prefKey;
    }

    /**
     * Runs from the runnable posted by showDelayed. It sets up the arrow for the position, shows
     * the popup invisibly at 0,0, moves it from a posted runnable, and then arms the tap dismiss
     * and the timed dismiss.
     */
    private void show(final View anchorView) {
        final int arrowMargin = (int) context.getResources().getDimension(R.dimen.coach_mark_arrow_margin);
        shown = true;
        this.anchorView = anchorView;
        // Arrow size is 15dp in pixels, for example 30 at density 2.0, so arrowOffset becomes 15
        // plus the arrow margin.
        final int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        arrowOffset = size / 2 + arrowMargin;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);

        // Positions 1 and 2 pin the arrow near the tooltip's right edge, 3 and 4 near its left
        // edge, and 5 and 6 centre it; 7 and 8 hide it and switch to a red padded background,
        // while 9 and 10 keep the layout's own arrow.
        switch (position) {
            case 1:
            case 2:
                layoutParams.gravity = Gravity.RIGHT;
                layoutParams.setMargins(0, 0, arrowMargin, 0);
                arrowView.setLayoutParams(layoutParams);
                break;
            case 3:
            case 4:
                layoutParams.gravity = Gravity.LEFT;
                layoutParams.setMargins(arrowMargin, 0, 0, 0);
                arrowView.setLayoutParams(layoutParams);
                break;
            case 5:
            case 6:
            {
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.setMargins(0, 0, 0, 0);
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                textView.setText(textView.getText());
                arrowView.setLayoutParams(layoutParams);
                break;
            }
            case 7:
            case 8:
                textView.setBackgroundResource(R.drawable.coach_mark_bg_red);
                textView.setPadding(16,16,16,16);
                arrowView.setVisibility(View.GONE);
                break;
        }

        // Wrap-content size and no focus for the popup, with the tooltip inflated in the
        // constructor as its content.
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(false);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setContentView(this.tooltipView);

        // With no anchor, the popup is configured and shown is already true, but nothing is
        // displayed and no dismiss is scheduled.
        if (anchorView == null) return;

        int[] location = getScreenLocation(anchorView);

        // Anchor bounds in screen coordinates: location 400,500 with an 80x60 view gives left 400,
        // top 500, right 480 and bottom 560.
        final Rect anchorRect = new Rect(location[0], location[1],
                location[0] + anchorView.getWidth(), location[1]
                + anchorView.getHeight());

        this.tooltipView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Single-element arrays let the posted runnable write these values, since captured locals
        // must be effectively final; inside it the measured values are replaced by the laid-out
        // size.
        final int[] measuredHeight = {this.tooltipView.getMeasuredHeight()};
        final int[] measuredWidth = {this.tooltipView.getMeasuredWidth()};

        final int[] x = {0};
        final int[] y = {0};

        // Position the tooltip once its real size is known, then make it visible
        this.tooltipView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (position) {
                        case 1: {
                            measuredHeight[0] = tooltipView.getHeight();
                            measuredWidth[0] = tooltipView.getWidth();
                            // The popup is closed and shown again because it was first shown at
                            // 0,0 and needs a fresh showAtLocation to move.
                            dismissPopup();
                            // Above the anchor with the arrow on the right: left 400, width 80,
                            // tooltip width 300 and arrowOffset 25 give x = 400 - 300 + 40 + 25 =
                            // 165, which puts the arrow's center at 165 + 300 - 25 = 440, the
                            // anchor's middle.
                            x[0] = anchorRect.left - measuredWidth[0] + anchorRect.width() / 2 + arrowOffset;
                            // The tooltip overlaps the anchor by half the arrow size: top 500,
                            // height 120 and size 30 give y = 500 - 120 + 15 = 395.
                            y[0] = (int) (anchorRect.top - measuredHeight[0] + size * 0.5);
                            showPopupAt(x[0], y[0]);
                            break;
                        }
                        case 2: {
                            measuredHeight[0] = tooltipView.getHeight();
                            measuredWidth[0] = tooltipView.getWidth();
                            dismissPopup();
                            x[0] = anchorRect.left - measuredWidth[0] + anchorRect.width() / 2 + arrowOffset;
                            // Below the anchor, the tooltip starts half an arrow above its bottom
                            // edge: 560 - 15 = 545.
                            y[0] = (int) (anchorRect.bottom - size * 0.5);
                            showPopupAt(x[0], y[0]);
                            break;
                        }
                        case 3: {
                            measuredHeight[0] = tooltipView.getHeight();
                            measuredWidth[0] = tooltipView.getWidth();
                            dismissPopup();
                            // When computeLeftX returns the right edge unchanged, right 180, width
                            // 80 and arrowOffset 25 give x = 180 - 40 - 25 = 115.
                            x[0] = computeLeftX(anchorRect.right, anchorRect.width()) - anchorRect.width() / 2 - arrowOffset;
                            y[0] = (int) (anchorRect.top - measuredHeight[0] + size * 0.5);
                            showPopupAt(x[0], y[0]);
                            break;
                        }
                        case 4: {
                            measuredHeight[0] = tooltipView.getHeight();
                            measuredWidth[0] = tooltipView.getWidth();
                            dismissPopup();
                            // Arrow on the left: right 480, width 80 and arrowOffset 25 give x =
                            // 480 - 40 - 25 = 415, so the arrow's center at 415 + 25 lands on the
                            // anchor's middle.
                            x[0] = anchorRect.right - anchorRect.width() / 2 - arrowOffset;
                            y[0] = (int) (anchorRect.bottom - size * 0.5);
                            showPopupAt(x[0], y[0]);
                            break;
                        }
                        case 5: {
                            measuredHeight[0] = tooltipView.getHeight();
                            measuredWidth[0] = tooltipView.getWidth();
                            dismissPopup();
                            // Centred on the anchor: centre 440 and tooltip width 300 give x =
                            // 290.
                            x[0] = anchorRect.centerX() - measuredWidth[0] / 2;
                            y[0] = (int) (anchorRect.top - measuredHeight[0] + size * 0.5);
                            showPopupAt(x[0], y[0]);
                            break;
                        }
                        case 6: {
                            measuredHeight[0] = tooltipView.getHeight();
                            measuredWidth[0] = tooltipView.getWidth();
                            dismissPopup();
                            x[0] = anchorRect.centerX() - measuredWidth[0] / 2;
                            y[0] = (int) (anchorRect.bottom - size * 0.5);
                            showPopupAt(x[0], y[0]);
                            break;
                        }
                        case 7: {
                            measuredHeight[0] = tooltipView.getHeight();
                            measuredWidth[0] = tooltipView.getWidth();
                            dismissPopup();
                            // Left of the anchor, separated from it by the coachMarkNormalPadding
                            // dimension and vertically centred on it.
                            x[0] = (int) (anchorRect.left - measuredWidth[0] - context.getResources().getDimension(R.dimen.coachMarkNormalPadding));
                            y[0] = (int) (anchorRect.centerY() - measuredHeight[0]*0.5);
                            showPopupAt(x[0], y[0]);
                            break;
                        }
                        case 8: {
                            measuredHeight[0] = tooltipView.getHeight();
                            measuredWidth[0] = tooltipView.getWidth();
                            dismissPopup();
                            // Right of the anchor with a fixed 10px gap and vertically centred:
                            // centre 530 and height 120 give y = 470.
                            x[0] = anchorRect.right + 10;
                            y[0] = (int) (anchorRect.centerY() - measuredHeight[0]*0.5);
                            showPopupAt(x[0], y[0]);
                            break;
                        }
                        case 9: {
                            measuredHeight[0] = tooltipView.getHeight();
                            measuredWidth[0] = tooltipView.getWidth();
                            dismissPopup();
                            // Left of the anchor, overlapping it by 10px; the left layout carries
                            // its own arrow.
                            x[0] = anchorRect.left - measuredWidth[0] + 10;
                            y[0] = anchorRect.centerY() - measuredHeight[0]/2;
                            textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                            textView.setText(textView.getText());
                            showPopupAt(x[0], y[0]);
                            break;
                        }
                        case 10: {
                            // Right of the anchor with a 10px gap; here the text alignment is
                            // reset to start before the size is read.
                            textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                            textView.setText(textView.getText());
                            measuredHeight[0] = tooltipView.getHeight();
                            measuredWidth[0] = tooltipView.getWidth();
                            dismissPopup();
                            x[0] = anchorRect.right + 10;
                            y[0] = anchorRect.centerY() - measuredHeight[0]/2;
                            showPopupAt(x[0], y[0]);
                            break;
                        }
                    }
                    // Made visible only after the move, so the 0,0 placement is never seen.
                    tooltipView.setAlpha(1.0f);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // This invisible first show at 0,0 gives the tooltip a window and a layout, so the
        // runnable posted above can read its real size before moving it.
        x[0] = 0;
        y[0] = 0;
        tooltipView.setAlpha(0.0f);
        showPopupAtLocation(anchorView, x[0], y[0]);

        // A tap anywhere on the tooltip dismisses it early; the timed dismiss that fires later
        // then finds shown false.
        tooltipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The delay is counted from when show runs, 5000ms by default. The listener is notified
        // by dismiss() itself.
        if(autoDismiss)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, delayMillis);
    }

    /**
     * Gets the anchor's position on screen. When GlitchStarUtils.isLanguageFirst() is true and the
     * view lays out right to left, positions 1 and 3 shift x left by the view's width, so 400
     * becomes 320 for an 80px view. On an exception the array stays 0,0.
     */
    private int[] getScreenLocation(View view) {
        int[] location = new int[2];
        try {
            view.getLocationOnScreen(location);
            if (GlitchStarUtils.isLanguageFirst() && view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                if (position == 3 || position == 1)
                    location[0] -= view.getWidth();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return location;
    }

    /**
     * Closes the popup only if it exists and is showing, so it can be called before any show;
     * errors are printed, not thrown.
     */
    private void dismissPopup()
    {
        try {
            if (popup != null && popup.isShowing())
                popup.dismiss();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing without a popup or an anchor, so calls made after dismiss are ignored.
     */
    private void showPopupAt(int xPos, int yPos)
    {
        if(popup == null || anchorView == null) return;
        int angle = AADazzleApplication.getDeviceAngleIndegree();

        // With inverted set, a 90 degree device angle moves x left by the anchor's width and 270
        // moves y up by its height, while other angles change nothing. Without it, the popup takes
        // the tooltip's laid-out width and height instead of wrap content.
        if(inverted) {
            if (angle == 90)
                xPos -= anchorView.getWidth();
            else if(angle == 270)
                yPos -= anchorView.getHeight();
        }
        else
        {
            popup.setWidth(tooltipView.getWidth());
            popup.setHeight(tooltipView.getHeight());
        }
        showPopupAtLocation(anchorView,xPos,yPos);

    }

    /**
     * Variant of show that places the tooltip at a percent of the anchor's width; it is called
     * from showDelayedAt.
     */
    private void showAtPercentOfWidth(final View anchorView, final float percent)
    {
        shown = true;
        final int arrowMargin = (int) context.getResources().getDimension(R.dimen.coach_mark_arrow_margin);
        this.anchorView = anchorView;
        final int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        arrowOffset = size / 2 + arrowMargin;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);

        // Same arrow placement as show, except that 7 and 8 only hide the arrow and keep the
        // normal background.
        switch (position) {
            case 1:
            case 2:
                layoutParams.gravity = Gravity.RIGHT;
                layoutParams.setMargins(0, 0, arrowMargin, 0);
                arrowView.setLayoutParams(layoutParams);
                break;
            case 3:
            case 4:
                layoutParams.gravity = Gravity.LEFT;
                layoutParams.setMargins(arrowMargin, 0, 0, 0);
                arrowView.setLayoutParams(layoutParams);
                break;
            case 5:
            case 6:
            {
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.setMargins(0, 0, 0, 0);
                arrowView.setLayoutParams(layoutParams);
                break;
            }
            case 7:
            case 8:
                arrowView.setVisibility(View.GONE);
                break;
        }

        arrowView.setLayoutParams(layoutParams);


        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(false);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setContentView(this.tooltipView);

        if (anchorView == null) return;

        int[] location = getScreenLocation(anchorView);

        final Rect anchorRect = new Rect(location[0], location[1],
                location[0] + anchorView.getWidth(), location[1]
                + anchorView.getHeight());

        this.tooltipView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        final int[] measuredHeight = {this.tooltipView.getMeasuredHeight()};
        final int[] measuredWidth = {this.tooltipView.getMeasuredWidth()};

        final int[] x = {0};
        final int[] y = {0};

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Positions 7 to 10 have no case here, so they stay at 0,0 and are made
                    // visible there.
                    switch (position) {
                        case 1:
                        case 3:
                        case 5: {
                            measuredHeight[0] = tooltipView.getHeight();
                            measuredWidth[0] = tooltipView.getWidth();
                            dismissPopup();
                            // computeLeftX and computeOffset adjust for language-first layouts;
                            // without that, x = left + width * percent / 100 - arrowPx / 2 - 15,
                            // so left 0, width 400, 20 percent and a 30px arrow give 80 - 15 - 15
                            // = 50.
                            x[0] = computeLeftX(anchorRect.left, anchorView.getWidth()) + computeOffset(anchorRect.width(), percent) - getArrowSizePx()/2 - 15;
                            y[0] = (int) (anchorRect.top - measuredHeight[0] + size * 0.5);
                            showPopupAtLocation(anchorView, x[0], y[0]);
                            break;
                        }
                        case 2:
                        case 4:
                        case 6: {
                            measuredHeight[0] = tooltipView.getHeight();
                            measuredWidth[0] = tooltipView.getWidth();
                            dismissPopup();
                            // This is measured from the anchor's left edge. With left 0, width
                            // 400, 25 percent and a 30px arrow, x = 0 + 100 - 15 - 15 = 70.
                            x[0] = (int) (anchorRect.left + anchorRect.width()* percent / 100 - getArrowSizePx()/2 - 15);
                            y[0] = (int) (anchorRect.bottom - size * 0.5);
                            showPopupAtLocation(anchorView, x[0], y[0]);
                            break;
                        }
                    }
                    tooltipView.setAlpha(1.0f);
                }
                catch (Exception ex) {

                }
            }
        };
        this.tooltipView.post(runnable);

        x[0] = 0;
        y[0] = 0;
        // Shown at 0,0 first; alpha is lowered right after, before the posted runnable can run,
        // move the popup and reveal it.
        showPopupAtLocation(anchorView, x[0], y[0]);

        tooltipView.setAlpha(0.0f);

        tooltipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, delayMillis);
    }

    /**
     * Returns left unless GlitchStarUtils.isLanguageFirst() is true. In that case the
     * musicStartPoint and filterFlavourIndicatorIdentifier tags keep left, volumeBalance gives
     * left + width/2 (left 200 and width 100 give 250), and any other tag gives screen width minus
     * left plus width (1080 - 200 + 100 = 980). Any exception, a null tag included, falls back to
     * left.
     */
    private int computeLeftX(int left, int width)
    {
        try
        {
            if(GlitchStarUtils.isLanguageFirst()) {
                DisplayMetrics dm = GlitchStarUtils.getDisplayMetrics(context);
                int totalWidth = dm.widthPixels;
                if(tag.equals(Keys.musicStartPoint) || tag.equals(Keys.filterFlavourIndicatorIdentifier))
                    return left;
                else if(tag.equals(Keys.volumeBalance))
                    return left + width/2;
                return (totalWidth - left) + width;
            }
        }
        catch (Exception ex){

        }
        return left;
    }

    /**
     * The offset is width times percent over 100, truncated, so 400 and 25 give 100. When
     * isLanguageFirst() is true, every tag except musicStartPoint and
     * filterFlavourIndicatorIdentifier adds the full width, giving 500.
     */
    private int computeOffset(int width, float percent)
    {
        int offset = (int) (width*percent / 100);
        if(GlitchStarUtils.isLanguageFirst()) {
            if(tag.equals(Keys.musicStartPoint)|| tag.equals(Keys.filterFlavourIndicatorIdentifier))
                return offset;
            else if(tag.equals(Keys.volumeBalance))
                return offset + width;
            return offset + width;
        }
        return offset;
    }

    /**
     * The same 15dp as size in the show methods, truncated to an int: 30px at density 2.0.
     */
    private int getArrowSizePx()
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int dp = 15;
        return (int)(metrics.density * dp);
    }

    /**
     * When enabled, the popup itself receives no touches, so its tap dismiss cannot fire, while
     * touches outside it are allowed; when disabled, the reverse holds. PopupWindow applies these
     * settings on the next show or update.
     */
    public void setOutsideTouchEnabled(boolean enabled)
    {
        if(enabled) {
            popup.setOutsideTouchable(true);
            popup.setTouchable(false);
        }
        else
        {
            popup.setOutsideTouchable(false);
            popup.setTouchable(true);
        }
    }

    /**
     * Only a shown tooltip is counted, closed and reported; the counter under prefKey rises by one
     * for each dismiss, starting from 0 when the key is absent.
     */
    public void dismiss()
    {
        try {
            if(shown) {
                SharedPreferences prefs = GlitchStarUtils.getPreferences(context);
                int count = prefs.getInt(prefKey, 0);
                // apply writes to disk asynchronously, but later reads in this process see the new
                // count at once.
                prefs.edit().putInt(prefKey, ++count).apply();
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                    popup = null;
                }
                if(listener!= null)
                {
                    this.listener.coachMarkDidDisappeared(context, tag,groupKey);
                }
                // Clearing tag and shown makes a second call, such as the timer after a tap, skip
                // counting and notifying again.
                this.tag = null;
                shown = false;
            }
            else
            {
                // Before the show has run, only the pending show runnable is removed, so the
                // tooltip never appears; if no delayed show was ever posted, handler is null and
                // the resulting exception is printed.
                this.handler.removeCallbacks(this.showRunnable);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * new Handler() binds to the calling thread's looper, so this must run on a looper thread.
     * Because showRunnable holds the show, calling dismiss() before it fires cancels it.
     */
    public void showDelayed(final View anchorView, int delayMillis)
    {
        handler = new Handler();
        showRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // A BadTokenException from adding the popup to a window that is no longer
                    // valid is printed instead of propagating.
                    show(anchorView);
                    shown = true;
                }
                catch (WindowManager.BadTokenException ex)
                {
                    ex.printStackTrace();
                }
            }
        };
        handler.postDelayed(showRunnable, delayMillis);
    }

    public void showDelayedAutoDismiss(final View anchorView, int delayMillis, boolean autoDismiss) {
        showDelayed(anchorView,delayMillis);
        // autoDismiss is set after posting; show reads it only when the posted runnable runs later
        // on this looper, so the new value still applies.
        this.autoDismiss = autoDismiss;
    }

    /**
     * The int percent widens to the float that showAtPercentOfWidth takes.
     */
    public void showDelayedAt(final View anchorView, int delayMillis, final int percent)
    {
        handler = new Handler();
        showRunnable = new Runnable() {
            @Override
            public void run() {
                showAtPercentOfWidth(anchorView,percent);
                shown = true;
            }
        };
        handler.postDelayed(showRunnable, delayMillis);
    }

    public void setListener(CoachMarkDismissListener listener)
    {
        this.listener = listener;
    }

    /**
     * Shows the tooltip at once with the arrow at a percent of the anchor's width, and caches the
     * anchor's width, height and location and the list-item margin for updateArrowPosition.
     */
    public void showAnchored(final View anchorView, final float percent) {

        shown = true;
        margin = (int) context.getResources().getDimension(R.dimen.clip_list_item_margin);
        arrowOffset = (int) context.getResources().getDimension(R.dimen.coach_mark_margin);
        context.getResources().getDimension(R.dimen.coach_mark_arrow_margin);
        this.anchorView = anchorView;
        this.viewWidth = this.anchorView.getWidth();
        this.viewHeight = this.anchorView.getHeight();

        final int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());

        // Overrides the coach_mark_margin value just read: size 30, anchor width 600 and 50
        // percent give 15 + 300 = 315, used as the arrow's side margin.
        arrowOffset = (int) (size / 2 + this.viewWidth * percent / 100);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);

        switch (position) {
            case 1:
            case 2:
                layoutParams.gravity = Gravity.RIGHT;
                layoutParams.setMargins(0, 0, arrowOffset, 0);
                arrowView.setLayoutParams(layoutParams);
                break;
            case 3:
            case 4:
                layoutParams.gravity = Gravity.LEFT;
                layoutParams.setMargins(arrowOffset , 0, 0, 0);
                arrowView.setLayoutParams(layoutParams);
                break;
            case 5:
            case 6: {
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.setMargins(0, 0, 0, 0);
                arrowView.setLayoutParams(layoutParams);
                break;
            }
            case 7:
            case 8:
                arrowView.setVisibility(View.GONE);
                break;
        }

        arrowView.setLayoutParams(layoutParams);


        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(false);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setContentView(this.tooltipView);

        if (this.anchorView == null) return;

        this.location = getScreenLocation(this.anchorView);

        final Rect anchorRect = new Rect(this.location[0], this.location[1],
                this.location[0] + this.anchorView.getWidth(), this.location[1]
                + this.anchorView.getHeight());

        this.tooltipView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        final int[] measuredHeight = {this.tooltipView.getMeasuredHeight()};
        final int[] measuredWidth = {this.tooltipView.getMeasuredWidth()};

        final int[] x = {0};
        final int[] y = {0};

        // Only positions 1 to 6 are moved after layout; any other position stays at the 0,0 of the
        // first show.
        switch (position) {
            case 1:
            case 3:
            case 5:
            {
                this.tooltipView.post(new Runnable() {
                    @Override
                    public void run() {
                        measuredHeight[0] = tooltipView.getHeight();
                        measuredWidth[0] = tooltipView.getWidth();
                        dismissPopup();
                        // At 0 percent the margin terms drop out, so arrowOffset 15, size 30 and a
                        // 30px arrow give x = left - 15 - 15 + 30 = left. Otherwise left 0, width
                        // 600, margin 20 and 50 percent give x = 290 - 15 - 315 + 20 + 30 = 10.
                        if(percent == 0f)
                            x[0] = (int) (anchorRect.left + (anchorRect.width() - margin) * percent / 100 - size/2 - arrowOffset+getArrowSizePx());
                        else
                            x[0] = (int) (anchorRect.left + (anchorRect.width() - margin) * percent / 100 - size/2 - arrowOffset + margin +getArrowSizePx());
                        y[0] = (int) (anchorRect.top - measuredHeight[0] + size * 0.5);
                        showPopupAtLocation(CoachMarkWindow.this.anchorView, x[0], y[0]);
                    }
                });
                break;
            }

            case 2:
            case 4:
            case 6: {
                this.tooltipView.post(new Runnable() {
                    @Override
                    public void run() {
                        measuredHeight[0] = tooltipView.getHeight();
                        measuredWidth[0] = tooltipView.getWidth();
                        dismissPopup();
                        // Below the anchor: the same width 600, 50 percent, size 30 and
                        // arrowOffset 315 give x = 0 + 300 - 15 - 315 = -30.
                        x[0] = (int) (anchorRect.left + anchorRect.width() * percent / 100 - size/2 - arrowOffset);
                        y[0] = (int) (anchorRect.bottom - size * 0.5);
                        showPopupAtLocation(CoachMarkWindow.this.anchorView, x[0], y[0]);
                    }
                });
                break;
            }
        }
        x[0] = 0;
        y[0] = 0;
        // First show at 0,0; this path does not lower alpha, so the tooltip is visible here until
        // the posted runnable moves it.
        showPopupAtLocation(this.anchorView, x[0], y[0]);

        tooltipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, delayMillis);
    }

    /**
     * Shared showing step for all paths: anchorView supplies the window, and with no gravity x and
     * y are taken from the top-left of the screen. Failures are printed.
     */
    private void showPopupAtLocation(View anchorView, int x, int y)
    {
        try {
            popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Moves the arrow and the popup for a new percent after showAnchored; with tooltip width 300
     * and 50 percent, the arrow's left margin is 150 + margin.
     */
    public void updateArrowPosition(float percent)
    {
        float arrowLeft = tooltipView.getWidth() * percent / 100;
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.gravity = Gravity.LEFT;
        layoutParams.setMargins((int) arrowLeft + margin, 0, 0, 0);
        arrowView.setLayoutParams(layoutParams);

        // -1 keeps the current width and height. With margin 20, cached anchor width 600,
        // arrowLeft 150 and a 30px arrow, x = 20 + 560 * 0.5 - 150 + 15 = 165; y is the cached
        // anchor top minus the tooltip height plus 0.4 of the arrow size.
        if(popup!= null)
        popup.update(
                (int) (margin + ((viewWidth - 2*margin) * percent / 100) - arrowLeft + getArrowSizePx()/2),
                (int)(location[1] - tooltipView.getHeight()+ getArrowSizePx() * 0.4f), -1, -1);
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

}
