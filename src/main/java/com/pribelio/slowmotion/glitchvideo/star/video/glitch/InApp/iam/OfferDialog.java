/*
 * Shows one in-app offer in a custom dialog and turns deep-link keys into activity intents.
 * showDialog fills the layout from a StoreOffer and starts a background image download, whose
 * bitmap reaches the dialog's image view through bitmapCallback. A click on the offer area goes to
 * the listener's onOfferClicked, and both the cancel button and a dialog cancel go to
 * onOfferDismissed. The dialog field is shared by showDialog, dismissDialog and the bitmap
 * callback, and while one dialog is showing, further showDialog calls do nothing.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.iam;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAMyVideosActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AASlideshowActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAStoreActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAVideoEditingActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.ExploreActivity;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

class OfferDialog {
    private static final String TAG = "OfferDialog";
    private Dialog dialog;
    private DialogListener listener;

    OfferDialog(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * Maps a deep-link key to an intent for the matching screen; camera, edit and gif all open the
     * editing activity and differ only in gif_mode and key_show_library. A null key throws
     * NullPointerException from the string switch, and an unknown key falls through to return
     * null, so callers must check the result.
     */
    static Intent createIntent(Context context, String deepLink) {
        Intent intent = null;
        switch (deepLink) {
            case "explore":
                intent = new Intent(context, ExploreActivity.class);
                intent.putExtra("xvalue", 0.0f);
                intent.putExtra("yvalue", 0.0f);
                intent.putExtra("parent_context", "main_screen");
                break;

            case "camera":
                intent = new Intent(context, AAVideoEditingActivity.class);
                intent.putExtra("xvalue", 0.0f);
                intent.putExtra("yvalue", 0.0f);
                intent.putExtra("parent_context", "main_screen");
                intent.putExtra("gif_mode", false);
                intent.putExtra("key_show_library", false);
                intent.putExtra("is_slideshow", false);
                intent.putExtra("save_selections", false);
                break;

            case "store":
                intent = new Intent(context, AAStoreActivity.class);
                break;

            case "edit":
                intent = new Intent(context, AAVideoEditingActivity.class);
                intent.putExtra("xvalue", 0.0f);
                intent.putExtra("yvalue", 0.0f);
                intent.putExtra("parent_context", "main_screen");
                intent.putExtra("gif_mode", false);
                intent.putExtra("key_show_library", true);
                intent.putExtra("is_slideshow", false);
                intent.putExtra("save_selections", false);
                // Sets application-wide library animation state as a side effect of building this
                // intent, even if the intent is never started; the gif case does the same.
                AADazzleApplication.setLibraryAnimationStatus(true);
                break;

            case "gif":
                intent = new Intent(context, AAVideoEditingActivity.class);
                intent.putExtra("xvalue", 0.0f);
                intent.putExtra("yvalue", 0.0f);
                intent.putExtra("parent_context", "main_screen");
                intent.putExtra("gif_mode", true);
                intent.putExtra("key_show_library", true);
                intent.putExtra("is_slideshow", false);
                intent.putExtra("save_selections", false);
                AADazzleApplication.setLibraryAnimationStatus(true);
                break;

            case "slideshow":
                intent = new Intent(context, AASlideshowActivity.class);
                intent.putExtra("parent_context", "main_screen");
                intent.putExtra("key_show_recommended_tab", false);
                intent.putExtra("key_show_library", true);
                intent.putExtra("is_slideshow", true);
                intent.putExtra("outro_logo", false);
                intent.putExtra("save_selections", true);
                intent.putExtra("xvalue", 0.0f);
                intent.putExtra("yvalue", 0.0f);
                break;

            case "mystudio":
                intent = new Intent(context, AAMyVideosActivity.class);
                intent.putExtra("xvalue", 0.0f);
                intent.putExtra("yvalue", 0.0f);
                intent.putExtra("parent_context", "main_screen");
                break;
        }

        return intent;
    }

    /**
     * Builds and shows the offer dialog; a null context or offer does nothing, and any exception
     * while inflating or filling views is printed and swallowed, so the dialog is simply not
     * shown.
     */
    void showDialog(final Context context, final StoreOffer offer) {
        if (context == null)
            return;

        if (offer == null)
            return;

        try {
            // While a dialog from this instance is still showing, a second call is ignored instead
            // of stacking another dialog.
            if (dialog != null && dialog.isShowing())
                return;

            dialog = new Dialog(context, R.style.iam_dialog);
            dialog.setContentView(R.layout.store_new_entry);

            // The image loads off the main thread on the shared pool executor while the text
            // fields are filled; the bitmap arrives later through bitmapCallback, which looks up
            // the image view on whatever dialog the field holds at that moment.
            ImageLoadTask task = new ImageLoadTask(bitmapCallback);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, offer.imageUrl);

            RelativeLayout ll = (RelativeLayout) dialog.findViewById(R.id.iam_deep_link);
            Button no = (Button) dialog.findViewById(R.id.cancel_button);

            TextView header = (TextView) dialog.findViewById(R.id.new_entry_title);
            TextView description = (TextView) dialog.findViewById(R.id.new_entry_description);
            TextView url = (TextView) dialog.findViewById(R.id.iam_deep_link_text);
            TextView price = (TextView) dialog.findViewById(R.id.iam_deep_link_price);

            header.setText(offer.title);
            description.setTypeface(AADazzleApplication.getAppTypeface());
            description.setText(offer.description);
            url.setTypeface(AADazzleApplication.getStoreStandardBoldTypeface(), Typeface.BOLD);
            url.setText(offer.deepLinkText);
            // High-priority offers also show the product price
            if(offer.isHighPriority()) {
                url.setTypeface(AADazzleApplication.getStoreStandardRegularTypeface());
                // For high-priority offers offer.product must be non-null, otherwise the
                // NullPointerException aborts showDialog before the dialog is shown.
                price.setText(offer.product.getPrice());
                price.setVisibility(View.VISIBLE);
            }
            // This handler only notifies the listener and does not dismiss the dialog itself;
            // listener errors are ignored.
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        listener.onOfferClicked();
                    } catch (Exception ignore) {
                    }

                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        listener.onOfferDismissed();
                    } catch (Exception ex) {
                        // suppressed
                    }
                }
            });

            // Cancelling the dialog, for example with the back key, is reported as a dismissal
            // just like the cancel button.
            dialog.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            try {
                                listener.onOfferDismissed();
                            } catch (Exception ignore) {
                            }

                        }
                    });

            dialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dismisses the current dialog; before any showDialog the field is null, and the resulting
     * exception is swallowed, so the call does nothing.
     */
    void dismissDialog() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }


    /**
     * Kept in a field so the task's weak reference stays reachable for as long as this OfferDialog
     * is.
     */
    private BitmapCallback bitmapCallback = new BitmapCallback() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            ImageView image = (ImageView) dialog.findViewById(R.id.new_entry_image);
            image.setImageBitmap(bitmap);
        }
    };

    private interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    private static class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Held weakly so a pending task does not keep the callback alive; if it has been
         * collected, get() in deliverBitmap returns null and the NullPointerException is printed
         * and ignored.
         */
        private WeakReference<BitmapCallback> callbackRef;

        ImageLoadTask(BitmapCallback callback) {
            callbackRef = new WeakReference<>(callback);
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            return loadBitmap(urls);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            deliverBitmap(bitmap);
        }

        /**
         * Runs on the background thread and returns null when the URL is null or empty, when no
         * URL is passed, when opening or decoding fails, or when the data is not a decodable
         * image; the stream is closed even if decoding throws.
         */
        protected Bitmap loadBitmap(String... urls) {
            try {
                if (urls[0] != null && !urls[0].isEmpty()) {
                    InputStream in = (InputStream) (new URL(urls[0])).getContent();
                    try {
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the main thread through onPostExecute, so the callback may touch views; a null
         * bitmap is passed on and clears the image view.
         */
        protected void deliverBitmap(Bitmap bitmap) {
            try {
                callbackRef.get().onBitmapLoaded(bitmap);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Receives the dialog's user actions; onOfferDismissed fires for both the cancel button and a
     * dialog cancel.
     */
    interface DialogListener {
        void onOfferDismissed();

        void onOfferClicked();
    }
}
