/*
 * Plays the movie at key_movie_path in a VideoView and offers a share row, edit and delete. While
 * the screen is visible, it starts and binds the movie-maker service, whose binder hands back the
 * service object that edit and delete use. onStop pauses playback and unbinds. Edit sets the
 * service's edit type and closes this screen. Delete first asks for confirmation; it then stops
 * the service's work, removes the movie's gallery row, resets the slideshow selections and opens a
 * fresh slideshow screen.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.VideoView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.RateUsDialog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.VZMovieMakerService;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks.StopTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

/**
 * The finished slideshow movie: plays it, shares it, sends the user back to the summary screen to
 * edit it again, or deletes it and starts a new slideshow.
 */
public class AASlideshowMovieActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Passed to getService as this screen's name when the binding connects.
     */
    private static final String TAG = "DZSlideshowMovieActivity";

    /**
     * Null until the binding connects and again after it drops. Both edit and delete read it.
     */
    VZMovieMakerService mService;
    String mVideoPath;
    private VideoView mVideoView;
    /**
     * When the screen was opened from a notification, the rating prompt is skipped.
     */
    private boolean mLaunchedFromNotification;
    private boolean mIsAdShown;
    /**
     * Guards unbindService so it runs once per bind, because Android throws when asked to unbind a
     * connection that is not registered.
     */
    private boolean mBound;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((VZMovieMakerService.MovieMakerBinder) service).getService(TAG);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slideshow_movie);
        mVideoPath = getIntent().getStringExtra("key_movie_path");
        mLaunchedFromNotification = getIntent().getBooleanExtra("launched_from_notification", false);
        mIsAdShown = getIntent().getBooleanExtra("key_is_ad_shown", false);

        mVideoView = (VideoView) findViewById(R.id.movie_player_view);
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.setOnClickListener(this);
        findViewById(R.id.play_pause).setOnClickListener(this);
        findViewById(R.id.edit_movie).setOnClickListener(this);
        findViewById(R.id.delete_movie).setOnClickListener(this);
        RecyclerView shareList = (RecyclerView) findViewById(R.id.preview_share_list);
        shareList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The share row gets the same path the player uses.
        GlitchStarUtils.setupShareList(shareList, this, mVideoPath);

        // The rating prompt is only offered when no ad was shown on the way here.
        if (!mIsAdShown && !mLaunchedFromNotification && RateUsDialog.shouldPromptRating(this)) {
            new RateUsDialog().show(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        VZMovieMakerService.launch(this);
        VZMovieMakerService.bind(this, mConnection);
        mBound = true;
        // Resumes playback each time the screen becomes visible; onStop pauses it again.
        mVideoView.start();
    }

    @Override
    protected void onStop() {
        // Pausing first stops the video from playing on behind another screen.
        mVideoView.pause();
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.movie_player_view:
            case R.id.play_pause:
                // A tap on the video and a tap on the play button both toggle between play and
                // pause.
                if (mVideoView.isPlaying())
                    mVideoView.pause();
                else
                    mVideoView.start();
                break;

            case R.id.edit_movie:
                mVideoView.pause();
                // The rest runs as a later message on the UI thread, after the pause has taken
                // effect.
                mVideoView.post(new Runnable() {
                    public void run() {
                        try {
                            // With no binding yet, mService is null. The NullPointerException is
                            // caught, so the screen still closes without the edit type set.
                            AASlideshowMovieActivity.this.mService.setEditType(1);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        if (GlitchStarUtils.isLanguageFirst()) {
                            AAMakeMovieActivity.slideStyle = AAMakeMovieActivity.SlideStyle.LEFT_TO_RIGHT;
                        } else {
                            AAMakeMovieActivity.slideStyle = AAMakeMovieActivity.SlideStyle.RIGHT_TO_LEFT;
                        }
                        AASlideshowMovieActivity.this.finish();
                        AASlideshowMovieActivity.this.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    }
                });
                break;

            case R.id.delete_movie:
                mVideoView.pause();
                // All deletion work waits for the user's OK. Cancel leaves the movie, its files
                // and the app's state as they were, with playback paused.
                final DialogUtils.PositiveClickCallback deleteCallback = new DialogUtils.PositiveClickCallback() {
                    public void onPositiveClicked() {
                        AASlideshowMovieActivity.this.clearTitle();
                        new StopTask().launch(AASlideshowMovieActivity.this.mService);
                        // The path is turned into a MediaStore content URI through the video's
                        // _ID, and the row is deleted through the content resolver rather than as
                        // a plain file.
                        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, AASlideshowMovieActivity.getVideoIdFromMediaStore(AASlideshowMovieActivity.this.mVideoPath, AASlideshowMovieActivity.this));
                        AASlideshowMovieActivity.this.getContentResolver().delete(uri, null, null);
                        AADazzleApplication.setLibraryStatus(true);
                        Intent intent = new Intent(AASlideshowMovieActivity.this, AASlideshowActivity.class);
                        // These extras open the slideshow screen on its library with nothing
                        // carried over: no recommended tab, no outro logo and no saved selections.
                        intent.putExtra("parent_context", "main_screen");
                        intent.putExtra("key_show_recommended_tab", false);
                        intent.putExtra("key_show_library", true);
                        intent.putExtra("is_slideshow", true);
                        intent.putExtra("outro_logo", false);
                        intent.putExtra("save_selections", false);
                        // SINGLE_TOP reuses an AASlideshowActivity already at the top of the stack
                        // instead of stacking another one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Selections, Dropbox picks and the library count are reset before the new
                        // screen starts, so it opens empty.
                        AADazzleApplication.clearSelectedMedias(true);
                        AADazzleApplication.clearDropboxSelection();
                        AADazzleApplication.setLibraryCount(0);
                        AADazzleApplication.setLibraryStatus(false);
                        AASlideshowMovieActivity.this.startActivity(intent);
                        AASlideshowMovieActivity.this.finish();
                        AASlideshowMovieActivity.this.overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                    }
                };
                DialogUtils.showConfirmDialog(this, R.string.delete_confirm_text, R.string.ok, R.string.cancel, deleteCallback);
                break;
        }
    }

    /**
     * The movie is gone or done with, so the next slideshow starts without its title.
     */
    void clearTitle() {
        // apply() updates the in-memory preferences at once, so a slideshow started right after
        // already reads the cleared title.
        GlitchStarUtils.getPreferences(getApplicationContext()).edit()
                .putString(GlitchStarUtils.introTitleKey, "")
                .apply();
    }

    /**
     * The _ID of the movie's gallery row, as the preview screen finds it; 0 when nothing matches.
     */
    static int getVideoIdFromMediaStore(String filePath, Context context) {
        // Uses the same lookup as PreviewActivity, so both screens turn a path into a gallery row
        // in the same way.
        return PreviewActivity.getVideoIdFromMediaStore(filePath, context);
    }
}
