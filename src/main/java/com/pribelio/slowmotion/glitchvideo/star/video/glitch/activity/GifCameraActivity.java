/*
 * Records short clips from the camera shown in CameraPreviewFragment while the record button is
 * held. Pressing the button prepares a new MediaRecorder on the fragment's camera and starts it.
 * Releasing it stops the recorder, or schedules a stop two seconds later if under two seconds have
 * passed, and the recorder also stops itself at the six-second limit through onInfo. The shared
 * recording flag makes the stop work happen once per clip, however many stop paths fire. The
 * preview fragment is rebuilt on camera flip and on resume and torn down on pause, and the device
 * angle from AADazzleApplication rotates the buttons and sets the recorder's orientation hint.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.camera.CameraPreviewFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.notificationcentre.NotificationCenter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.StateDrawables;

import java.io.File;
import java.io.IOException;

public class GifCameraActivity extends AppCompatActivity implements MediaRecorder.OnInfoListener, View.OnTouchListener {

    private static final boolean VERBOSE = true;
    private static final String LOGTAG = "GifCameraActivity";

    private static final int THRESHOLD = 10;

    /**
     * Null from onPause until the next onResume; createCameraPreviewFragment replaces it and
     * releases the old fragment's camera first.
     */
    CameraPreviewFragment mCameraPreviewFragment = null;

    /**
     * A fresh recorder is made by prepareRecorder for each clip and released in stopRecording.
     */
    private MediaRecorder recorder;
    private Camera camera;
    private CamcorderProfile camcorderProfile;

    OrientationEventListener orientationListener;
    private SharedPreferences mSharedPreferences;


    /**
     * 0 is the back camera, as prepareRecorder compares it with CAMERA_FACING_BACK; flipCamera
     * toggles between 0 and 1, and the value goes both to the fragment and to
     * CamcorderProfile.get.
     */
    int cameraID = 0;

    private FrameLayout mAnimLayout;
    private FrameLayout mProgressLayout;

    // buttons
    private ImageButton mRecordImageButton;
    private ImageButton mSwapCameraImageButton;
    private ImageButton mFlashImageButton;

    /**
     * Last device angle in degrees; it starts at 90, so updateOrientation animates the buttons
     * only when the device reports a different angle.
     */
    int mCurrentOrientation = 90;
    int mCurrentOrientationHint = 90;

    /**
     * True from recorder.start until stopRecording; it guards both start and stop and blocks
     * orientation updates while a clip is recorded.
     */
    boolean recording = false;

	/**
	 * Passed to MediaRecorder.setMaxDuration, which takes milliseconds, so a clip ends after six
	 * seconds.
	 */
	private final static int MAXIMUM_VIDEO_DURATION = 6000;
	/**
	 * Compared in recordButtonTouchedUp with the time since mRecordStartTime, both in milliseconds
	 * of elapsedRealtime.
	 */
	private final static int MINIMUM_VIDEO_DURATION = 2000;
	private long mRecordStartTime = 0;
	/**
	 * Created lazily by startHanlderWithTime and then reused, so removeCallbacks can find and
	 * cancel a stop that is already queued.
	 */
	Handler mStopRecordingHandler = null;
	Runnable mStopMovieRecoringRunnable = null;

    public void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);

        // The no-title request must come before setContentView, which the window requires for
        // feature requests.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_camera_gif_creator);

        setupViews();

        // The overlays made visible in setupViews stay up until the new preview's surface exists.
        createCameraPreviewFragment();
    }

    private void createCameraPreviewFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        // The old fragment's camera is released before the replacement is created, so only one
        // fragment holds a camera at a time.
        if(mCameraPreviewFragment != null) {
            transaction.remove(mCameraPreviewFragment);
            mCameraPreviewFragment.releaseCamera();
            mCameraPreviewFragment = null;
        }



        mCameraPreviewFragment = CameraPreviewFragment.newInstance();
        mCameraPreviewFragment.setCameraId(cameraID);
        transaction.add(R.id.video_preview, mCameraPreviewFragment);
        transaction.commit();
        // When the new fragment reports its camera created, updateCameraCreationProgress hooks
        // onto the preview surface to remove the overlays.
        mCameraPreviewFragment.setOnCameraCreatedAction(new Runnable() {
            @Override
            public void run() {
                updateCameraCreationProgress();
            }
        });
    }

    private void updateCameraCreationProgress() {
        mCameraPreviewFragment.getCameraPreview().setOnSurfaceCreationAction(new Runnable() {
            @Override
            public void run() {
                // The loading overlays are hidden 50 ms after the preview surface is created.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAnimLayout.setVisibility(View.GONE);
                        mProgressLayout.setVisibility(View.GONE);
                    }
                }, 50);
            }
        });
    }

    private void setupViews() {
        mAnimLayout = (FrameLayout)findViewById(R.id.anim_layout);
        mProgressLayout = (FrameLayout) findViewById(R.id.progress_recording_layout);
        mAnimLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.VISIBLE);
        mRecordImageButton = (ImageButton) findViewById(R.id.record_button);
        mRecordImageButton.setImageDrawable(StateDrawables.
                createStateDrawable(this, R.drawable.record_play, R.drawable.record_play, R.drawable.record_stop));
        mSwapCameraImageButton = (ImageButton) findViewById(R.id.flip_cam);
        mFlashImageButton = (ImageButton) findViewById(R.id.flash_cam);

        // Recording is driven by press and release on this button through onTouch.
        mRecordImageButton.setOnTouchListener(this);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mRecordImageButton == v) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    recordButtonTouchedDown();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    recordButtonTouchedUp();
                    break;
                }
            }
        }

        // Returning true for every event, ACTION_DOWN included, makes the button consume the whole
        // gesture, so the matching ACTION_UP reaches this listener.
        return true;
    }

    /**
     * The argument is true after the torch is switched on and false otherwise; it picks which icon
     * set the flash button shows.
     */
    private void setFlashButtonState(boolean isFlashEnabled) {
        if (isFlashEnabled) {
            mFlashImageButton.setImageDrawable(StateDrawables.
                    createStateDrawable(this, R.drawable.icon_flashoff,
                            R.drawable.icon_flashoff, R.drawable.icon_flashon));
        }else {
            mFlashImageButton.setImageDrawable(StateDrawables.
                    createStateDrawable(this, R.drawable.icon_flashon,
                            R.drawable.icon_flashon, R.drawable.icon_flashoff));
        }
    }

    private void updateSwapCameraButtonState(){
        if (cameraID == 0) {
            mSwapCameraImageButton.setImageDrawable(StateDrawables.
                    createStateDrawable(this, R.drawable.icon_camerarear, R.drawable.icon_camerarear, R.drawable.icon_camerafront));
        } else {
            mSwapCameraImageButton.setImageDrawable(StateDrawables.
                    createStateDrawable(this, R.drawable.icon_camerafront, R.drawable.icon_camerafront, R.drawable.icon_camerarear));
        }
    }

    public void flashOnOff(View view) {
        // The camera is read from the fragment each time because flipping or resuming replaces it;
        // with no camera the tap does nothing, otherwise it toggles between torch and off.
        camera = mCameraPreviewFragment.getCamera();
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            if (!params.getFlashMode().equalsIgnoreCase(
                    Camera.Parameters.FLASH_MODE_TORCH)) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                setFlashButtonState(true);
            } else {
                setFlashButtonState(false);
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            camera.setParameters(params);
        }

    }

    public void flipCamera(View view) {
        if (cameraID == 0) {
            // Switching to camera 1 hides the flash button and switching back shows it; the
            // fragment is then rebuilt for the new id.
            cameraID = 1;
            mFlashImageButton.setVisibility(View.GONE);
        } else {
            mFlashImageButton.setVisibility(View.VISIBLE);
            cameraID = 0;
        }
        createCameraPreviewFragment();
        updateSwapCameraButtonState();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The third argument is the name of the public method changeViewConfigToLandscape below.
        NotificationCenter.getInstance().addObserverForKey("orientation", this,
                "changeViewConfigToLandscape");

        AADazzleApplication.registerOrientationListener();
        // The current angle is applied at once instead of waiting for the next change.
        updateOrientation();

        // The flash icon goes back to its off state on every resume.
        setFlashButtonState(false);
        // The fragment is null after onPause, so a resumed activity gets a new preview; on first
        // start onCreate has already made one, so none is added twice.
        if (mCameraPreviewFragment == null) {
            createCameraPreviewFragment();
        }
    }

    @Override
    protected void onPause() {
        // A clip in progress is stopped before the camera is released below, since the recorder is
        // using that camera.
        if (recording) {
            // stop recording and release camera
            stopRecording();
        }
        // The overlays cover the screen until the next preview surface is ready.
        mAnimLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mCameraPreviewFragment != null) {
            transaction.remove(mCameraPreviewFragment);
            mCameraPreviewFragment.releaseCamera();
            mCameraPreviewFragment = null;
        }
        transaction.commit();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void changeViewConfigToLandscape(Object angle) {
        if (VERBOSE) Log.v(LOGTAG, "changeViewConfigToLandscape:" + angle);
        // Ignored while recording, so the buttons keep the angle the clip started with. The passed
        // angle only feeds isNormalOrientation, whose result is not kept, and updateOrientation
        // reads its angle from AADazzleApplication.
        if (!recording) {
            if (angle instanceof Integer) {
                GlitchStarUtils.isNormalOrientation(((Integer) angle).intValue());
                updateOrientation();
            }
        }
    }


    private void updateOrientation() {
        int currentAngle = AADazzleApplication.getDeviceAngleIndegree();
        if (VERBOSE) Log.v(LOGTAG, "changeViewConfigToLandscape, angle:" + currentAngle);
        if (mCurrentOrientation != currentAngle) {
            mCurrentOrientation = currentAngle;
            updateButtonAngles();
        }
    }


    private void updateButtonAngles() {
        // The buttons turn by the gap between the target angle and the swap button's current
        // rotation; a gap of -270 or 270 becomes 90 or -90 so the turn takes the short way. For
        // example, a button at 270 and a device at 0 give -270, which becomes a turn of +90. Both
        // buttons get the same turn, measured from the swap button alone.
        float rotationDelta = mCurrentOrientation - mSwapCameraImageButton.getRotation();

        // Convert angle from -270 to 90
        if (rotationDelta == -270) {
            rotationDelta = 90;
        }

        // Convert angle from 270 to -90
        if (rotationDelta == 270) {
            rotationDelta = -90;
        }

        mSwapCameraImageButton.animate().rotationBy(rotationDelta).start();
        mFlashImageButton.animate().rotationBy(rotationDelta).start();
    }

    private void prepareRecorder() {
        // MediaRecorder needs this order: camera and sources, then profile, output file and
        // limits, then prepare.
        recorder = new MediaRecorder();
        recorder.setPreviewDisplay(mCameraPreviewFragment.getCameraPreview().getSurfaceHolder().getSurface());

        camera = mCameraPreviewFragment.getCamera();
        // The camera must be unlocked before the recorder can take it over.
        camera.unlock();
        recorder.setCamera(camera);

        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);

        // The QUALITY_LOW profile for cameraID, with its file format set to MPEG_4 before
        // setProfile applies it.
        camcorderProfile = CamcorderProfile.get(cameraID,
                CamcorderProfile.QUALITY_LOW);
        // set camcorder profile manually
        camcorderProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
        recorder.setProfile(camcorderProfile);

        // Each branch does the same thing: it creates a new temp file in external storage with
        // prefix videocapture and no suffix. On failure it calls finish, and startRecording checks
        // isFinishing so it does not start.
        if (camcorderProfile.fileFormat == MediaRecorder.OutputFormat.THREE_GPP) {
            try {
                File outputFile = File.createTempFile("videocapture",
                        "", Environment
                                .getExternalStorageDirectory());
                recorder.setOutputFile(outputFile
                        .getAbsolutePath());
            } catch (IOException e) {
                Log.v(LOGTAG, "Couldn't create file");
                e.printStackTrace();
                finish();
            }
        } else {
            if (camcorderProfile.fileFormat == MediaRecorder.OutputFormat.MPEG_4) {
                try {
                    File outputFile = File.createTempFile(
                            "videocapture", "",
                            Environment
                                    .getExternalStorageDirectory());
                    recorder.setOutputFile(outputFile
                            .getAbsolutePath());
                } catch (IOException e) {
                    Log.v(LOGTAG, "Couldn't create file");
                    e.printStackTrace();
                    finish();
                }

            } else {
                try {
                    File outputFile = File.createTempFile("videocapture",
                            "", Environment
                                    .getExternalStorageDirectory());
                    recorder.setOutputFile(outputFile.getAbsolutePath());
                } catch (IOException e) {
                    Log.v(LOGTAG, "Couldn't create file");
                    e.printStackTrace();
                    finish();
                }
            }
        }

        // When the limit passes, onInfo below receives MEDIA_RECORDER_INFO_MAX_DURATION_REACHED.
        recorder.setMaxDuration(MAXIMUM_VIDEO_DURATION);
        recorder.setOnInfoListener(this);

        // In landscape the device angle is turned by 180, so 90 gives 270 and 270 gives 90; at 0
        // or 180 the rotation stays 0.
        int rotation = 0;
        if (mCurrentOrientation == 270 || mCurrentOrientation == 90) { // landscape left or right
            rotation = (mCurrentOrientation + 180) % 360; // rotate 180
        }

        // The back camera adds the rotation and the front camera subtracts it. With a camera
        // orientation of 90 and a device at 90, the rotation is 270, so the back camera gets
        // (90+270)%360 = 0 and the front gets (90-270+360)%360 = 180.
        int orientationHint = cameraID == Camera.CameraInfo.CAMERA_FACING_BACK ? ((mCameraPreviewFragment.getCameraPreview().getCameraOrientation()) + rotation) % 360
                : (mCameraPreviewFragment.getCameraPreview().getCameraOrientation() - rotation + 360) % 360;

        // set recorder orientation
        recorder.setOrientationHint(orientationHint);
        // A failed prepare finishes the activity, and startRecording then returns before calling
        // start.
        try {
            recorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        Log.v("VIDEOCAPTURE", "Maximum Duration Reached" + what + "-" + extra);
		// Reaching the six-second limit stops the clip the same way as releasing the button.
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			Log.v("VIDEOCAPTURE", "Maximum Duration Reached");
			// stops the recorder once and clears the recording flag
			stopRecording();
		}
	}

	// ****** START TOUCH EVENT BLOCK ******//

	private void startHanlderWithTime(long delayMiliseconds) {
		if (mStopRecordingHandler == null) {
			mStopRecordingHandler = new Handler();
		}
		// Any stop that is already queued is cancelled first, so at most one is pending.
		mStopRecordingHandler.removeCallbacks(mStopMovieRecoringRunnable);

		if (mStopMovieRecoringRunnable == null) {
			mStopMovieRecoringRunnable = new Runnable() {
				public void run() {
					stopRecording();
				}
			};
		}
		mStopRecordingHandler.postDelayed(mStopMovieRecoringRunnable, delayMiliseconds);
	}

    private void recordButtonTouchedDown() {
        startRecording();
    }

    private void recordButtonTouchedUp() {
		// A release under two seconds in schedules the stop a full two seconds later rather than
		// for the time remaining; for example, a release at 500 ms stops the recorder near 2500
		// ms.
		if ((SystemClock.elapsedRealtime() - mRecordStartTime) < MINIMUM_VIDEO_DURATION) {

			startHanlderWithTime(MINIMUM_VIDEO_DURATION);

		} else {
			stopRecording();
		}
        // Clearing pending long-press and input events on the button after each release.
        mRecordImageButton.cancelLongPress();
        mRecordImageButton.cancelPendingInputEvents();
    }

    private void startRecording() {
        if (!recording) {
            prepareRecorder();
            if (isFinishing()) return; // the recorder could not be prepared
            recording = true;
            recorder.start();
            // The start time is taken after start, and recordButtonTouchedUp measures from it.
            mRecordStartTime = SystemClock.elapsedRealtime();
            Log.v(LOGTAG, "Recording Started");
        }
    }

    private void stopRecording() {
        if (recording) {

            // stop the recording and release the recorder; the next recording makes a new one
            recorder.stop();
            recorder.release();

            // The flag is cleared after release, so a second stop from the handler, onInfo or
            // onPause does nothing.
            recording = false;
            showVideoEditingActivity();
        }
    }

    private void showVideoEditingActivity() {
        Log.v(LOGTAG, "Showing VideoEditingActivity");

    }

    // ***** END TOUCH EVENT BLOCK ******//
}
