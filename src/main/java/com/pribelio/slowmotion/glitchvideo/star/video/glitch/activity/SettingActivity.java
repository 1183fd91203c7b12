/*
 * Shows a settings screen where the user picks back and front camera heights for video and GIF
 * recording and a GIF output quality label, and sets two on/off toggles. Choices are staged in one
 * SharedPreferences editor, which is applied only when Done is tapped. On startup, setUpView
 * copies the playback size list three times and trims the back and front copies to each camera's
 * stored maximum height. It then reads the four stored heights through getRecordingQuality, which
 * clamps them and writes them straight back. Tapping a value row opens a dialog whose RecyclerView
 * adapter chooses its list by the preference key passed in. Tapping an item stages the value,
 * refreshes the row text and the matching height field, and closes the dialog.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.GifQuality;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.StateDrawables;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.camera.CameraBase;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.features.PlaybackSizes;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Handles taps for the Done button, the privacy row, the six value rows and both toggles. The
 * toggles and the popup items write to the same mEditor, so one apply on Done saves all of them
 * together.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "SettingActivity";
    /**
     * These value rows are set in setUpView and then rewritten by updateValue, or for output
     * quality by the popup item click.
     */
    private TextView mRecordingQualityValueTextView, mGifRecorrdingQualityValueTextView;
    private TextView mFrontRecordingQVTextView, mFrontGifQVTextView, mOutputQualityValueTextView;
    /**
     * The size of the video for front camera.
     */
    private int mFrontVideoRecordingHeight;
    /**
     * The maximum height video recording in pixels.
     */
    private int mVideoRecordingHeight, mGifRecordingHeight, mFrontGifRecordingHeight;
    private Typeface mTypeface;
    private TextView mDone;
    private ImageView slider1, slider2;
    private ImageView button1_off, button2_off, button1_on, button2_on;
    private Dialog mDialog;
    /**
     * Label of the chosen output quality. The adapter compares each item's label with it to mark
     * the selected row, so it must change on selection for a reopened popup to mark the new
     * choice.
     */
    private String mGifOutputQualityValue;
    private ArrayList<VZGifAspectRatio> mGifAspectRatios = new ArrayList<>(Arrays.asList(VZGifAspectRatio.VZAspectRatio3x4, VZGifAspectRatio.VZAspectRatio4x3));
    /**
     * The back and front lists feed the popups after trimming; mVideoPreset stays untrimmed and
     * only supplies the fallback height in getRecordingQuality.
     */
    private ArrayList<CameraBase.PreviewSize> mBackVideoRecordingQuality = null;
    private ArrayList<CameraBase.PreviewSize> mFrontVideoRecordingQuality = null;
    private ArrayList<GifQuality> mGifOutputQuality = GifQuality.getQualities();
    private ArrayList<CameraBase.PreviewSize> mVideoPreset = null;
    /**
     * Created once in setUpView. It collects toggle and popup choices until Done applies them.
     */
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSharedPreferences;
    private RelativeLayout mSwitch1, mSwitch2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or Android throws. The full-screen
        // flag hides the status bar for this activity.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setUpView();
    }

    /**
     * Method performs all intializations and sets up the view for this activity.
     */
    private void setUpView() {
        mSharedPreferences = GlitchStarUtils.getPreferences(getApplicationContext());
        mEditor = mSharedPreferences.edit();
        // getPlaybackSizes refills and returns one shared list, so each list here is a copy: the
        // back and front lists are pruned to different maximums.
        mVideoPreset = new ArrayList<>(PlaybackSizes.getPlaybackSizes());
        mBackVideoRecordingQuality = new ArrayList<>(PlaybackSizes.getPlaybackSizes());
        mFrontVideoRecordingQuality = new ArrayList<>(PlaybackSizes.getPlaybackSizes());
        // Trimming runs after the copies are made and before any popup reads the lists. Until a
        // camera's maximum key is stored, that camera's list stays full.
        validateBackPreset();
        validateFrontPreset();
        mTypeface = AADazzleApplication.getLibraryTypeface();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_icon);
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setAutoMirrored(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow finishes without calling mEditor.apply, so choices staged since
                // opening are not written.
                finish();
            }
        });
        ((TextView) findViewById(R.id.accounte_settings_text)).setTypeface(mTypeface);
        findViewById(R.id.data_privacy_settings).setOnClickListener(this);
        ((TextView) findViewById(R.id.video_settings)).setTypeface(mTypeface);
        ((TextView) findViewById(R.id.recording_quality)).setTypeface(mTypeface);

        mRecordingQualityValueTextView = (TextView) findViewById(R.id.recording_quality_value);
        mRecordingQualityValueTextView.setTypeface(mTypeface);
        mRecordingQualityValueTextView.setOnClickListener(this);

        mFrontRecordingQVTextView = (TextView) findViewById(R.id.front_recording_quality_value);
        mFrontRecordingQVTextView.setTypeface(mTypeface);
        mFrontRecordingQVTextView.setOnClickListener(this);

        ((TextView) findViewById(R.id.gif_settings)).setTypeface(mTypeface);
        ((TextView) findViewById(R.id.gif_recording_quality)).setTypeface(mTypeface);
        mGifRecorrdingQualityValueTextView = (TextView) findViewById(R.id.gif_recording_quality_value);
        mGifRecorrdingQualityValueTextView.setTypeface(mTypeface);
        mGifRecorrdingQualityValueTextView.setOnClickListener(this);

        mFrontGifQVTextView = (TextView) findViewById(R.id.front_gif_recording_quality_value);
        mFrontGifQVTextView.setTypeface(mTypeface);
        mFrontGifQVTextView.setOnClickListener(this);

        ((TextView) findViewById(R.id.output_quality)).setTypeface(mTypeface);

        mOutputQualityValueTextView = (TextView) findViewById(R.id.output_quality_value);
        mOutputQualityValueTextView.setTypeface(mTypeface);
        mOutputQualityValueTextView.setOnClickListener(this);

        ((TextView) findViewById(R.id.slideshow_settings)).setTypeface(mTypeface);
        ((TextView) findViewById(R.id.aspect_ratio)).setTypeface(mTypeface);

        TextView aspectRatio = (TextView) findViewById(R.id.aspect_ratio_value);
        aspectRatio.setTypeface(mTypeface);
        aspectRatio.setOnClickListener(this);

        ((TextView) findViewById(R.id.notify)).setTypeface(mTypeface);
        ((TextView) findViewById(R.id.new_features)).setTypeface(mTypeface);
        ((TextView) findViewById(R.id.getting_featured)).setTypeface(mTypeface);

        slider1 = (ImageView) findViewById(R.id.switch_slider1);
        slider2 = (ImageView) findViewById(R.id.switch_slider2);
        button1_off = (ImageView) findViewById(R.id.switch_button1_off);
        button2_off = (ImageView) findViewById(R.id.switch_button2_off);
        button1_on = (ImageView) findViewById(R.id.switch_button1_on);
        button2_on = (ImageView) findViewById(R.id.switch_button2_on);

        mDone = (TextView) findViewById(R.id.done);
        mDone.setTypeface(mTypeface);
        mDone.setOnClickListener(this);

        mSwitch1 = (RelativeLayout) findViewById(R.id.switch1);
        mSwitch2 = (RelativeLayout) findViewById(R.id.switch2);
        mSwitch1.setOnClickListener(this);
        mSwitch2.setOnClickListener(this);

        // Each read may rewrite the stored height. For example, a stored 1080 with a back maximum
        // of 720 shows 720 and saves 720.
        mVideoRecordingHeight = getRecordingQuality("VIZMATO_PRESET_BACK_KEY");
        // The row text is the label resource followed directly by the height digits.
        mRecordingQualityValueTextView.setText(getString(R.string.settings_camera_back_720) + mVideoRecordingHeight);

        mGifRecordingHeight = getRecordingQuality("VIZMATO_GIF_PRESET_BACK_KEY");

        mGifRecorrdingQualityValueTextView.setText(getString(R.string.settings_camera_back_360) + mGifRecordingHeight);

        mFrontVideoRecordingHeight = getRecordingQuality("VIZMATO_PRESET_FRONT_KEY");

        mFrontRecordingQVTextView.setText(getString(R.string.settings_camera_front_720) + mFrontVideoRecordingHeight);

        mFrontGifRecordingHeight = getRecordingQuality("VIZMATO_GIF_PRESET_FRONT_KEY");

        mFrontGifQVTextView.setText(getString(R.string.settings_camera_front_360) + mFrontGifRecordingHeight);

        mGifOutputQualityValue = getOutputQualityString();

        // Both toggles default to true when never saved. The setters also stage the value in
        // mEditor, so Done writes it even if the toggle was not touched.
        setNewUpdateValue(mSharedPreferences.getBoolean("new_features_and_update", true));
        setFeaturedVideoValue(mSharedPreferences.getBoolean("getting_featured", true));
       mOutputQualityValueTextView.setText(mGifOutputQualityValue);

    }

    /**
     * Method gives the output quality string from the  preference
     */
    private String getOutputQualityString() {
        // Falls back to the medium quality label when no output quality has been saved.
        return mSharedPreferences.getString("Output_quality", GifQuality.GIFOutputQualityMedium.getLabel());
    }

    /**
     * Method gives the stored recording height for the given key, capped at the camera's maximum preset
     */
    private int getRecordingQuality(String recordingHeight) {
        // -1 marks a key that has never been stored.
        int height = mSharedPreferences.getInt(recordingHeight, -1);

        // For a missing key, the height comes from the camera's stored maximum, or, if none, from
        // the last entry of the untrimmed preset list, and is stored at once. For example, with no
        // back height, no back maximum and a list ending in 1080, the result is 1080. The preset
        // list must be non-empty, or get(size - 1) throws.
        if (height == -1)
            switch (recordingHeight) {
                case "VIZMATO_GIF_PRESET_BACK_KEY":
                case "VIZMATO_PRESET_BACK_KEY":
                    height = mSharedPreferences.getInt("vizmato_back_camera_max_preset",
                            (mVideoPreset.get(mVideoPreset.size() - 1)).height);
                    // Uses a fresh editor applied immediately, separate from mEditor, so this
                    // write persists even if the user never taps Done.
                    mSharedPreferences.edit().putInt(recordingHeight, height).apply();
                    break;
                case "VIZMATO_GIF_PRESET_FRONT_KEY":
                case "VIZMATO_PRESET_FRONT_KEY":
                    height = mSharedPreferences.getInt("vizmato_front_camera_max_preset",
                            (mVideoPreset.get(mVideoPreset.size() - 1)).height);
                    mSharedPreferences.edit().putInt(recordingHeight, height).apply();
                    break;
            }
        else {
            // For a stored key, the height is clamped to its camera's maximum. The video key and
            // the GIF key of one camera share the same maximum.
            switch (recordingHeight) {
                case "VIZMATO_GIF_PRESET_BACK_KEY":
                case "VIZMATO_PRESET_BACK_KEY":
                    if (height > mSharedPreferences.getInt("vizmato_back_camera_max_preset",
                            (mVideoPreset.get(mVideoPreset.size() - 1)).height))
                        height = mSharedPreferences.getInt("vizmato_back_camera_max_preset",
                                (mVideoPreset.get(mVideoPreset.size() - 1)).height);
                    mSharedPreferences.edit().putInt(recordingHeight, height).apply();
                    break;
                case "VIZMATO_GIF_PRESET_FRONT_KEY":
                case "VIZMATO_PRESET_FRONT_KEY":
                    if (height > mSharedPreferences.getInt("vizmato_front_camera_max_preset",
                            (mVideoPreset.get(mVideoPreset.size() - 1)).height))
                        height = mSharedPreferences.getInt("vizmato_front_camera_max_preset",
                                (mVideoPreset.get(mVideoPreset.size() - 1)).height);
                    mSharedPreferences.edit().putInt(recordingHeight, height).apply();
                    break;
            }
        }
        return height;
    }

    /**
     * Method gives the front preset values that are to be displayed
     */
    private void validateFrontPreset() {
        // -1 means no front maximum is stored, and then the list is left whole.
        int maxFrontValue = mSharedPreferences.getInt("vizmato_front_camera_max_preset", -1);
        if (maxFrontValue != -1) {
            for (int i = 0; i < mFrontVideoRecordingQuality.size(); i++) {
                if (mFrontVideoRecordingQuality.get(i).height > maxFrontValue) {
                    // Decrementing after a removal re-checks the same index, since later items
                    // shift left. For example, with [480, 1080, 2160] and a maximum of 720, 1080
                    // at index 1 is removed, i returns to 1, and 2160, now at 1, is removed too.
                    mFrontVideoRecordingQuality.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Method gives the back preset values that are to be displayed
     */
    private void validateBackPreset() {

        int maxBackValue = mSharedPreferences.getInt("vizmato_back_camera_max_preset", -1);
        if (maxBackValue != -1) {
            for (int i = 0; i < mBackVideoRecordingQuality.size(); i++) {
                if (mBackVideoRecordingQuality.get(i).height > maxBackValue) {
                    mBackVideoRecordingQuality.remove(i);
                    i--;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The GIF rows reuse the trimmed video lists of the same camera, so GIF heights are
        // offered within the same maximum as video heights.
        switch (view.getId()) {
            case R.id.done:
                // Writes everything staged in mEditor: both toggles and every popup pick made
                // since the screen opened.
                mEditor.apply();
                finish();
                break;
            case R.id.data_privacy_settings:
                startActivity(new Intent(this, AADataPrivacyActivity.class));
                break;
            case R.id.aspect_ratio_value:
                // Passes null and -1 because the aspect ratio and output popups use their own
                // lists, not a height list.
                setUpPopUpWindow(getString(R.string.aspect_ratio_text), null, -1, "Aspect_ratio");
                break;
            case R.id.output_quality_value:
                setUpPopUpWindow(getString(R.string.output_quality), null, -1, "Output_quality");
                break;
            case R.id.recording_quality_value:
                setUpPopUpWindow(getString(R.string.video_recording_quality),
                        mBackVideoRecordingQuality, mVideoRecordingHeight, "VIZMATO_PRESET_BACK_KEY");
                break;
            case R.id.front_recording_quality_value:
                setUpPopUpWindow(getString(R.string.video_recording_quality), mFrontVideoRecordingQuality, mFrontVideoRecordingHeight, "VIZMATO_PRESET_FRONT_KEY");
                break;
            case R.id.gif_recording_quality_value:
                setUpPopUpWindow(getString(R.string.gif_recording_quality),
                        mBackVideoRecordingQuality, mGifRecordingHeight, "VIZMATO_GIF_PRESET_BACK_KEY");
                break;
            case R.id.front_gif_recording_quality_value:
                setUpPopUpWindow(getString(R.string.gif_recording_quality), mFrontVideoRecordingQuality, mFrontGifRecordingHeight, "VIZMATO_GIF_PRESET_FRONT_KEY");
                break;
            case R.id.switch1:
                // The slider's selected state holds the current toggle value. The inverted value
                // goes to the setter, which updates the images and stages the preference.
                boolean isCheckFlag = !slider1.isSelected();
                setNewUpdateValue(isCheckFlag);
                break;
            case R.id.switch2:
                isCheckFlag = !slider2.isSelected();
                setFeaturedVideoValue(isCheckFlag);
                break;
            default:
                break;

        }

    }


    /**
     * Method sets up the popup window according to the option clicked
     */
    private void setUpPopUpWindow(String header, ArrayList<CameraBase.PreviewSize> values, int selectedValue, String key) {
        // A new dialog is built on each tap and replaces the field. The cancel button and item
        // clicks dismiss whichever dialog mDialog holds at that moment.
        mDialog = new Dialog(this);
        // The no-title feature must be requested before setContentView on the dialog.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = mDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        mDialog.getWindow().setAttributes(layoutParams);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(R.layout.settings_popup_window);
        mDialog.setCancelable(true);
        TextView headerTextView = (TextView) mDialog.findViewById(R.id.header);
        headerTextView.setText(header);
        headerTextView.setTypeface(mTypeface);
        RecyclerView settingsRecyclerView = (RecyclerView) mDialog.findViewById(R.id.settings_recycler_view);
        // The key selects the adapter constructor. Height keys get the passed list, Output_quality
        // gets the quality list, and the default branch takes Aspect_ratio and any other key, even
        // though it is written before the last case.
        switch (key) {
            case "VIZMATO_PRESET_BACK_KEY":
            case "VIZMATO_GIF_PRESET_BACK_KEY":
            case "VIZMATO_PRESET_FRONT_KEY":
            case "VIZMATO_GIF_PRESET_FRONT_KEY":
                settingsRecyclerView.setAdapter(new SettingsPopUpAdapter(values, selectedValue, key));
                break;
            default:
                settingsRecyclerView.setAdapter(new SettingsPopUpAdapter(mGifAspectRatios, key));
                break;
            case "Output_quality":
                settingsRecyclerView.setAdapter(new SettingsPopUpAdapter(key, mGifOutputQuality));
                break;
        }
        settingsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        TextView cancel = (TextView) mDialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * Method update the value for the view
     */
    private void updateValue(String key, int updateValue) {
        // The default branch handles the front GIF key and any key not listed above.
        switch (key) {
            case "VIZMATO_PRESET_BACK_KEY":
                // The text is the camera label followed by the chosen height, and the height field
                // is updated so the next popup marks this value.
                mRecordingQualityValueTextView.setText(String.valueOf(getString(R.string.settings_camera_back_720) + updateValue));
                mVideoRecordingHeight = updateValue;
                break;
            case "VIZMATO_GIF_PRESET_BACK_KEY":
                mGifRecorrdingQualityValueTextView.setText(String.valueOf(getString(R.string.settings_camera_back_360) + updateValue));
                mGifRecordingHeight = updateValue;
                break;
            case "VIZMATO_PRESET_FRONT_KEY":
                mFrontRecordingQVTextView.setText(String.valueOf(getString(R.string.settings_camera_front_720) + updateValue));
                mFrontVideoRecordingHeight = updateValue;
                break;
            default:
                mFrontGifQVTextView.setText(String.valueOf(getString(R.string.settings_camera_front_360) + updateValue));
                mFrontGifRecordingHeight = updateValue;
                break;
        }
    }

    /**
     * Shows the toggle's state and stages it in mEditor, so that Done saves it.
     */
    private void setFeaturedVideoValue(boolean enabled) {
        slider2.setSelected(enabled);
        button2_off.setVisibility(enabled ? View.GONE : View.VISIBLE);
        button2_on.setVisibility(enabled ? View.VISIBLE : View.GONE);
        mEditor.putBoolean("getting_featured", enabled);
    }

    /**
     * Works like setFeaturedVideoValue, but for the first toggle and the "new_features_and_update"
     * key.
     */
    private void setNewUpdateValue(boolean enabled) {
        slider1.setSelected(enabled);
        button1_off.setVisibility(enabled ? View.GONE : View.VISIBLE);
        button1_on.setVisibility(enabled ? View.VISIBLE : View.GONE);
        mEditor.putBoolean("new_features_and_update", enabled);
    }


    /**
     * Popup order follows mGifAspectRatios, which lists 3:4 before 4:3, not this declaration
     * order.
     */
    private enum VZGifAspectRatio {
        VZAspectRatio4x3("4:3"), VZAspectRatio3x4("3:4");
        private String text;

        VZGifAspectRatio(String text) {
            this.text = text;
        }

        public String getText() {
            return this.text;
        }
    }

    /**
     * Adapter for adding the value into recyclerview
     */
    private class SettingsPopUpAdapter extends RecyclerView.Adapter<SettingsPopUpAdapter.SettingsViewHolder> {
        /**
         * Only the list matching the constructor used is set and the others stay null. Binding,
         * counting and clicking must branch on mKey the same way, or they will touch a null list.
         */
        private String mKey;
        private ArrayList<CameraBase.PreviewSize> mList;
        private ArrayList<VZGifAspectRatio> mAspectList;
        private ArrayList<GifQuality> mOutputQuality;
        private int mSelectedHeight;

        SettingsPopUpAdapter(ArrayList<CameraBase.PreviewSize> values, int selectedValue, String key) {
            mList = values;
            mSelectedHeight = selectedValue;
            mKey = key;
        }

        SettingsPopUpAdapter(ArrayList<VZGifAspectRatio> aspectratio, String key) {
            mAspectList = aspectratio;
            mKey = key;
        }

        SettingsPopUpAdapter(String key, ArrayList<GifQuality> outputQuality) {
            mOutputQuality = outputQuality;
            mKey = key;
        }

        @Override
        public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.settings_popup_item_view, parent, false);
            return new SettingsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SettingsViewHolder holder, int position) {
            // A height row is marked when its height equals the height passed in when the popup
            // opened.
            switch (mKey) {
                case "VIZMATO_PRESET_BACK_KEY":
                case "VIZMATO_GIF_PRESET_BACK_KEY":
                case "VIZMATO_PRESET_FRONT_KEY":
                case "VIZMATO_GIF_PRESET_FRONT_KEY":
                    holder.mOption.setText(String.valueOf(mList.get(position).height));
                    if (mSelectedHeight == (mList.get(position).height))
                        holder.mSelection.setSelected(true);
                    break;
                case "Aspect_ratio":
                    holder.mOption.setText(mAspectList.get(position).getText());
                    break;
                default:
                    holder.mOption.setText(mOutputQuality.get(position).getLabel());
                    // An output row is marked when its label matches the activity's current output
                    // quality label.
                    if (mGifOutputQualityValue.equals(mOutputQuality.get(position).getLabel()))
                        holder.mSelection.setSelected(true);
                    break;
            }
            holder.mOption.setTypeface(mTypeface);
            // The drawable is built on each bind from the radio-button images. Which image shows
            // depends on the selected state set above.
            holder.mSelection.setImageDrawable(StateDrawables.createStateDrawable(getBaseContext(), R.drawable.radiobutton_off, R.drawable.radiobutton_off, R.drawable.radiobutton_on));

        }

        @Override
        public int getItemCount() {
            // The count comes from the same list that onBindViewHolder reads for this key.
            switch (mKey) {
                case "VIZMATO_PRESET_BACK_KEY":
                case "VIZMATO_GIF_PRESET_BACK_KEY":
                case "VIZMATO_PRESET_FRONT_KEY":
                case "VIZMATO_GIF_PRESET_FRONT_KEY":
                    return mList.size();
                case "Aspect_ratio":
                    return mAspectList.size();
                default:
                    return mOutputQuality.size();
            }
        }

        class SettingsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView mOption;
            ImageView mSelection;

            SettingsViewHolder(View itemView) {
                super(itemView);
                mOption = (TextView) itemView.findViewById(R.id.option);
                mSelection = (ImageView) itemView.findViewById(R.id.selection);
               itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // getAdapterPosition gives the tapped row's index in the list it was bound from.
                // The height is both staged for Done and shown in the row at once.
                if (mKey.equals("VIZMATO_GIF_PRESET_BACK_KEY") || mKey.equals("VIZMATO_PRESET_BACK_KEY") || mKey.equals("VIZMATO_PRESET_FRONT_KEY") || mKey.equals("VIZMATO_GIF_PRESET_FRONT_KEY")) {
                    mEditor.putInt(mKey, mList.get(getAdapterPosition()).height);
                    updateValue(mKey, mList.get(getAdapterPosition()).height);
                } else if (mKey.equals("Output_quality")) {
                    // The label is staged, stored in mGifOutputQualityValue for the next popup's
                    // selection mark, and shown in the output row.
                    mEditor.putString(mKey, mOutputQuality.get(getAdapterPosition()).getLabel());
                    mGifOutputQualityValue = mOutputQuality.get(getAdapterPosition()).getLabel();
                    mOutputQualityValueTextView.setText(mOutputQuality.get(getAdapterPosition()).getLabel());
                }
                // Any key other than a height key or Output_quality only closes the dialog.
                mDialog.dismiss();
            }
        }
    }

}
