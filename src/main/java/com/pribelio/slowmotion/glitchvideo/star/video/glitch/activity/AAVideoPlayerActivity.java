/*
 * Plays one saved video, named by the "media_path" intent extra, full screen with a seek bar, a
 * tap-to-toggle play/pause overlay and toolbar buttons for delete, share, info and leaving.
 * onCreate reads the extra and shows a thumbnail in place of the hidden VideoView, then wires the
 * controls; a tap on the touch overlay reveals the VideoView and starts or pauses it. A
 * self-reposting Runnable on myHandler copies the playback position into the seek bar and time
 * label every 100 ms, and a seek-bar drag stops and then restarts it. Lifecycle callbacks save the
 * position in onPause, release playback in onStop and restore the position, paused, in onResume.
 * Sharing, the info toast and the toolbar title all look up the file path in MediaStore's external
 * video table.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.transition.Transition;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkOverlay;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkPreferences;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.Keys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkSkipListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.HorizontalList;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.EffectsPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.MediaDeleter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.StateDrawables;

import java.util.Collections;
import java.util.List;

/**
 * Of the listener methods, only the seek-bar drag callbacks and skipCoachMarkOverlay do any work;
 * the click, progress and timeline callbacks are empty.
 */
public class AAVideoPlayerActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CoachMarkSkipListener, HorizontalList.ScrollListener {
  private static final boolean VERBOSE = false;

  private TextView mCurrentDuration;
  private FrameLayout frameLayout;
  //For Coachmark overlay
  private CoachMarkOverlay coachMarkOverlay;
  private Context context;
  private VideoView video_player_view;
  private String videoPath = null;
  private ImageButton mPlayPause;
  // For seekbar
  private AppCompatSeekBar mSeekBar;
  private TextView mDuration;
  private TextView mToolbarTitle;
  private SharedPreferences sharedPreferences;

  ProgressBar mProgressbar;
  /**
   * True once a tap on the touch overlay has started playback; the tap, completion, resume and
   * configuration handlers set it back to false when they pause.
   */
  private boolean mVideoPlayerStatus = false;

  private String mVideoID;
  private Handler myHandler = new Handler();

  private boolean isCoachMarkActive = false;

  /**
   * False while the enter transition is settling, and true one second after it ends; while false,
   * a tap delays the start by 1000 ms behind the progress bar. Below Lollipop no transition
   * listener is added, so the flag first becomes true inside that delayed start.
   */
  boolean playerstatus;

  /**
   * Full-screen thumbnail built in validateIntent and shown in dummyImage while the VideoView is
   * hidden.
   */
  Bitmap mBitmap;

  ImageView dummyImage;
  long mTotalDuration = 0L;
  boolean mAnimationStatus = true;
  /**
   * Set to 1 once the MediaPlayer reports that it is prepared.
   */
  int videoPrepared = 0;

  DrawerLayout mParentLayout;
  private String exitPoint = "Video Player";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // requestWindowFeature must run before any content is set, so the no-title, fullscreen window
    // for the non-portrait layout is requested before super.onCreate and setContentView.
    boolean isPortLayout = getResources().getBoolean(R.bool.isPortLayout);
    if (!isPortLayout) {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    super.onCreate(savedInstanceState);
    mResumePosition = 0;

    sharedPreferences = GlitchStarUtils.getPreferences(getApplicationContext());

    setContentView(R.layout.dz_share_fragment);
    // Must run before the Uri is parsed below, because it fills videoPath and mBitmap from the
    // intent extras; without extras both stay null.
    validateIntent();

    mParentLayout=(DrawerLayout) findViewById(R.id.parent_drawer);
    // A null LayoutTransition keeps the drawer from animating changes to its children's layout.
    mParentLayout.setLayoutTransition(null);

    video_player_view = (VideoView) findViewById(R.id.video_player_view);
    mProgressbar = (ProgressBar) findViewById(R.id.save_progress_bar);
    video_player_view.setBackgroundColor(Color.TRANSPARENT);
    // Stays hidden until the first tap on the touch overlay; until then dummyImage shows the
    // thumbnail.
    video_player_view.setVisibility(View.INVISIBLE);

    Uri video = Uri.parse(videoPath);
    long duration=EffectsPlayer.getVideoDuration(videoPath);

    Log.d("duration", "onCreate: "+duration);
    mDuration = (TextView) findViewById(R.id.duration_text);
    mDuration.setText(GlitchStarUtils.formatDurationRounded(duration/1000));
    video_player_view.setVideoURI(video);
    dummyImage = (ImageView) findViewById(R.id.dummy_img);

    if (mBitmap!=null) {
      dummyImage.setImageBitmap(mBitmap);
    }

    video_player_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        videoPrepared = 1;
        video_player_view.setBackgroundColor(GlitchStarUtils.getColorCompat(AAVideoPlayerActivity.this, R.color.transparent));
      }
    });

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // When the enter transition ends, playerstatus drops to false and returns to true one second
      // later; a tap inside that window takes the delayed-start path in the touch handler.
      getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
        @Override
        public void onTransitionStart(Transition transition) {

        }

        @Override
        public void onTransitionEnd(Transition transition) {
          playerstatus = false;
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              playerstatus = true;
            }
          }, 1000);

        }

        @Override
        public void onTransitionCancel(Transition transition) {

        }

        @Override
        public void onTransitionPause(Transition transition) {

        }

        @Override
        public void onTransitionResume(Transition transition) {

        }
      });
    }

    getInit();
    context = this;
    initToolBar();

    if (!isPortLayout) {
      getSupportActionBar().hide();
    }

    // Posted to the VideoView's queue so that the overlay is built after the current layout pass,
    // once the anchor view has a size.
    if (CoachMarkPreferences.shouldShowForLaunch(sharedPreferences)) {
      video_player_view.post(new Runnable() {
        @Override
        public void run() {


          int statusBarHeight = AADazzleApplication.getStatusBarHeight(getApplicationContext());
          View coachMarkAnchorView = findViewById(R.id.coachMarkDummyView);
          isCoachMarkActive = true;
          coachMarkOverlay = new CoachMarkOverlay(AAVideoPlayerActivity.this, coachMarkAnchorView, true, getString(R.string.onboarding_video_player_text), CoachMarkOverlay.TextPosition.TOP);
          // The second and fourth inset arguments are minus and plus half the status-bar height;
          // for example, a 48 px bar gives -24 and 24.
          coachMarkOverlay.updateHighlightInsets(mProgressbar, 0, -(statusBarHeight / 2), 0, (statusBarHeight / 2));
          // Keep the coach mark on top of everything
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            coachMarkOverlay.setElevation(100);
          }
          frameLayout = (FrameLayout) findViewById(R.id.coachMarkdummylayout);
          frameLayout.addView(coachMarkOverlay);
          // Dismissing by tap also starts the video and stores the shown flag in preferences;
          // skipCoachMarkOverlay removes the overlay without doing either.
          coachMarkOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              frameLayout.removeView(coachMarkOverlay);
              video_player_view.start();
              sharedPreferences.edit().putBoolean(Keys.coachMarkOverlayIdentifier, true).apply();
            }
          });
        }
      });
    }
  }

  /**
   * Playback position in milliseconds, taken by onPause and sought back to in onResume.
   */
  int mResumePosition;

  @Override
  protected void onPause() {
    video_player_view.pause();
    // Read after pausing, so the stored position matches the frame left on screen.
    mResumePosition = video_player_view.getCurrentPosition();
    super.onPause();
  }

  @Override
  protected void onStop() {
    // Releases the MediaPlayer; onResume calls resume() to reopen the video before it seeks.
    video_player_view.stopPlayback();

    super.onStop();

  }

  @Override
  protected void onStart() {
    super.onStart();
    // The title is an empty string when MediaStore has no row for the path.
    String videoTitle = getVideoTitleFromMediaStore(videoPath, context);
    mToolbarTitle.setText(videoTitle);
    // onStart runs before onResume, and onResume's seek to mResumePosition then replaces this one.
    video_player_view.seekTo(0);
  }

  @Override
  protected void onResume() {
    super.onResume();
    mAnimationStatus = true;
    video_player_view.resume();
    // After returning, playback is left paused at the saved position with the button selected, so
    // the next tap takes the start path.
    video_player_view.seekTo(mResumePosition);
    if (mPlayPause != null) {
      mPlayPause.setSelected(true);
      video_player_view.pause();
      mVideoPlayerStatus = false;
      mPlayPause.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    boolean isPortLayout = getResources().getBoolean(R.bool.isPortLayout);
    video_player_view.pause();
    mVideoPlayerStatus = false;
    mPlayPause.setSelected(true);
    mPlayPause.setVisibility(View.VISIBLE);
    if (isPortLayout) {
      getSupportActionBar().show();
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } else {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getSupportActionBar().hide();
    }

  }

  @Override
  public void onBackPressed() {
    // Back uses the same exit path as the done button.
    backToHome();

  }

  @Override
  public void onClick(View v) {

  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

  }

  @Override
  public void disableRecyclerView() {

  }

  @Override
  public void onTimeLineScrolled(long microSec, boolean playheadScrolled) {

  }

  @Override
  public void pausePlayback() {

  }

  public void translateView(long durationInMicroSec) {

  }

  @Override
  public void seekToFrame(long microSec) {


  }

  public void onFilterOverlayChange(boolean enable) {
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    // remove message Handler from updating progress bar
    myHandler.removeCallbacks(UpdateVideoTime);

  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // The updater is stopped before the seek so it cannot write the old position back into the
    // bar, and updateProgressBar restarts it 100 ms later, leaving a single chain.
    myHandler.removeCallbacks(UpdateVideoTime);

    int totalDuration = video_player_view.getDuration();
    // For example, progress 50 on a 61500 ms video maps to 30000 ms (see progressToTimer).
    int currentPosition = progressToTimer(seekBar.getProgress(), totalDuration);
    mDuration.setText(GlitchStarUtils.formatDurationRounded(totalDuration));
    // forward or backward to certain seconds
    video_player_view.seekTo(currentPosition);
    // update timer progress again
    updateProgressBar();


  }

  /*
   * Updates the seek bar and the current time every 100 milliseconds
   */
  private Runnable UpdateVideoTime = new Runnable() {
    // Each run reposts itself, so the chain keeps going until onStartTrackingTouch,
    // onStopTrackingTouch, backToHome or onDestroy removes it; posting it while a chain is pending
    // would start a second chain.
    public void run() {
      long totalDuration = video_player_view.getDuration();
      long currentDuration = video_player_view.getCurrentPosition();
      // Updating progress bar
      int progress = getProgressPercentage(currentDuration, totalDuration);
      mSeekBar.setProgress(progress);
      mCurrentDuration.setText(GlitchStarUtils.formatDurationRounded(currentDuration));
      // Running this again after 100 milliseconds
      myHandler.postDelayed(this, 100);
    }
  };

  /**
   * Function to get Progress percentage
   *
   * @param currentDuration
   * @param totalDuration
   */
  private int getProgressPercentage(long currentDuration, long totalDuration) {
    // Both values are cast to int and then divided as doubles: 15000 of 60000 ms gives 0.25, so
    // progress 25. A zero total gives an infinite or NaN quotient, which the int cast turns into
    // Integer.MAX_VALUE or 0.
    return (int) (((double) (int) currentDuration / (int) totalDuration) * 100);
  }

  /**
   * Function to change progress to timer
   *
   * @param progress      -
   * @param totalDuration returns current duration in milliseconds
   */
  private int progressToTimer(int progress, int totalDuration) {
    int currentDuration;
    // The total is truncated to whole seconds, and so is the result: progress 50 on 61500 ms gives
    // 61 s, then 30.5 truncated to 30, returned as 30000 ms.
    totalDuration = totalDuration / 1000;
    currentDuration = (int) ((((double) progress) / 100) * totalDuration);
    return currentDuration * 1000;
  }

  private void updateProgressBar() {
    // Posts a single run of UpdateVideoTime; onStopTrackingTouch removes pending runs before it
    // calls this.
    myHandler.postDelayed(UpdateVideoTime, 100);
  }

  private void shareOnSocialMedia() {
    if (videoPath != null) {
      // Greater than LOLLIPOP means API 22 and up: the file is scanned so MediaStore returns a
      // content Uri for the stream extra, and then the system chooser opens. Older versions get
      // the custom dialog chooser instead.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {//use this if Lollipop_Mr1 (API 22) or above
        MediaScannerConnection.scanFile(context,
                new String[]{videoPath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                  public void onScanCompleted(String path, Uri uri) {

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("video/*");
                    share.putExtra(Intent.EXTRA_SUBJECT, "share");
                    share.putExtra(Intent.EXTRA_TITLE, "share");
                    share.putExtra(Intent.EXTRA_STREAM, uri);

                    share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    context.startActivity(Intent.createChooser(share, "share"));


                  }
                });
      } else {
        showCustomChooser(videoPath);
      }
    }

  }

  /**
   * Kept as fields so the list's click listener can read the chosen row and set its component on
   * the same intent.
   */
  Intent mShare=null;
  AppAdapter mShareadapter=null;


  public void showCustomChooser(String videoPath) {

    // This is null when the path has no MediaStore row, and the intent then carries a null stream
    // extra.
    Uri uripath=getContentUri(this,videoPath);
    final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
    wmlp.gravity = Gravity.CENTER;
    wmlp.width= ViewGroup.LayoutParams.MATCH_PARENT;
    dialog.getWindow().setAttributes(wmlp);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.setCanceledOnTouchOutside(true);
    dialog.setContentView(R.layout.about_dialog);
    dialog.setCancelable(true);
    ListView myListView = (ListView) dialog.findViewById(R.id.listView1);
    PackageManager pm = getPackageManager();
    mShare = new Intent(Intent.ACTION_SEND);
    mShare.setType("video/*");
    mShare.putExtra(Intent.EXTRA_SUBJECT, "share");
    mShare.putExtra(Intent.EXTRA_TITLE, "share");
    mShare.putExtra(Intent.EXTRA_STREAM, uripath);
    mShare.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    List<ResolveInfo> matches = pm.queryIntentActivities(mShare, 0);
    Collections.sort(matches, new ResolveInfo.DisplayNameComparator(pm));
    mShareadapter = new AppAdapter(pm, matches);
    myListView.setAdapter(mShareadapter);
    myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {

        ResolveInfo launchable = mShareadapter.getItem(position);
        ActivityInfo activity = launchable.activityInfo;
        ComponentName name = new ComponentName(activity.applicationInfo.packageName,
                activity.name);
        // Setting the component makes the intent explicit, so it opens the chosen app directly
        // instead of another chooser.
        mShare.setComponent(name);
        ApplicationInfo info = null;
        try {
          info = pm.getApplicationInfo(name.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        CharSequence label = "(unknown)";
        if (info != null) {
          label = pm.getApplicationLabel(info);
        }
        dialog.dismiss();
        startActivity(mShare);
      }
    });
    dialog.show();
  }

  public static Uri getContentUri(Context context, String filePath) {
    Cursor cursor = context.getContentResolver().query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            new String[]{MediaStore.Video.Media._ID},
            MediaStore.Video.Media.DATA + "=? ",
            new String[]{filePath}, null);
    // moveToFirst fails on an empty result, so a path that is not in MediaStore returns null; the
    // cursor is closed on both branches.
    if (cursor != null && cursor.moveToFirst()) {
      int id = cursor.getInt(cursor
              .getColumnIndex(MediaStore.MediaColumns._ID));
      // The row id becomes the last path segment of the external video base Uri.
      Uri baseUri = Uri.parse("content://media/external/video/media");
      cursor.close();
      return Uri.withAppendedPath(baseUri, "" + id);
    } else {
      if (cursor != null) {
        cursor.close();
      }
      return null;
    }
  }

  @Override
  public void skipCoachMarkOverlay() {
    frameLayout.removeView(coachMarkOverlay);
  }

  private void deleteItem() {
    // Closes the player right after handing the path to MediaDeleter.
    MediaDeleter.deleteMedia(videoPath, this);
    finish();
  }

  private void initToolBar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.preview_toolbar);
    setSupportActionBar(toolbar);
    mToolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
    mToolbarTitle.setTypeface(AADazzleApplication.getAppTypeface());

    ImageButton delete_item = (ImageButton) findViewById(R.id.gallery_delete);
    ImageButton doneButton = (ImageButton) findViewById(R.id.gallery_done);
    ImageButton shareButton = (ImageButton) findViewById(R.id.gallery_share);
    ImageButton infoButton = (ImageButton) findViewById(R.id.gallery_info);
    delete_item.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Deletion runs only when the positive button of the confirmation dialog is pressed.
        DialogUtils.showConfirmDialog(AAVideoPlayerActivity.this, R.string.delete_confirm_text,
                R.string.yes, R.string.no, new DialogUtils.PositiveClickListener() {
                  @Override
                  public void onPositiveClicked() {
                    deleteItem();
                  }
                });
      }
    });
    infoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The id is looked up again on every tap, and the toast shows 0 when MediaStore has no row
        // for the path.
        mVideoID = String.valueOf(getVideoIdFromMediaStore(videoPath, context));
        Toast.makeText(context, getString(R.string.toast_video_id) + mVideoID, Toast.LENGTH_SHORT).show();
      }
    });
    doneButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // If the coach mark was shown during this visit, the main screen is also started with
        // CLEAR_TOP after the usual exit path.
        backToHome();
        if (isCoachMarkActive) {
          startActivity(new Intent(getApplicationContext(), AAMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

        }
      }
    });

    shareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        shareOnSocialMedia();
      }
    });

    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Opens the library on top of this activity without finishing it.
        Intent i = new Intent(AAVideoPlayerActivity.this,LibraryActivity.class);
        i.putExtra("parent_context", "main_screen");
        startActivity(i);
      }
    });
  }

  private void backToHome() {
    // In landscape the activity just finishes. In portrait it stops the seek-bar updater, locks
    // portrait, swaps the VideoView back to the thumbnail and finishes through the shared-element
    // return transition.
    mSeekBar.setVisibility(View.INVISIBLE);
    if (isLandscape(this)) {
      finish();
    } else {
      myHandler.removeCallbacks(UpdateVideoTime);
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      dummyImage.setVisibility(View.VISIBLE);
      video_player_view.setVisibility(View.INVISIBLE);
      supportFinishAfterTransition();
    }
  }

  public boolean isLandscape(Context context) {
    WindowManager wm = (WindowManager)
            context.getSystemService(Context.WINDOW_SERVICE);
    int rotation = wm.getDefaultDisplay().getRotation();

    // Only the current display rotation is checked: 90 and 270 count as landscape, while 0, 180
    // and any other value count as portrait.
    switch (rotation) {
      case Surface.ROTATION_90:
      case Surface.ROTATION_270:
        return true;
      case Surface.ROTATION_0:
      case Surface.ROTATION_180:
      default:
        return false;
    }
  }

  private void validateIntent() {
    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    if (bundle != null) {
      videoPath = bundle.getString("media_path");
      // Builds the thumbnail from the file synchronously; it can be null, which onCreate checks
      // before use.
      mBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
    }


  }

  private void getInit() {
    // touch overlay
    FrameLayout touchoverlay = (FrameLayout) findViewById(R.id.touchoverlay_preview);

    // PlayPause Button
    mPlayPause = (ImageButton) findViewById(R.id.play_pause);
    // In this class, selected means paused: taps, completion, resume and configuration changes set
    // it to true when pausing, and only the start path sets it to false.
    mPlayPause.setImageDrawable(StateDrawables.createStateDrawable(this,
            R.drawable.pause_button,
            R.drawable.pause_button,
            R.drawable.play_button));
    mPlayPause.setSelected(true);
    mPlayPause.setVisibility(View.VISIBLE);
    mSeekBar = (AppCompatSeekBar) findViewById(R.id.seekBar);
    mSeekBar.setPadding(0, 0, 0, 0);
    mSeekBar.setProgress(0);
    mSeekBar.setOnSeekBarChangeListener(this);
    // Starts the first UpdateVideoTime chain, so the seek bar tracks the video from here on, even
    // while the video is hidden.
    myHandler.postDelayed(UpdateVideoTime, 100);
    mDuration = (TextView) findViewById(R.id.duration_text);
    mCurrentDuration = (TextView) findViewById(R.id.current_duration_text);
    mDuration.setTypeface(AADazzleApplication.getAppTypeface());
    mCurrentDuration.setTypeface(AADazzleApplication.getAppTypeface());

    // reset the player when playback completes
    video_player_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        mVideoPlayerStatus = false;
        video_player_view.seekTo(0);
        mPlayPause.setSelected(true);
        mPlayPause.setVisibility(View.VISIBLE);
        dummyImage.setVisibility(View.VISIBLE);
        video_player_view.setBackgroundColor(Color.TRANSPARENT);
      }
    });


    touchoverlay.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {

        video_player_view.setVisibility(View.VISIBLE);

        // While playing, a tap pauses only if the button is not selected, and the button grows
        // from zero to full size. While stopped, a tap starts playback and the button fades while
        // growing to 1.5x, then is hidden and reset to its normal alpha and scale.
        if (mVideoPlayerStatus) {

          if (!mPlayPause.isSelected()) {
            mPlayPause.setSelected(true);

            video_player_view.pause();
            mVideoPlayerStatus = false;
            mPlayPause.setVisibility(View.VISIBLE);
            mPlayPause.setAlpha(0.5f);
            mPlayPause.setScaleX(0f);
            mPlayPause.setScaleY(0f);
            mPlayPause.animate()
                    .alpha(1f)
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(500)
                    .withEndAction(new Runnable() {
                      @Override
                      public void run() {
                      }
                    })
                    .start();
          }


        } else {
          mVideoPlayerStatus = true;
          mProgressbar.setVisibility(View.VISIBLE);
          dummyImage.setVisibility(View.INVISIBLE);
          // Within a second of the enter transition, or before the first delayed start on older
          // versions, the start waits 1000 ms while the progress bar shows.
          if (playerstatus == false) {
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                mProgressbar.setVisibility(View.INVISIBLE);
                video_player_view.start();
                playerstatus = true;
              }
            }, 1000);
          } else {
            dummyImage.setVisibility(View.INVISIBLE);
            mProgressbar.setVisibility(View.INVISIBLE);
            video_player_view.start();

          }
          mPlayPause.setSelected(false);
          mPlayPause.setVisibility(View.VISIBLE);
          mPlayPause.setAlpha(1f);
          mPlayPause.setScaleX(0f);
          mPlayPause.setScaleY(0f);
          mPlayPause.animate()
                  .alpha(0.0f)
                  .scaleX(1.5f)
                  .scaleY(1.5f)
                  .setDuration(300)
                  .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                      mPlayPause.setVisibility(View.GONE);
                      mPlayPause.setAlpha(1.0f);
                      mPlayPause.setScaleX(1.0f);
                      mPlayPause.setScaleY(1.0f);
                    }
                  })
                  .start();

        }


        // Returning false leaves the event unconsumed.
        return false;
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    myHandler.removeCallbacksAndMessages(UpdateVideoTime);
    // Passing null clears every pending callback and message on myHandler, including the
    // UpdateVideoTime chain.
    myHandler.removeCallbacksAndMessages(null);
  }


  /**
   * Takes the same scan-then-chooser path as the API 22+ branch of shareOnSocialMedia, without the
   * version check.
   */
  private void shareVideoOnSocialMedias() {
    MediaScannerConnection.scanFile(context,
            new String[]{videoPath}, null,
            new MediaScannerConnection.OnScanCompletedListener() {

              public void onScanCompleted(String path, Uri uri) {

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_SUBJECT, "share");
                share.putExtra(Intent.EXTRA_TITLE, "share");
                share.putExtra(Intent.EXTRA_STREAM, uri);

                share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                context.startActivity(Intent.createChooser(share, "share"));


              }
            });
  }


  /**
   * When several rows match, the loop keeps the id of the last one in title order; with no row or
   * no cursor, the result is 0.
   */
  private static int getVideoIdFromMediaStore(String path, Context context) {
    ContentResolver resolver = context.getContentResolver();
    Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    Cursor cursor = resolver.query(
            videosUri,
            new String[]{MediaStore.Video.Media._ID},
            MediaStore.Video.Media.DATA + "=?",
            new String[]{path},
            MediaStore.Video.Media.TITLE + " ASC");
    int id = 0;
    if (cursor != null) {
      while (cursor.moveToNext()) {
        String column = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
        id = Integer.parseInt(column);
      }
      cursor.close();
    }
    return id;
  }

  /**
   * When several rows match, the last title in sort order is kept; with no row or no cursor, the
   * result is an empty string.
   */
  private static String getVideoTitleFromMediaStore(String path, Context context) {
    ContentResolver resolver = context.getContentResolver();
    Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    Cursor cursor = resolver.query(
            videosUri,
            new String[]{MediaStore.Video.Media.TITLE},
            MediaStore.Video.Media.DATA + "=?",
            new String[]{path},
            MediaStore.Video.Media.TITLE + " ASC");
    String title = "";
    if (cursor != null) {
      while (cursor.moveToNext()) {
        title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
      }
      cursor.close();
    }
    return title;
  }

  /**
   * Backs the custom share dialog; each row shows a target's label and icon, loaded through the
   * PackageManager that was passed in.
   */
  class AppAdapter extends ArrayAdapter<ResolveInfo> {

    private PackageManager pm = null;

    AppAdapter(PackageManager pm, List<ResolveInfo> apps) {
      super(AAVideoPlayerActivity.this, R.layout.share_list, apps);
      this.pm = pm;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A row is inflated only when the ListView has no recycled view to offer; bindView then
      // overwrites both of its fields.
      if (convertView == null) {
        convertView = newView(parent);
      }
      bindView(position, convertView);
      return (convertView);
    }

    private View newView(ViewGroup parent) {
      return (getLayoutInflater().inflate(R.layout.share_list, parent, false));
    }

    private void bindView(int position, View row) {
      TextView label = (TextView) row.findViewById(R.id.share_label);
      label.setText(getItem(position).loadLabel(pm));

      ImageView icon = (ImageView) row.findViewById(R.id.share_icon);
      icon.setImageDrawable(getItem(position).loadIcon(pm));
    }
  }
}
