/*
 * Shows a screen for a missing camera or storage permission, chosen by the CAMERA_MODE boolean
 * argument, with a turn-on button and an exit button. The turn-on button has two modes held in
 * mToShowPermissionWindow. While it is true, clicks go to the listener set through
 * setOnClickListener. After updateViewListener(false), clicks open this app's system settings page
 * and the texts switch to the settings wording. The exit button returns to the main activity with
 * the app's exit status set, and release detaches the listener and removes the fragment.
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
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAMainActivity;

public class DZPermissionDenyFragment extends Fragment {

    private static final String TAG = DZPermissionDenyFragment.class.getSimpleName();
    private static final boolean VERBOSE = true;
    public static final String CAMERA_MODE = "CAMERA_MODE";
    private FrameLayout mRootLayout;
    private TextView permissionDescription;
    private TextView permissionTurnOn;
    private TextView mExitVizmato;
    /**
     * Gets turn-on clicks in permission-window mode. It is null before setOnClickListener and
     * after release, and then a click only logs a warning, in either mode.
     */
    private View.OnClickListener mOnClickListener=null;
    private boolean mToShowPermissionWindow=true;
    public DZPermissionDenyFragment() {
    }
    /**
     * Read from the CAMERA_MODE argument in onCreateView and used again by updateViewListener to
     * pick camera or storage wording.
     */
    private boolean cameraPermission = false;


    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission_deny, container, false);
        TextView permissionTitle=view.findViewById(R.id.permission_title);
        permissionDescription = view.findViewById(R.id.permission_description);
        permissionTurnOn = view.findViewById(R.id.permission_turn_on);

        permissionTurnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnClickListener != null) {
                    if(mToShowPermissionWindow) {
                        mOnClickListener.onClick(v);
                    } else {
                        goToSettingsPermission();
                    }
                } else if(VERBOSE) Log.w(TAG, "onClick not possible!");
            }
        });

        // Posted, so the check runs after the view is attached and picks up a false mode set by
        // updateViewListener between inflation and the first layout.
        permissionTurnOn.post(new Runnable() {
            @Override
            public void run() {
                if(!mToShowPermissionWindow){
                    permissionTurnOn.setText(R.string.app_settings);
                }

            }
        });

        mExitVizmato = (TextView) view.findViewById(R.id.exit_vizmato);
        mExitVizmato.setTypeface(AADazzleApplication.getAppTypeface());
        mExitVizmato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitVizmato();
            }
        });

        mRootLayout=(FrameLayout) view.findViewById(R.id.root_layout);

        permissionTitle.setTypeface(AADazzleApplication.getAppTypeface());
        permissionDescription.setTypeface(AADazzleApplication.getAppTypeface());
        permissionTurnOn.setTypeface(AADazzleApplication.getAppTypeface());
        // Needs an arguments bundle. A bundle without the key gives false, which selects the
        // storage texts.
        cameraPermission = getArguments().getBoolean(CAMERA_MODE);
        if (cameraPermission){
            permissionTitle.setText(R.string.grant_access);
            // Posted for the same reason as the button label. The storage branch below sets its
            // text at once from the mode at inflation time.
            permissionDescription.post(new Runnable() {
                @Override
                public void run() {
                    if(mToShowPermissionWindow) {
                        permissionDescription.setText(R.string.permission_camera_desc);
                    } else {
                        permissionDescription.setText(R.string.permission_camera_desc_settings);
                    }
                }
            });
        }else {
            if(mToShowPermissionWindow) {
                permissionDescription.setText(R.string.permission_storage_desc);
            } else {
                permissionDescription.setText(R.string.permission_storage_desc_settings);
            }
        }

        return view;
    }

    /**
     * Starts AAMainActivity with FLAG_ACTIVITY_CLEAR_TOP, which finishes any activities above an
     * existing instance in the task. The exit status is set before the activity is started.
     */
    private void exitVizmato() {
        Intent intent= new Intent(getActivity().getApplicationContext(), AAMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AADazzleApplication.setExitStatus(true);
        startActivity(intent);
    }

    /**
     * Opens the system app-details screen for this package, addressed by a package: URI. Request
     * code 1 comes back through onActivityResult.
     */
    private void goToSettingsPermission() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package",getContext().getPackageName(),null);
        intent.setData(uri);
        startActivityForResult(intent,0x01);
    }

    /**
     * Only a false argument changes what is shown: descriptions and the button label move to the
     * settings wording. The null checks cover calls before onCreateView, where the posted
     * runnables read the new flag instead. Passing true later stores the flag but leaves the texts
     * as they are.
     */
    public void updateViewListener(boolean toShowPermissionWindow) {
        mToShowPermissionWindow=toShowPermissionWindow;
        if(!mToShowPermissionWindow) {
            if(permissionDescription!=null) {
                if(cameraPermission) {
                    permissionDescription.setText(getString(R.string.permission_camera_desc_settings));
                } else {
                    permissionDescription.setText(R.string.permission_storage_desc_settings);

                }
            }

            if(permissionTurnOn!=null) {
                permissionTurnOn.setText(getString(R.string.app_settings));
            }

        }

    }

    /**
     * Clears the listener before removal, so no later click reaches the caller. The removal runs
     * only while the fragment is attached to an activity, and commit applies it on a later pass of
     * the main thread.
     */
    public void release() {
        mOnClickListener=null;
        if(getActivity() != null){
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(DZPermissionDenyFragment.this)
                    .commit();
        }
    }
}
