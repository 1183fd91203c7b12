/*
 * A full-width dialog that closes only through its two buttons and reports the choice through the
 * onFuncCheckCountry callback. onCreate inflates the layout by name, then sizes the window, finds
 * the buttons and wires their clicks, in that order. Cancel dismisses and then calls
 * onFinishCountryLocal. OK calls onCheckCountryLocal and leaves dismissing to the callback.
 */
package com.video.star.check.country;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.video.star.init.ToolsAll;

public class CheckCountryDialog extends Dialog implements View.OnClickListener {
    private TextView tvCancelCountryVersion, tvOkeCountryVersion;
    private Context mContext;
    private onFuncCheckCountry mOnFuncCheckCountry;
    /**
     * Set only by the two-argument constructor and read by setWindowMgr during onCreate, so the
     * dialog must be built with that constructor before it is shown.
     */
    private Activity activity;

    public void setOnFuncCheckCountry(onFuncCheckCountry onFuncCheckCountry) {
        mOnFuncCheckCountry = onFuncCheckCountry;
    }

    public CheckCountryDialog(Context context) {
        super(context);
        mContext = context;
    }

    public CheckCountryDialog(Context context, Activity activity) {
        super(context);
        mContext = context;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ToolsAll.getIdLayout(mContext, "dialog_check_country"));
        setWindowMgr();
        initViews();
        initEvent();
    }

    private void setWindowMgr() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is the display width in pixels, so the dialog spans the whole screen width.
        params.width = display.getWidth();
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(false);
        // With both flags off, back presses and outside taps don't close the dialog.
        setCancelable(false);
    }

    private void initViews() {
        tvCancelCountryVersion = findViewById(ToolsAll.findViewId(mContext, "tv_cancel_dialog_country"));
        tvOkeCountryVersion = findViewById(ToolsAll.findViewId(mContext, "tv_ok_dialog_country"));
    }

    private void initEvent() {
        tvCancelCountryVersion.setOnClickListener(this);
        tvOkeCountryVersion.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == tvCancelCountryVersion.getId()) {
            dismiss();
            mOnFuncCheckCountry.onFinishCountryLocal();
        } else if (view.getId() == tvOkeCountryVersion.getId()) {
            // There is no dismiss here; the handler in CountryActivity dismisses the dialog before
            // it switches screens.
            mOnFuncCheckCountry.onCheckCountryLocal();
        }
    }

    public interface onFuncCheckCountry {
        void onCheckCountryLocal();
        void onFinishCountryLocal();
    }
}
