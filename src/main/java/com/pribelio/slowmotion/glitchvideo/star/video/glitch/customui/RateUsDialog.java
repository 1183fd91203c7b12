/*
 * Decides when to ask the user for a rating and shows the rating dialog. shouldPromptRating adds
 * one to a long counter in the "my_studio" preferences on every call. It returns true only when
 * the new count equals one of RATE_PROMPT_COUNTS and a separate int counter is still 2 or less.
 * show builds a dialog with three choices: picking one recolours the icons, records a rating of 0,
 * 1 or 2 and plays a one-time animation. The OK button writes 4 to the int counter, which stops
 * later prompts, then opens an in-app support page for ratings below 2 and the Play Store for 2.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.CommunityActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.device.DeviceInfo;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DisplayUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public class RateUsDialog {
    private static final String TAG = "RateUsDialog";
    private static final long[] RATE_PROMPT_COUNTS = new long[]{2, 5, 8}; // saved-video counts at which the rating dialog is shown
    /**
     * Rating of the latest choice in the open dialog: 0 disliked, 1 liked, 2 loved. show does not
     * reset it, so until a new choice is made the OK handler uses the default 0 or the previous
     * value on this instance.
     */
    private double rating;
    /**
     * Guards startAnimations so the layout moves and fades only on the first choice of each
     * dialog; show clears it.
     */
    private boolean animationStarted;
    private TextView descView;
    private ImageView selectedView;
    /**
     * Grey used by resetTint; it is loaded in show, so resetTint relies on show having run first.
     */
    private int grayColor;

    /**
     * Counts one more saved video on every call, even after prompting has stopped, and stores the
     * count before deciding. Example: with the stored long at 4, the new value is 5, which is in
     * RATE_PROMPT_COUNTS, so the result is true while the int counter is not above 2. At 6 the
     * result is false. Any preference failure is logged and yields false.
     */
    public static boolean shouldPromptRating(Context context) {
        boolean isAboveCount = isSavedCountAboveThreshold(context);
        // The two counters use different keys and types (long here, int in the threshold check),
        // so this increment never changes the threshold result.
        boolean isNotAlreadyRated = !isAboveCount;
        try {
            SharedPreferences prefs = context.getSharedPreferences("my_studio", Activity.MODE_PRIVATE);
            long newValue = prefs.getLong("key_saved_video_count_new", 0) + 1;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("key_saved_video_count_new", newValue);
            editor.apply();
            // binarySearch returns a non-negative index only on an exact match, and it needs
            // RATE_PROMPT_COUNTS kept in ascending order.
            return isNotAlreadyRated && Arrays.binarySearch(RATE_PROMPT_COUNTS, newValue) > -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isSavedCountAboveThreshold(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("my_studio", Activity.MODE_PRIVATE);
            // Reads the int that setRatedFlag writes; a missing key reads as 0, which is below the
            // threshold.
            return prefs.getInt("key_saved_video_count", 0) > 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds and shows a new dialog on each call, resetting the per-dialog animation and selection
     * state first. The click listeners capture context and dialog. A failure during setup is
     * logged and no dialog appears.
     */
    public void show(final Context context) {
        try {
            animationStarted = false;
            selectedView = null;
            grayColor = GlitchStarUtils.getColorCompat(context, R.color.app_color_gray);
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(wmlp);
            // A transparent window background replaces the default dialog background, so only the
            // layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(true);

            dialog.setContentView(R.layout.rate_us_screen_new);
            dialog.setCancelable(true);
            final Button ok = (Button) dialog.findViewById(R.id.btnok);
            ok.setEnabled(true);
            final Button cancel = (Button) dialog.findViewById(R.id.btncncel);

            TextView topbarText = (TextView) dialog.findViewById(R.id.topbar_text);
            topbarText.setTypeface(AADazzleApplication.getLibraryTypeface());
            cancel.setTypeface(AADazzleApplication.getLibraryTypeface());
            ok.setTypeface(AADazzleApplication.getLibraryTypeface());

            final LinearLayout dontLikeLayout = (LinearLayout) dialog.findViewById(R.id.dont_liked_layout);
            final LinearLayout likedLayout = (LinearLayout) dialog.findViewById(R.id.liked_layout);
            final LinearLayout lovedLayout = (LinearLayout) dialog.findViewById(R.id.loved_it_layout);

            TextView rateScreenText = (TextView) dialog.findViewById(R.id.rate_screen_textView);
            rateScreenText.setTypeface(AADazzleApplication.getLibraryTypeface());
            final ImageView disLiked = (ImageView) dialog.findViewById(R.id.dont_liked);
            final ImageView liked = (ImageView) dialog.findViewById(R.id.liked_it);
            final ImageView loved = (ImageView) dialog.findViewById(R.id.loved_it);
            final TextView disLikedText = (TextView) dialog.findViewById(R.id.dont_liked_textview);
            final TextView likedText = (TextView) dialog.findViewById(R.id.liked_textview);
            final TextView lovedText = (TextView) dialog.findViewById(R.id.loved_textview);

            final int dislikedColor = GlitchStarUtils.getColorCompat(context, R.color.didnt_like_color);
            final int liked_color = GlitchStarUtils.getColorCompat(context, R.color.liked_color);
            final int loved_color = GlitchStarUtils.getColorCompat(context, R.color.loved_color);

            disLikedText.setTextColor(dislikedColor);
            likedText.setTextColor(liked_color);
            lovedText.setTextColor(loved_color);

            // Each icon starts in its own colour. After a choice, resetTint greys all three and
            // only the chosen icon gets its colour back.
            tintIcon(disLiked, dislikedColor);
            tintIcon(liked, liked_color);
            tintIcon(loved, loved_color);

            disLikedText.setTypeface(AADazzleApplication.getLibraryTypeface());
            likedText.setTypeface(AADazzleApplication.getLibraryTypeface());
            lovedText.setTypeface(AADazzleApplication.getLibraryTypeface());
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Marks the app as rated before routing, so even a visit to support ends
                    // future prompts. Ratings 0 and 1 go to support and 2 goes to the store.
                    setRatedFlag(context);
                    if (rating < 2) {
                        openSupport(context);
                    } else {
                        openPlayStore(context);
                    }
                    dialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            descView = (TextView) dialog.findViewById(R.id.desc);
            descView.setTypeface(AADazzleApplication.getLibraryTypeface());
            // Each choice handler first greys all three icons and only then tints the chosen one.
            // Tinting after the resets is what leaves a single icon coloured.
            dontLikeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetTint(disLiked);
                    resetTint(liked);
                    resetTint(loved);
                    descView.setText(R.string.rating_rate_desc2);
                    rating = 0;
                    selectedView = disLiked;
                    tintIcon(selectedView, dislikedColor);
                    startAnimations(context, dialog);
                    ok.setText(R.string.give_feedback);
                    ok.setVisibility(View.VISIBLE);
                    cancel.setVisibility(View.VISIBLE);
                }
            });
            // Same steps as the disliked handler, but with rating 1. The button still reads
            // give_feedback because 1 is below 2 and leads to support.
            likedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetTint(disLiked);
                    resetTint(liked);
                    resetTint(loved);
                    descView.setText(R.string.rating_rate_desc1);
                    rating = 1;
                    selectedView = liked;
                    tintIcon(selectedView, liked_color);
                    startAnimations(context, dialog);
                    ok.setText(R.string.give_feedback);
                    ok.setVisibility(View.VISIBLE);
                    cancel.setVisibility(View.VISIBLE);
                }
            });
            // Only this choice sets rating 2, which the OK handler sends to the Play Store, so the
            // button text becomes rate_us.
            lovedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetTint(disLiked);
                    resetTint(liked);
                    resetTint(loved);
                    descView.setText(R.string.rating_rate_desc);
                    rating = 2;
                    selectedView = loved;
                    tintIcon(selectedView, loved_color);
                    startAnimations(context, dialog);
                    ok.setText(R.string.rate_us);
                    ok.setVisibility(View.VISIBLE);
                    cancel.setVisibility(View.VISIBLE);
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes straight to the store listing without showing the dialog.
     */
    public void rateApp(Context context) {
        openPlayStore(context);
    }

    // Raises the saved count above the threshold so the prompt is not shown again
    private void setRatedFlag(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("my_studio", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // 4 is above the "> 2" check in isSavedCountAboveThreshold. Any failure here is
            // ignored silently, which leaves prompting active.
            editor.putInt("key_saved_video_count", 4);
            editor.apply();
        } catch (Exception e) {

        }
    }

    /**
     * Opens the store listing for this app's own package id through the market scheme. If no app
     * handles that, it falls back to the web link string. Any other failure, including no handler
     * for the fallback, is swallowed.
     */
    public static void openPlayStore(Context context) {
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // These flags open the store in its own document task and keep it out of this app's
            // history.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                context.startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(context.getString(R.string.vizmato_store_link))));

            }
        } catch (Exception e) {

        }
    }

    /**
     * MULTIPLY keeps the drawable's alpha and scales its colours, so white areas take the full
     * colour and transparent areas stay clear. The same drawable is set back on the view
     * afterwards.
     */
    private void tintIcon(ImageView image, int color) {
        Drawable drawable = image.getDrawable();
        image.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        image.setImageDrawable(drawable);
    }

    /**
     * Builds a support URL that carries device details and opens it in CommunityActivity. The
     * details are encoded as UTF-8 bytes, then Base64 without line breaks, then URI-encoded so
     * characters such as '+', '/' and '=' are escaped in the path.
     */
    private void openSupport(Context context) {
        String userInfo = DisplayUtils.getBlankText(context, DeviceInfo.getDeviceDetails(context));
        // Stays a zero-length array if UTF-8 encoding throws.
        byte[] data = new byte[0];
        try {
            data = userInfo.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String userinfoBase64 = Uri.encode(Base64.encodeToString(data, Base64.NO_WRAP));
        String supportUrl = "https://support.company.example/m/appandroid/contactsupport/" + userinfoBase64;
        Intent intent = new Intent(context, CommunityActivity.class);
        intent.putExtra("key_url", supportUrl);
        intent.putExtra("key_action_bar", true);
        intent.putExtra("is_fullscreen", true);
        intent.putExtra("toolbar_title", context.getResources().getString(R.string.navigation_contact_support));
        // The context must be an Activity here, because it is cast to one for the fade transition.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    //To reset the tint back
    private void resetTint(ImageView imageView) {
        tintIcon(imageView, grayColor);
    }

    /**
     * Runs at most once per dialog, with all parts started together. rating_layout moves to a y
     * position taken from a dimension over 500 ms. The three labels fade out over 250 ms and the
     * title over 500 ms. The description fades in over 1000 ms.
     */
    private void startAnimations(Context context, Dialog dialog) {
        if (!animationStarted) {
            animationStarted = true;
            FrameLayout layout = (FrameLayout) dialog.findViewById(R.id.rating_layout);
            TextView textView = (TextView) dialog.findViewById(R.id.rate_screen_textView);
            textView.setTypeface(AADazzleApplication.getLibraryTypeface());
            TextView descTextView = (TextView) dialog.findViewById(R.id.desc);
            // The description is made visible before its alpha animation starts, so the fade-in
            // can be seen.
            descTextView.setVisibility(View.VISIBLE);
            ArrayList<Animator> animatorList = new ArrayList<>();
            AnimatorSet set = new AnimatorSet();
            // With a single value, the animator runs from the view's current y to that target. The
            // value is a position within the parent, not a distance to move.
            final ObjectAnimator bottomMoveAnimator = ObjectAnimator.ofFloat(layout, "y", GlitchStarUtils.getDimension(context, R.dimen.rate_animation_diff));
            bottomMoveAnimator.setDuration(500);
            animatorList.add(bottomMoveAnimator);

            ObjectAnimator disliked_anim = ObjectAnimator.ofFloat(dialog.findViewById(R.id.dont_liked_textview), View.ALPHA, 1.0f, 0.0f);
            disliked_anim.setDuration(250);
            ObjectAnimator liked_anim = ObjectAnimator.ofFloat(dialog.findViewById(R.id.liked_textview), View.ALPHA, 1.0f, 0.0f);
            liked_anim.setDuration(250);
            ObjectAnimator loved_anim = ObjectAnimator.ofFloat(dialog.findViewById(R.id.loved_textview), View.ALPHA, 1.0f, 0.0f);
            loved_anim.setDuration(250);
            animatorList.add(disliked_anim);
            animatorList.add(liked_anim);
            animatorList.add(loved_anim);
            ObjectAnimator textAnimator = ObjectAnimator.ofFloat(textView, View.ALPHA, 1.0f, 0.0f);
            textAnimator.setDuration(500);
            animatorList.add(textAnimator);

            ObjectAnimator descAlpha = ObjectAnimator.ofFloat(descTextView, View.ALPHA, 0.0f, 1.0f);
            descAlpha.setDuration(1000);
            animatorList.add(descAlpha);
            set.playTogether(animatorList);
            set.start();
        }
    }
}
