/*
 * Shows a full-width dialog with a text message and two buttons, and passes each button tap to a
 * caller-supplied onEventClick listener instead of acting on it. The four-argument constructor
 * stores the message, an update URL and the activity whose display width sizes the window.
 * onCreate inflates the layout, looks up the three views by resource name and wires their clicks.
 * The listener then decides what happens, for example calling dismissDialogUpdate, which closes
 * only when the force-dismiss flag is set, or showUpdateApp, which opens a URL and closes on
 * success.
 */
package com.video.star.updateapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.video.star.init.ToolsAll;

public class UpdateVersionDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private String mContent;
    private TextView tvContentVersion;
    private TextView tvCancelUpdateVersion;
    private TextView tvOkeUpdateVersion;
    private String mUrlAppUpdate;
    private Activity mainActivity;
    /**
     * Defaults to false, so dismissDialogUpdate does nothing until setCheckForceDismiss(true) is
     * called.
     */
    private boolean isCheckForceDismiss = false;
    private onEventClick mOnEventClick;

    public UpdateVersionDialog(Context mContext, int layout) {
        super(mContext, layout);
        this.mContext = mContext;
    }

    /**
     * Only this constructor sets mainActivity and mContent, which onCreate reads; the (Context,
     * int) constructor leaves both null.
     */
    public UpdateVersionDialog(Context mContext, String content, String urlUpdateApp, Activity activity) {
        super(mContext);
        this.mContext = mContext;
        this.mContent = content;
        this.mUrlAppUpdate = urlUpdateApp;
        this.mainActivity = activity;
    }

    public void setOnEventClick(onEventClick onclick) {
        this.mOnEventClick = onclick;
    }

    public boolean isCheckForceDismiss() {
        return isCheckForceDismiss;
    }

    public void setCheckForceDismiss(boolean checkForceDismiss) {
        isCheckForceDismiss = checkForceDismiss;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ToolsAll.getIdLayout(mContext, "dialog_update_version"));
        // Copying the activity display's width into the window attributes stretches the dialog
        // across the whole screen width.
        Display display = mainActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = display.getWidth();
        getWindow().setAttributes(layoutParams);
        setCanceledOnTouchOutside(false);
        tvContentVersion = findViewById(ToolsAll.findViewId(mContext, "tv_content_update_version_dialog"));
        tvCancelUpdateVersion = findViewById(ToolsAll.findViewId(mContext, "btn_cancel_update_version_dialog"));
        tvOkeUpdateVersion = findViewById(ToolsAll.findViewId(mContext, "btn_oke_update_version_dialog"));

        tvContentVersion.setText(mContent);
        initEvent();
    }

    private void initEvent() {
        tvOkeUpdateVersion.setOnClickListener(this);
        tvCancelUpdateVersion.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatch works by comparing view ids. setOnEventClick must be called before any tap,
        // because mOnEventClick is used without a null check.
        if (view.getId() == tvCancelUpdateVersion.getId()) {
            mOnEventClick.onClickDismiss();
        } else if (view.getId() == tvOkeUpdateVersion.getId()) {
            mOnEventClick.onClickUpdate();
        }
    }

    public void dismissDialogUpdate() {
        if (isCheckForceDismiss()) {
            dismiss();
        }
    }

    public void showUpdateApp(Context context, String urlUpdateApp) {
        Uri uri = Uri.parse(urlUpdateApp);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
            // The dialog closes only after the activity has started; on the fallback path below it
            // stays open.
            dismiss();
        } catch (ActivityNotFoundException e) {
            // On ActivityNotFoundException a second ACTION_VIEW intent for the same URL is tried;
            // if that also throws, a short toast is shown instead.
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlUpdateApp)));
            } catch (Exception e2) {
                Toast.makeText(context, "Unable to find market app", Toast.LENGTH_SHORT).show();
                e2.printStackTrace();
            }
        }
    }

    public interface onEventClick {
        void onClickDismiss();

        void onClickUpdate();
    }
}
