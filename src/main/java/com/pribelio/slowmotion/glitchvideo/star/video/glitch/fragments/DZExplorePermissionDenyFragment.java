/*
 * Shows the screen for a denied storage permission, with a turn-on button and an exit button. The
 * turn-on button either hands the click to a listener the host set through setOnClickListener or,
 * once updateViewListener(false) has been called, opens this app's system details settings page.
 * updateViewListener can run before the views exist, so onCreateView applies the settings label
 * again after layout. release drops the listener and removes the fragment from its activity's
 * fragment manager.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAMainActivity;

/**
 * Fragment shown when the permission is denied.
 */
public class DZExplorePermissionDenyFragment extends Fragment {

    private static final boolean VERBOSE = true;
    private static final String TAG = DZExplorePermissionDenyFragment.class.getSimpleName();
    private TextView mExitVizmato;
    private TextView permissionDescription;
    private TextView permissionTurnOn;
    private View.OnClickListener mOnClickListener = null;
    /**
     * True routes the turn-on button to mOnClickListener; false makes it open the settings page
     * instead.
     */
    private boolean mToShowPermissionWindow = true;

    public DZExplorePermissionDenyFragment() {
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (VERBOSE)
            Log.d(TAG, "onCreateView: ");
        View rootView = inflater.inflate(R.layout.fragment_explore_permission_deny, container, false);
        TextView permissionTitle = (TextView) rootView.findViewById(R.id.permission_title);
        permissionDescription = (TextView) rootView.findViewById(R.id.permission_description);
        permissionTurnOn = (TextView) rootView.findViewById(R.id.permission_turn_on);
        permissionTurnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches need a listener. With none set, even the settings route is skipped
                // and only a warning is logged.
                if (mOnClickListener != null) {
                    if (mToShowPermissionWindow) {
                        mOnClickListener.onClick(view);
                    } else {
                        goToSettingsPermission();
                    }
                } else {
                    Log.w(TAG, "onClick not possible!");
                }
            }
        });

        // Posted so it runs after the view is attached. This covers updateViewListener(false)
        // having been called while permissionTurnOn was still null, when the label could not be
        // changed yet.
        permissionTurnOn.post(new Runnable() {
            @Override
            public void run() {
                if (!mToShowPermissionWindow) {
                    permissionTurnOn.setText(R.string.app_settings);
                }
            }
        });
        mExitVizmato = (TextView) rootView.findViewById(R.id.exit_vizmato);
        mExitVizmato.setTypeface(AADazzleApplication.getAppTypeface());
        mExitVizmato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitVizmato();
            }
        });
        permissionTitle.setTypeface(AADazzleApplication.getAppTypeface());
        permissionDescription.setTypeface(AADazzleApplication.getAppTypeface());
        permissionTurnOn.setTypeface(AADazzleApplication.getAppTypeface());
        return rootView;
    }

    private void exitVizmato() {
        // The exit flag is set before the main activity starts. FLAG_ACTIVITY_CLEAR_TOP brings an
        // existing main activity forward and finishes the activities above it in the task.
        Intent intent = new Intent(getActivity().getApplicationContext(), AAMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AADazzleApplication.setExitStatus(true);
        startActivity(intent);
    }

    private void goToSettingsPermission() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI for this app makes the settings screen open on its details page.
        intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
        startActivityForResult(intent, 1);
    }

    /**
     * Only the false case changes any text, skipping views not created yet. A later call with true
     * restores the click routing but keeps the settings texts.
     */
    public void updateViewListener(boolean showPermissionWindow) {
        mToShowPermissionWindow = showPermissionWindow;
        if (!mToShowPermissionWindow) {
            if (permissionDescription != null) {
                permissionDescription.setText(R.string.permission_storage_desc_settings);
            }
            if (permissionTurnOn != null) {
                permissionTurnOn.setText(getString(R.string.app_settings));
            }
        }
    }


    /**
     * With the listener cleared, any later click on the turn-on button only logs a warning. The
     * removal is skipped when no activity is attached.
     */
    public void release() {
        mOnClickListener = null;
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
