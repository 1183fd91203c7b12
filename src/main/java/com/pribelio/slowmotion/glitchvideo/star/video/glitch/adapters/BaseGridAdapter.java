/*
 * An abstract base for grid adapters, each holding its cells as a list of key-value maps plus a
 * fixed column count, row count and pro-button flag. Every full layout report goes to the
 * registered OnLayoutChangeListener: it is pushed when the listener is set and again on each
 * setEnabled call. Subclasses bind their own cell views through bindHolder and call
 * layoutForOrientation to rotate and position a cell's label, icon, badge, check mark and progress
 * view for the current device angle. Each instance builds its own mode resolver and points it at a
 * fixed base address. The static cache field is shared by every instance.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.DeterminateCircularProgressBar;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.listeners.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.MediaFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.ModeResolver;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.mapping.EnumCodeMapper;

import java.util.HashMap;
import java.util.List;

public abstract class BaseGridAdapter extends BaseAdapter {

    protected ModeResolver downloader;
    /**
     * Static, so a single map is shared by every adapter of every subclass; clearCache on any one
     * instance drops it for all of them.
     */
    protected static HashMap<String, Object> cache;
    protected Context context;
    /**
     * Each cell is a map of named values; getCount reports this list's size, so the list must not
     * be null.
     */
    protected List<HashMap<String, Object>> items;
    protected FilterListener filterListener;
    /**
     * Fixed at construction and sent unchanged in each four-argument layout report.
     */
    private final int columnCount, rowCount;
    protected EnumCodeMapper codeMapper = new EnumCodeMapper();
    protected OnLayoutChangeListener listener;
    /**
     * Starts false until setEnabled is called, so a listener registered first receives false.
     */
    protected boolean enabled;
    private boolean proMode;
    /**
     * Both margins are pixel sizes read from dimension resources and used by layoutForOrientation.
     */
    private final int bottomMargin;
    private final int topMargin;

    public interface OnLayoutChangeListener {
        public void onLayoutChanged(int columnCount, int rowCount,
                                    boolean proButton, boolean isEnabled);
        public void onLayoutChanged(int columnCount, int rowCount);
        /**
         * Passed on by notifyProgress: the live preview grid sends the band of it that is in view,
         * from its scroll offset to that offset plus its height.
         */
        public void onProgressUpdate(int top, int bottom);
    }


    /**
     * Groups the child views of one grid cell so a subclass can find them once and reuse them;
     * extraView and the two progress bars are package-private, unlike the other fields.
     */
    protected class ViewHolder {
        public FrameLayout parent;
        public ImageView image;
        public View progressOverlay;
        public TextView title;
        public ImageView tick;
        View extraView;
        public ImageView downloadStatus;
        ProgressBar indeterminateProgress;
        DeterminateCircularProgressBar determinateProgress;
        public ImageView overlay;
    }

    // constructor
    public BaseGridAdapter(Context context,
                           List<HashMap<String, Object>> internalItems, FilterListener filters,
                           int columnCount, int rowCount, boolean hasProButton) {

        this.context = context;
        this.items = internalItems;
        this.filterListener = filters;
        this.columnCount = columnCount;
        this.rowCount = rowCount;
        this.proMode = hasProButton;
        // getDimension returns a float pixel value, and the cast truncates it, so 12.75 becomes
        // 12.
        this.bottomMargin = (int) this.context.getResources().getDimension(
                R.dimen.grid_text_margin_bottom);
        this.topMargin = (int) this.context.getResources().getDimension(
                R.dimen.live_preview_pro_top_margin);
        // A new resolver is created for each adapter rather than shared like the cache.
        this.downloader = MediaFactory.createModeResolver();
        downloader.setBaseUrl("https://cdn.example/On_Demand/Themes/");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so cell data must be read from items directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    /**
     * Stores the flag, then reports the whole layout with the new value if a listener is
     * registered.
     */
    public void setEnabled(boolean enabled) {

        this.enabled = enabled;

        if (listener != null) {
            listener.onLayoutChanged(columnCount, rowCount, proMode, this.enabled);
        }
    }

    /**
     * Registering a listener triggers an immediate layout report with the current state, so the
     * listener is in sync without waiting for setEnabled; passing null just clears it.
     */
    public void setListener(OnLayoutChangeListener listener) {
        this.listener = listener;

        if (this.listener != null) {
            this.listener.onLayoutChanged(columnCount, rowCount, proMode,
                    enabled);
        }
    }


    /**
     * Angle 0 rotates the views by 270 degrees, angle 1 by 90, angle 3 by 180, and any other value
     * by 0. label, icon and progress must be non-null, and label, badge and check must sit in a
     * FrameLayout, because their layout params are cast. badge and check may be null.
     */
    protected void layoutForOrientation(TextView label, ImageView icon,
                                        ImageView badge, View check, View progress) {
        // measure(0, 0) asks for the natural size with no constraints, giving the measured width
        // and height that the margin formulas below rely on.
        label.measure(0, 0);
        android.widget.FrameLayout.LayoutParams textLayoutParams, badgeLayoutParams, icBorderLayoutParams;

        textLayoutParams = (FrameLayout.LayoutParams) label.getLayoutParams();
        if (check != null) {
            check.measure(0, 0);
        }
        // With no check view these params stay null and are only touched inside null checks.
        icBorderLayoutParams = (FrameLayout.LayoutParams) (check == null ? null: check.getLayoutParams());
        badgeLayoutParams = (badge == null ? null : (FrameLayout.LayoutParams) badge.getLayoutParams());

        if (AADazzleApplication.getDeviceAngle() == 0) {
            label.setRotation(270);
            icon.setRotation(270);
            progress.setRotation(270);
            if (badge != null) {
                badgeLayoutParams.gravity = Gravity.START | Gravity.TOP;
                badge.setRotation(270);
            }
            if(check != null) {
                check.setRotation(270);

                icBorderLayoutParams.gravity = Gravity.START | Gravity.BOTTOM;
                // Rotation turns the view about its centre, so its visible box is offset by half
                // the gap between height and width. Width 60 and height 20 give bottomMargin -10 +
                // 30 = 20 and leftMargin 10 - 30 = -20.
                icBorderLayoutParams.bottomMargin = -check.getMeasuredHeight()/2 + check.getMeasuredWidth()/2;
                icBorderLayoutParams.leftMargin = check.getMeasuredHeight()/2 - check.getMeasuredWidth()/2;
                icBorderLayoutParams.rightMargin = 0;
                icBorderLayoutParams.topMargin = 0;
            }

            textLayoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            // The same half-gap correction, plus the text margin. Width 100, height 40 and
            // bottomMargin 10 give 20 - 50 + 10 = -20.
            textLayoutParams.rightMargin = label.getMeasuredHeight() / 2 - label.getMeasuredWidth()/2 +bottomMargin;
            textLayoutParams.leftMargin = 0;
            textLayoutParams.topMargin = 0;
            textLayoutParams.bottomMargin = 0;

        } else if (AADazzleApplication.getDeviceAngle() == 1) {
            label.setRotation(90);
            icon.setRotation(90);
            progress.setRotation(90);
            if (badge != null) {
                badgeLayoutParams.gravity = Gravity.END | Gravity.BOTTOM;
                badge.setRotation(90);
            }

            if(check != null) {
                check.setRotation(90);
                icBorderLayoutParams.gravity = Gravity.END | Gravity.TOP;
                // Same half-gap offset as at angle 0, shifted down by the pro top margin.
                icBorderLayoutParams.topMargin = -check.getMeasuredHeight()/2 + check.getMeasuredWidth()/2 + topMargin;
                icBorderLayoutParams.rightMargin = -check.getMeasuredHeight()/2;
                icBorderLayoutParams.leftMargin = 0;
                icBorderLayoutParams.bottomMargin = 0;
            }
            textLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            textLayoutParams.leftMargin = label.getMeasuredHeight() / 2 - label.getMeasuredWidth()/2 +bottomMargin;
            textLayoutParams.rightMargin = 0;
            textLayoutParams.topMargin = 0;
            textLayoutParams.bottomMargin = 0;

        } else if (AADazzleApplication.getDeviceAngle() == 3) {
            label.setRotation(180);
            icon.setRotation(180);
            progress.setRotation(180);
            if (badge != null) {
                badgeLayoutParams.gravity = Gravity.START | Gravity.BOTTOM;
                badge.setRotation(180);
            }

            if(check != null) {

                icBorderLayoutParams.gravity = Gravity.END | Gravity.BOTTOM;
                check.setRotation(180);
                icBorderLayoutParams.bottomMargin = 0;
                icBorderLayoutParams.leftMargin = 0;
                icBorderLayoutParams.rightMargin = check.getMeasuredHeight()/2;
                icBorderLayoutParams.topMargin = 0;
            }

            textLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            textLayoutParams.topMargin = bottomMargin;
            textLayoutParams.leftMargin = 0;
            textLayoutParams.rightMargin = 0;
            textLayoutParams.bottomMargin = 0;

        }

        else {

            // Any angle other than 0, 1 or 3, including 2, lays the cell out upright.
            label.setRotation(0);
            icon.setRotation(0);
            progress.setRotation(0);
            if (badge != null) {
                badge.setRotation(0);
                badgeLayoutParams.gravity = Gravity.END | Gravity.TOP;
            }

            if(check != null) {
                check.setRotation(0);
                icBorderLayoutParams.gravity = Gravity.START | Gravity.TOP;

                icBorderLayoutParams.topMargin = topMargin;
                icBorderLayoutParams.leftMargin = 0;
                icBorderLayoutParams.rightMargin = 0;
                icBorderLayoutParams.bottomMargin = 0;
            }

            textLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            textLayoutParams.bottomMargin = bottomMargin;
            textLayoutParams.leftMargin = 0;
            textLayoutParams.rightMargin = 0;
            textLayoutParams.topMargin = 0;

        }

        // The params are written back after editing so the views pick up the new gravity and
        // margins.
        label.setLayoutParams(textLayoutParams);
        if(check != null) {
            check.setLayoutParams(icBorderLayoutParams);
        }
        if (badge != null) {
            badge.setLayoutParams(badgeLayoutParams);
        }
    }

    protected abstract void bindHolder(View convertView);

    /**
     * Because the cache is static, this clears it for every adapter, not only this one.
     */
    public void clearCache() {
        cache = null;
    }

}
