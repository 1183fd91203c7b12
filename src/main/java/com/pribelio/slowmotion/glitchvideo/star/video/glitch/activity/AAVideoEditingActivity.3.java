package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.camera.RecordMode;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkDismissListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.Keys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.CustomFrameLayout;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.FilterAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.InstantActionSelectionView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.RecordModeSwitch;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.WheelFilterView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZPermissionDenyFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.LivePreviewFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.ProgressbarFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.library.LibraryCallbacks;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.library.LibraryOptions;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader2.OnThumbnailListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.TaskQueue.TaskQueueListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ondemand.OnDemandResourceDownloadCallback;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DisplayUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.PermissionUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.CameraHost.CameraEventListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.CameraPosition;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.RecordingPreset;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.capture.CaptureController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.exceptions.AssetException;
import java.util.ArrayList;

public class AAVideoEditingActivity extends AppCompatActivity implements View.OnClickListener,
		StoreHelper.IUIStoreCallback, FilterListener,
		CoachMarkDismissListener,
		CustomFrameLayout.PaneListener,
		InstantActionSelectionView.SelectionModeCallback,
		ProgressbarFragment.DZProgressbarCallback, LibraryCallbacks,
		OnThumbnailListener, TaskQueueListener, OnDemandResourceDownloadCallback {


	// Camera
	private CameraEventListener mCameraViewCallback;
	private CaptureController mLiveVideoCaptureFragment;
	private TextView mResolution;
	private LivePreviewFragment mThemeFilterGrid;
	private FrameLayout mProgressLayout;
	private FrameLayout mAnimLayout;
	private View mSwapFadeLayout;
	private ImageButton mFlipCam;
	private RecordModeSwitch mRecordModeSwitch;
	private ImageButton mGridIcon;
	private ArrayList<RecordingPreset> mSupportedPresets;
	private int mPresetIndex = 0;

	private SharedPreferences mSharedPreferences;

	private boolean mWaitingForRelease = false; // Finish the activity once the camera is closed

	private FilterAdapter mIAAdapter;
	private WheelFilterView mWheel;

	private LibraryOptions mLibraryConfig;
	private CustomFrameLayout mRootView;
	private boolean mCoachMArkHandler = false;
	private Handler coachMarkHandler;
	private Handler coachMarkHandler1;
	private Runnable coachMarkRunnable;
	private Runnable coachMarkRunnable1;
	private boolean mLibraryFragmentReceivedPermission = true;

	private Snackbar mCameraErrorSnackbar = null;

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);

		if (fragment instanceof CaptureController) {

			if (mSharedPreferences == null) {
				return;
			}

			CameraPosition cameraPosition = CameraPosition.VZBackCamera;
			int cameraSelectedWidth;
			if (mSharedPreferences.getBoolean("VIZMATO_FRONT_CAMERA_KEY", false)) {
				cameraPosition = CameraPosition.VZFrontCamera;
				if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
					cameraSelectedWidth = mSharedPreferences.getInt("VIZMATO_PRESET_FRONT_KEY", -1);
				} else {
					cameraSelectedWidth = mSharedPreferences.getInt("VIZMATO_GIF_PRESET_FRONT_KEY", -1);
				}
			} else {
				if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
					cameraSelectedWidth = mSharedPreferences.getInt("VIZMATO_GIF_PRESET_BACK_KEY", -1);
				} else {
					cameraSelectedWidth = mSharedPreferences.getInt("VIZMATO_PRESET_BACK_KEY", -1);
				}
			}

			try {
				mLiveVideoCaptureFragment.setRecordingOptions(cameraPosition);
			} catch (AssetException assetException) {
				assetException.printStackTrace();
			}
			RecordingPreset cameraSelectedPreset = null;
			if (cameraSelectedWidth > -1) {
				switch (cameraSelectedWidth) {
					case 480:
						cameraSelectedPreset = RecordingPreset.VZRecordingPreset640X480;
						break;
					case 720:
						cameraSelectedPreset = RecordingPreset.VZRecordingPreset1280X720;
						break;
					case 1080:
						cameraSelectedPreset = RecordingPreset.VZRecordingPreset1920X1080;
						break;
				}
				if (cameraSelectedPreset != null) {
					mLiveVideoCaptureFragment.setCameraMode(cameraSelectedPreset);
				}
			}

			// Camera callback
			mCameraViewCallback = new CameraEventListener() {

				@Override
				public void onCameraInitialized() {

				}

				@Override
				public void onCameraOpened() {
					mSharedPreferences.edit().putBoolean("VIZMATO_FRONT_CAMERA_KEY", mLiveVideoCaptureFragment.isMirrored()).apply();

					mSupportedPresets = mLiveVideoCaptureFragment.getPreviewSizes();

					mPresetIndex = 0;

					initCameraMode();

					RecordingPreset preset = mLiveVideoCaptureFragment.getPreset();

					if (preset != null) {
						for (RecordingPreset recordingPreset : mSupportedPresets) {
							if (preset == recordingPreset) {
								break;
							}
							mPresetIndex++;
						}
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								checkForFlashCam();
								supportInvalidateOptionsMenu();
								mFlipCam.setSelected(mLiveVideoCaptureFragment.isMirrored());
							} catch (Exception e) {
							}
						}
					});

					getCameraMaxPreset();
				}

				@Override
				public void onCameraClosed() {
					if (mWaitingForRelease) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									//Release the camera
									mLiveVideoCaptureFragment.hidePreview();
									mLiveVideoCaptureFragment.shutdown();

									if (DisplayUtils.isOreoOrLater()) {
										finish();
										overridePendingTransition(0, R.anim.slide_top_to_bottom);
									} else {
										circularRevealActivity(false);
									}
								} catch (Exception e) {
								}
							}
						});
						mWaitingForRelease = false;
					}
				}

				@Override
				public void onFirstFrameRendered() {
					final View fragmentLayout = findViewById(R.id.video_preview);
					fragmentLayout.post(new Runnable() {
						@Override
						public void run() {
							try {
								fragmentLayout.requestLayout();
							} catch (Exception e) {
							}
						}
					});

					mRootView.post(new Runnable() {
						@Override
						public void run() {
							try {
								mRootView.invalidate();
							} catch (Exception e) {
							}
						}
					});
					final View drawerLayout = findViewById(R.id.drawer_layout);
					drawerLayout.post(new Runnable() {
						@Override
						public void run() {
							try {
								drawerLayout.invalidate();
								drawerLayout.requestLayout();
							} catch (Exception e) {
							}
						}
					});
					if (!mLibraryConfig.isCoachMarkDisabled() && mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF) {
						setUpCoachMark();
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								mAnimLayout.setVisibility(View.GONE);
								mProgressLayout.setVisibility(View.GONE);
								mProgressLayout.setBackgroundColor(Color.BLACK);
							} catch (Exception e) {
							}
						}
					});
				}

				@Override
				public void onCameraFlipped() {
					mSharedPreferences.edit().putBoolean("VIZMATO_FRONT_CAMERA_KEY", mLiveVideoCaptureFragment.isMirrored()).apply();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								mFlipCam.setEnabled(true);
							} catch (Exception e) {
							}
						}
					});

				}

				@Override
				public void onFirstFrameAfterFlip() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								mSwapFadeLayout.clearAnimation();
								mSwapFadeLayout.setVisibility(View.GONE);
							} catch (Exception e) {
							}
						}
					});

				}

				@Override
				public void onCameraFlashToggled() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								supportInvalidateOptionsMenu();
							} catch (Exception e) {
							}
						}
					});

				}

				@Override
				public void onFocusFinished(final boolean isSuccess) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								focusFinished(isSuccess);
							} catch (Exception e) {
							}
						}
					});
				}

				@Override
				public void onCameraError() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if (mRootView != null) {
									mCameraErrorSnackbar = Snackbar.make(mRootView, R.string.camera_error, Snackbar.LENGTH_INDEFINITE).setAction(R.string.Ok, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											finish();
										}
									});
									mCameraErrorSnackbar.show();
								}
							} catch (Exception e) {
							}
						}
					});
				}

				@Override
				public void didStartRecording() {

				}

				@Override
				public void didStopRecording() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								Toast.makeText(AAVideoEditingActivity.this, getString(R.string.toast_recording_error), Toast.LENGTH_SHORT).show();
								pauseResumeRecording();
							} catch (Exception e) {
							}
						}
					});
				}

				@Override
				public void didSwitchCameraToMode(RecordingPreset recordingPreset) {

					if (mLiveVideoCaptureFragment.isMirrored()) {
						if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
							mSharedPreferences.edit().putInt("VIZMATO_GIF_PRESET_FRONT_KEY", mLiveVideoCaptureFragment.getCameraHeight()).apply();
						} else {
							mSharedPreferences.edit().putInt("VIZMATO_PRESET_FRONT_KEY", mLiveVideoCaptureFragment.getCameraHeight()).apply();
						}
					} else {
						if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
							mSharedPreferences.edit().putInt("VIZMATO_GIF_PRESET_BACK_KEY", mLiveVideoCaptureFragment.getCameraHeight()).apply();
						} else {
							mSharedPreferences.edit().putInt("VIZMATO_PRESET_BACK_KEY", mLiveVideoCaptureFragment.getCameraHeight()).apply();
						}
					}


					mThemeFilterGrid.setCameraSize(mLiveVideoCaptureFragment.getCameraWidth(), mLiveVideoCaptureFragment.getCameraHeight());

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								String text = "";
								if (mLiveVideoCaptureFragment.isReady()) {
									text = mLiveVideoCaptureFragment.getCameraHeight() + "";
								}
								mResolution.setText(text);
							} catch (Exception e) {
							}
						}
					});
				}
			};


			mLiveVideoCaptureFragment.setPreviewBackground(ContextCompat.getColor(getApplicationContext(), R.color.video_empty_preview_color));

			boolean gridValue = mSharedPreferences.getBoolean("VIZMATO_GRID_KEY", false);
			mLiveVideoCaptureFragment.setGridVisible(gridValue);
			mGridIcon.setSelected(mLiveVideoCaptureFragment.isGridVisible());

			//Configure IA
			if (GlitchStarUtils.isTablet(getApplicationContext())) {
				mLiveVideoCaptureFragment.setPlaybackListener(mWheel);
			} else {
				mLiveVideoCaptureFragment.setPlaybackListener(mIAAdapter);
			}

		} else if (fragment instanceof DZPermissionDenyFragment) {
			//Set click listener on the deny fragment
			((DZPermissionDenyFragment) fragment).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mLibraryFragmentReceivedPermission) {
						PermissionUtils.requestPermissionsIfNeeded(AAVideoEditingActivity.this, new String[]{}, 12);
					} else {
						PermissionUtils.requestPermissionsIfNeeded(AAVideoEditingActivity.this, new String[]{}, 11);
					}
				}
			});

		} else if (fragment instanceof LivePreviewFragment) {
			((LivePreviewFragment) fragment).setOnDemandResourceDownloadCallback(this);
		}
	}

	private void setUpCoachMark() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mSharedPreferences.getBoolean("CoachMarkThemeAnimation", false)) {
						startCoachMark();
					} else {
						mAnimLayout.setVisibility(View.GONE);
						mProgressLayout.setVisibility(View.GONE);
						// Peek in the right pane, then hide it again
						coachMarkHandler = new Handler();
						coachMarkRunnable = new Runnable() {
							@Override
							public void run() {
								try {
									mCoachMArkHandler = true;
									if (mRootView != null) {
										mRootView.peekRightPane();
									}
									coachMarkHandler = null;
								} catch (Exception e) {
								}
							}
						};
						coachMarkHandler.postDelayed(coachMarkRunnable, 2500);

						coachMarkHandler1 = new Handler();
						coachMarkRunnable1 = new Runnable() {
							@Override
							public void run() {
								try {
									if (mRootView != null) {
										mRootView.hideRightPane();
									}
									startCoachMark();
									mSharedPreferences.edit().putBoolean("CoachMarkThemeAnimation", true).apply();
									coachMarkHandler1 = null;
								} catch (Exception e) {
								}
							}
						};
						coachMarkHandler1.postDelayed(coachMarkRunnable1, 3500);
					}
				} catch (Exception e) {

				}
			}
		});
	}

	private void startCoachMark() {
		if (mSharedPreferences.getInt(Keys.filterFlavourIndicatorIdentifier, 0) == 0) {
			coachMarkHandler = new Handler();
			coachMarkRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						CoachMarkManager.getInstance().show(Keys.filterFlavourIndicatorIdentifier, AAVideoEditingActivity.this);
						coachMarkHandler = null;
					} catch (Exception e) {

					}
				}
			};
			coachMarkHandler.postDelayed(coachMarkRunnable, 1000);
		} else if (mSharedPreferences.getInt(Keys.musicButtonIdentifier, 0) == 0) {
			CoachMarkManager.getInstance().show(Keys.musicButtonIdentifier, this);
		} else {
			CoachMarkManager.getInstance().show(Keys.startRecordingIdentifier, this);
		}
		CoachMarkManager.getInstance().setListener(this);

		if (mSharedPreferences.getInt(Keys.stopRecordingIdentifier, 0) > 0 && mSharedPreferences.getInt(Keys.stopRecordingIdentifier, 0) > 0) {
			CoachMarkManager.getInstance().show(Keys.screenResolutionIdentifier, this);
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		try {
			mLiveVideoCaptureFragment.setCameraEventListener(mCameraViewCallback);

		} catch (Exception e) {
			e.printStackTrace();
		}
		mThemeFilterGrid.setLiveVideoCaptureFragment(mLiveVideoCaptureFragment, mRootView);
		mRootView.setPaneChangesListener(this);
	}
}
