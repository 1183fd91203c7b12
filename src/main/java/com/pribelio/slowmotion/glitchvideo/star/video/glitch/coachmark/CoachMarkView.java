package com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

/**
 * The type Coach mark view.
 */
public class CoachMarkView extends RelativeLayout {

    private TextView text;
    private ImageView image;
    private int tipId;

    private boolean showing;

    /**
     * Instantiates a new Coach mark view.
     *
     * @param context the context
     */
    public CoachMarkView(Context context) {
        super(context);
        setupViews(context);
    }

    /**
     * Reset.
     */
    public void reset() {
        // After reset, a dismiss with persist passes -1 to TipTracker.disableTips until show sets
        // a new id.
        tipId = -1;
    }

    /**
     * Hide.
     */
    public void hide() {
        try {
            if (showing) {
                showing = false;
                setVisibility(GONE);
                // If the view was never attached, getParent is null and removeView throws; the
                // exception is swallowed, but the view is already GONE and marked not showing.
                ViewGroup rootView = (ViewGroup) getParent();
                rootView.removeView(this);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Dismiss.
     *
     * @param context the context {@link Context}
     * @param persist the persist
     */
    public void dismiss(Context context, boolean persist) {
        if (persist)
            TipTracker.disableTips(context, tipId);
        hide();
    }

    /**
     * Show.
     *
     * @param tipId    the tip id
     * @param imageId  the image id
     * @param textResId the text resource id
     */
    void show(int tipId, int imageId, int textResId) {
        try {
            this.tipId = tipId;
            image.setBackgroundResource(imageId);
            // The cast expects imageId to name an AnimationDrawable. Otherwise the exception is
            // swallowed after tipId and the background are set, and the view stays hidden with
            // showing false.
            AnimationDrawable animation = (AnimationDrawable) image.getBackground();
            text.setText(textResId);
            showing = true;
            setVisibility(VISIBLE);
            // Start the image animation
            animation.start();
            // Any touch removes the view without calling disableTips, so the tip is not persisted.
            // Returning false leaves the touch event unconsumed.
            setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        showing = false;
                        ((ViewGroup) getParent()).removeView(CoachMarkView.this);
                    } catch (Exception ex) {
                    }
                    return false;
                }
            });
        } catch (Exception ignored) {
        }
    }

    private void setupViews(Context context) {
        setBackgroundResource(R.color.ia_tip_background);
        image = new ImageView(context);
        // A 180 dp square, centred in the overlay.
        int imageWidth = (int) GlitchStarUtils.dpToPixels(180.0F);

        LayoutParams params = new LayoutParams(imageWidth, imageWidth);

        params.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
        image.setLayoutParams(params);
        // The generated id is what lets the text be placed BELOW the image.
        image.setId(View.generateViewId());
        addView(image);

        text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ia_tips_text_size));
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        text.setTextColor(context.getResources().getColor(R.color.white));
        text.setTypeface(AADazzleApplication.getAppTypeface());
        params.addRule(CENTER_HORIZONTAL);
        params.addRule(BELOW, image.getId());
        params.topMargin = (int) context.getResources().getDimension(R.dimen.live_preview_pro_top_margin);
        text.setLayoutParams(params);
        addView(text);

        // Starts hidden; only show makes it visible.
        setVisibility(GONE);
    }
}
