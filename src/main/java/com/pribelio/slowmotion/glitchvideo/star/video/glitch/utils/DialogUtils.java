/*
 * Shows short toasts, one non-cancelable progress dialog held in a static field, and alert
 * dialogs. Every alert method ends in the private show builder. Many of them are plain renamings
 * that forward their arguments unchanged. The YesNoCallback and NoNetworkListener variants wrap
 * their callback in a PositiveClickListener. The resource-id overloads turn ids into strings
 * through the context before building. showProgress and dismissProgress share sProgress, so a new
 * progress dialog replaces the old one, and dismissProgress closes whichever one is current.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

/**
 * Toasts, the one saving-progress dialog, and alert dialogs whose positive button reports to a
 * listener. The negative button only closes the dialog unless a negative listener is given.
 */
public class DialogUtils {

    /**
     * The progress dialog now on screen, or null. Only showProgress sets it and only
     * dismissProgress clears it.
     */
    private static ProgressDialog sProgress;

    public interface PositiveClickListener {
        void onPositiveClicked();
    }

    /** The same listener under the name the slideshow's movie screen uses. */
    public interface PositiveClickCallback extends PositiveClickListener {
    }

    /**
     * Another form of the positive callback. showConfirmDialog wraps it so that onYesClicked runs
     * from the positive button.
     */
    public interface YesNoCallback {
        void onYesClicked();
    }

    /**
     * Another form of the OK callback for showNoNetworkDialog. Its onNoNetAvailable runs when OK
     * is pressed.
     */
    public interface NoNetworkListener {
        void onNoNetAvailable();
    }

    public static void showToast(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showProgress(Context context, int message) {
        // Any earlier progress dialog is closed first. Two calls in a row therefore leave only the
        // second on screen, and the static field never loses track of a dialog that is still
        // showing.
        dismissProgress();
        sProgress = new ProgressDialog(context);
        sProgress.setMessage(context.getString(message));
        // The back key and outside touches cannot close it. It stays until dismissProgress is
        // called.
        sProgress.setCancelable(false);
        sProgress.show();
    }

    public static void dismissProgress() {
        // Only a showing dialog is dismissed. A dialog that was already closed just has its
        // reference dropped.
        if (sProgress != null && sProgress.isShowing()) {
            try {
                sProgress.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the window is already gone with its activity
            }
        }
        // Cleared in every case, so the next showProgress starts from nothing and the old dialog's
        // context is no longer held here.
        sProgress = null;
    }

    /**
     * The dialog all others build on. Null texts leave out the title or a button; a null listener
     * leaves the button closing the dialog.
     */
    private static AlertDialog show(Context context, CharSequence title, CharSequence message, int icon,
                                    CharSequence positive, final PositiveClickListener listener,
                                    CharSequence negative, DialogInterface.OnClickListener negativeListener,
                                    DialogInterface.OnCancelListener cancelListener, boolean cancelable) {
        // Message, cancelability and cancel listener are always applied. The positive button is
        // always added, and its click reaches the listener only when one is given.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setOnCancelListener(cancelListener)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null listener the click still closes the dialog, because an
                        // AlertDialog button dismisses the dialog on any press.
                        if (listener != null)
                            listener.onPositiveClicked();
                    }
                });
        if (title != null)
            builder.setTitle(title);
        // Callers pass -1 for no icon. Resource ids are positive, so 0 or any negative value
        // leaves the icon out.
        if (icon > 0)
            builder.setIcon(icon);
        if (negative != null)
            builder.setNegativeButton(negative, negativeListener);
        // Creates and shows the dialog in one step. No caller in this class uses the returned
        // dialog.
        return builder.show();
    }

    public static void showTitledMessage(Context context, String title, String message) {
        // A cancelable OK-only dialog with a title. OK only closes it.
        show(context, title, message, -1, context.getString(R.string.ok), null, null, null, null, true);
    }

    public static void showErrorMessage(Context context, int message) {
        show(context, null, context.getString(message), -1, context.getString(R.string.ok), null, null, null, null, true);
    }

    public static void showMessageDialog(Context context, String message, PositiveClickListener listener) {
        // Not cancelable, so the OK button is the only way out, and it runs the listener when one
        // is given. showMessageWithAction, showMessageWithCallback and showPlayerErrorDialog
        // forward here unchanged.
        show(context, null, message, -1, context.getString(R.string.ok), listener, null, null, null, false);
    }

    public static void showMessageWithAction(Context context, String message, PositiveClickListener listener) {
        showMessageDialog(context, message, listener);
    }

    public static void showMessageWithCallback(Context context, String message, PositiveClickListener listener) {
        showMessageDialog(context, message, listener);
    }

    public static void showPlayerErrorDialog(Context context, String message, PositiveClickListener listener) {
        showMessageDialog(context, message, listener);
    }

    public static void showNoNetworkDialog(Context context, String title, String message, int icon, PositiveClickListener listener) {
        // A non-cancelable OK dialog with a title and an optional icon. showActionDialog is the
        // same call under another name.
        show(context, title, message, icon, context.getString(R.string.ok), listener, null, null, null, false);
    }

    public static void showNoNetworkDialog(Context context, String title, String message, PositiveClickListener listener) {
        showNoNetworkDialog(context, title, message, -1, listener);
    }

    public static void showNoNetworkDialog(Context context, String title, String message, final NoNetworkListener listener) {
        // The NoNetworkListener is wrapped in a PositiveClickListener and called without a null
        // check, so it must not be null.
        showNoNetworkDialog(context, title, message, -1, new PositiveClickListener() {
            @Override
            public void onPositiveClicked() {
                listener.onNoNetAvailable();
            }
        });
    }

    public static void showActionDialog(Context context, String title, String message, int icon, PositiveClickListener listener) {
        showNoNetworkDialog(context, title, message, icon, listener);
    }

    public static void showConfirmDialog(Context context, int message, int positive, int negative, PositiveClickListener listener) {
        // A cancelable two-button dialog. The negative button gets no listener, so pressing it
        // only closes the dialog.
        show(context, null, context.getString(message), -1, context.getString(positive), listener,
                context.getString(negative), null, null, true);
    }

    public static void showConfirmDialog(Context context, int message, int positive, int negative, final YesNoCallback callback) {
        // Wraps the callback the same way as the NoNetworkListener overload, so callback must not
        // be null.
        showConfirmDialog(context, message, positive, negative, new PositiveClickListener() {
            @Override
            public void onPositiveClicked() {
                callback.onYesClicked();
            }
        });
    }

    public static void showConfirmDialog(Context context, int message, PositiveClickListener listener) {
        // Uses the yes and no strings. showConfirmationDialog, showDiscardDialog and
        // showDiscardChangesDialog all end here.
        showConfirmDialog(context, message, R.string.yes, R.string.no, listener);
    }

    public static void showConfirmDialog(Context context, String message, String positive, String negative, PositiveClickListener listener,
                                         DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        // Takes strings that are already resolved. A null negative text leaves out the second
        // button. showRetryDialog forwards here unchanged.
        show(context, null, message, -1, positive, listener, negative, negativeListener, null, cancelable);
    }

    public static void showRetryDialog(Context context, String message, String positive, String negative, PositiveClickListener listener,
                                       DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        showConfirmDialog(context, message, positive, negative, listener, negativeListener, cancelable);
    }

    public static void showConfirmationDialog(Context context, int message, PositiveClickListener listener) {
        showConfirmDialog(context, message, listener);
    }

    public static void showDiscardDialog(Context context, int message, PositiveClickListener listener) {
        showConfirmDialog(context, message, listener);
    }

    public static void showDiscardChangesDialog(Context context, int message, PositiveClickListener listener) {
        showConfirmDialog(context, message, listener);
    }

    public static void showThemedDialog(Context context, int message, int positive, int negative, PositiveClickListener listener) {
        showConfirmDialog(context, message, positive, negative, listener);
    }

    public static void showThemedDialog(Context context, int title, int message, int positive, int negative, PositiveClickListener listener,
                                        DialogInterface.OnClickListener negativeListener, DialogInterface.OnCancelListener cancelListener) {
        // Title, both buttons and the cancel listener are all set, and the dialog is always
        // cancelable. showNetworkDialog and showNetworkAlertDialog forward here unchanged.
        show(context, context.getString(title), context.getString(message), -1, context.getString(positive), listener,
                context.getString(negative), negativeListener, cancelListener, true);
    }

    public static void showNetworkDialog(Context context, int title, int message, int positive, int negative, PositiveClickListener listener,
                                         DialogInterface.OnClickListener negativeListener, DialogInterface.OnCancelListener cancelListener) {
        showThemedDialog(context, title, message, positive, negative, listener, negativeListener, cancelListener);
    }

    public static void showNetworkAlertDialog(Context context, int title, int message, int positive, int negative, PositiveClickListener listener,
                                              DialogInterface.OnClickListener negativeListener, DialogInterface.OnCancelListener cancelListener) {
        showThemedDialog(context, title, message, positive, negative, listener, negativeListener, cancelListener);
    }
}
