/*
 * Shows the list of slideshow themes and sends the chosen one to the movie-maker service and on to
 * the music selection screen. onStart launches and binds the service, and the connection callback
 * first restores service state if asked to, then starts the theme load task once; its results
 * reach the layout's ThemeFragment through onThemesReceived. A boolean intent extra picks the
 * mode: selector mode applies the theme and waits for a music result to hand back to its caller,
 * while the other mode sets the theme and simply opens the music screen. Back press and the
 * toolbar arrow leave the screen the same way.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnevex.cinema.moviesettings.VZTheme;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.ThemeFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks.ThemeLoadTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.VZMovieMakerService;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.io.File;

public class AAThemesActivity extends AppCompatActivity implements ThemeFragment.IThemePreviewClickListener, ThemeLoadTask.ThemeListener {

  private static final String TAG = "DZThemesActivity";
  private static final boolean VERBOSE = false;
  /**
   * Request codes that onActivityResult switches on: the theme detail screen and the music
   * selection screen.
   */
  private static final int REQUEST_THEME_DETAIL = 10;
  private static final int REQUEST_MUSIC = 11;
  /**
   * Extra that carries the whole parcelable theme to the detail screen.
   */
  public static final String KEY_THEME = "key_theme";
  /**
   * Boolean extra read in validateIntent and onNewIntent; it is false when missing.
   */
  public static final String KEY_IS_SELECTOR = "key_is_selector";
  private Fragment mFragment;
  private ThemeLoadTask mThemeFetchTask;
  /**
   * When true, back resets the title instead of finishing; it is written only through
   * updateThemeTitle.
   */
  private boolean mThemePreviewOpened = false;
  private TextView mToolbarThemeName;

  /**
   * These two flags gate one-time work in onServiceConnected, which runs again after every bind
   * made in onStart.
   */
  private boolean mIsFirstLaunch = true;
  private boolean mIsRestoreState = true;
  private boolean mIsThemeSelector;

  VZMovieMakerService mService;
  private ServiceConnection mConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      mService = ((VZMovieMakerService.MovieMakerBinder) binder).getService(TAG);
      // A service that is exporting sets both flags back to true, so restore and theme loading run
      // again even on a later connection.
      if (mService.isExporting()) {
        mIsFirstLaunch = true;
        mIsRestoreState = true;
      }
      if (mIsRestoreState) {
        try {
          mService.restoreState(AAThemesActivity.this);
          // Cleared only on success, so a restore that throws NullPointerException is retried on
          // the next connection.
          mIsRestoreState = false;
        } catch (NullPointerException e) {
          e.printStackTrace();
        }
      }

      if (mIsFirstLaunch) {
        // Cleared before launching, so a launch that throws IllegalStateException is not retried
        // unless an export resets the flag.
        mIsFirstLaunch = false;
        try {
          mThemeFetchTask.launch(mService);
        } catch (IllegalStateException e) {
          e.printStackTrace();
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // Later calls on mService then throw NullPointerException, which most callers catch and log.
      mService = null;
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    mIsFirstLaunch = true;
    // Service state is restored only when the activity is recreated from a saved bundle.
    mIsRestoreState = savedInstanceState != null;
    // Passing null keeps the framework from restoring fragments out of the bundle, while this
    // method still reads the bundle itself.
    super.onCreate(null);

    if (savedInstanceState != null) {
      try {
        // Reads back the list written under the same key in onSaveInstanceState.
        AADazzleApplication.setSelectedMedia(savedInstanceState.getStringArrayList("key_selected_media"));
      } catch (NullPointerException e) {
        e.printStackTrace();
      }
    }

    setContentView(R.layout.activity_dzthemes);

    /*
    * Fetch theme data
    * */
    mThemeFetchTask = new ThemeLoadTask(this);
    // The task is created before onStart binds the service, so it exists when onServiceConnected
    // launches it. Any exception is swallowed here, and if initToolbar throws, validateIntent is
    // skipped and mIsThemeSelector stays false.
    try {
      initToolbar();
      validateIntent();
    } catch (Exception e) {

    }
    // Fragment declared in the layout; onThemesReceived casts it to ThemeFragment.
    mFragment = getSupportFragmentManager().findFragmentById(R.id.theme_fragment);
  }

  /**
   * Initialize toolbar
   */
  private void initToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.themes_toolbar);
    mToolbarThemeName = (TextView) findViewById(R.id.theme_toolbar_theme_name);
    mToolbarThemeName.setText(R.string.select_theme_text);
    mToolbarThemeName.setTypeface(AADazzleApplication.getLibraryTypeface());

    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayShowTitleEnabled(false);
      getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    toolbar.setNavigationIcon(R.drawable.back_icon);
    if (toolbar.getNavigationIcon() != null)
      toolbar.getNavigationIcon().setAutoMirrored(true);
    // mutate gives this toolbar its own drawable state, so the alpha change does not reach other
    // users of the same icon.
    toolbar.getNavigationIcon().mutate().setAlpha(255);

    // Same exit path as onBackPressed.
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          if (mIsThemeSelector) {
            try {
              mService.loadTheme();
            } catch (NullPointerException e) {
              e.printStackTrace();
            }
          }
          if (mThemePreviewOpened)
            closeThemeDetailFragment();
          else {
            AADazzleApplication.setLibraryStatus(true);
            finish();
            if (mIsThemeSelector) {
              // Records a top-to-bottom slide style on AAMakeMovieActivity before this screen
              // slides down.
              AAMakeMovieActivity.slideStyle = AAMakeMovieActivity.SlideStyle.TOP_TO_BOTTOM;
              overridePendingTransition(R.anim.do_not_move, R.anim.activity_slide_out_down);
            } else {
              // Leaving uses the back animations when isLanguageFirst is false, the reverse of the
              // forward choice in startSlideShowMusicThemeActivity.
              if (!GlitchStarUtils.isLanguageFirst())
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
              else
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
          }
        } catch (Exception e) {

        }
      }
    });
  }

  /**
   * Act according to the intent received
   */
  private void validateIntent() {
    mIsThemeSelector = getIntent().getBooleanExtra(KEY_IS_SELECTOR, false);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    try {
      // Asks the service to free memory before the state is saved; NullPointerException is caught
      // when no service is bound.
      mService.releaseMemory();
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
    outState.putStringArrayList("key_selected_media", AADazzleApplication.getSelectedMedias());
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent makes later getIntent calls see the new extras, and the mode is read again from
    // them.
    setIntent(intent);
    mIsThemeSelector = intent.getBooleanExtra(KEY_IS_SELECTOR, false);
  }

  @Override
  public void onThemePreviewClick(VZTheme theme, ImageView themeCoverImage) {
    // The detail screen opens only with a network connection; without one, a dialog offers the
    // Wi-Fi settings.
    if (GlitchStarUtils.isNetworkConnected(this)) {
      Intent i = new Intent(this, AAThemeDetailActivity.class);
      i.putExtra("Theme", theme.getTitle());
      // The title goes under "Theme" and the parcelable theme under KEY_THEME; the detail result
      // is read back under "Theme".
      i.putExtra(KEY_THEME, theme);
      startActivityForResult(i, REQUEST_THEME_DETAIL);
      overridePendingTransition(R.anim.activity_bottom_up, R.anim.do_not_move);
    } else {
      DialogUtils.showThemedDialog(this,
              R.string.network_error,
              R.string.slideshow_network_alert,
              R.string.network_settings,
              R.string.no_thanks,
              new DialogUtils.PositiveClickListener() {
                @Override
                public void onPositiveClicked() {
                  startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                }
              }, null, null);
    }
  }

  @Override
  public void onThemeClick(VZTheme theme) {
    try {
      // The title is stored first, so it stays set even if a later step throws into the catch
      // below.
      AADazzleApplication.setmSlideshowTheme(theme.getTitle());
      sendAnalytics(theme);


      // A downloaded theme opens offline; any other theme needs a network connection.
      if (isThemeDownloaded(theme))
        startSlideShowMusicThemeActivity(theme);
      else {
        if (GlitchStarUtils.isNetworkConnected(this))
          startSlideShowMusicThemeActivity(theme);
        else {
          DialogUtils.showThemedDialog(this,
                  R.string.network_error,
                  R.string.slideshow_network_alert,
                  R.string.network_settings,
                  R.string.no_thanks,
                  new DialogUtils.PositiveClickListener() {
                    @Override
                    public void onPositiveClicked() {
                      startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                    }
                  }, null, null);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(this, getString(R.string.toast_couldnt_set_theme), Toast.LENGTH_SHORT).show();
    }
  }

  private void sendAnalytics(VZTheme theme) {
    // Counts image files among the selected media through GlitchStarUtils.
    GlitchStarUtils.countImageFiles(AADazzleApplication.getSelectedMedias());
  }

  private boolean isThemeDownloaded(VZTheme theme) {
    // A downloaded theme is a directory named after its title under slideshowResourcesDir.
    File downloadedTheme = new File(GlitchStarUtils.slideshowResourcesDir + File.separator + theme.getTitle());
    // The directory needs at least two entries: one holding a single file counts as not
    // downloaded. If list() returns null on an I/O error, the exception reaches onThemeClick's
    // catch.
    if (downloadedTheme.exists() && downloadedTheme.isDirectory() && downloadedTheme.list().length > 1)
      return true;
    else
      return false;
  }

  private void startSlideShowMusicThemeActivity(VZTheme theme) {
    try {
      // Selector mode applies the theme and opens music selection for a result handled under
      // REQUEST_MUSIC. A missing service shows a toast and finishes.
      if (mIsThemeSelector) {
        try {
          mService.applyTheme(theme);
          Intent intent = new Intent(this, AASlideshowMusicSelectionActivity.class);
          intent.putExtra(AAThemesActivity.KEY_IS_SELECTOR, true);
          intent.putExtra("Theme", theme);
          intent.putExtra("slide", true);
          startActivityForResult(intent, REQUEST_MUSIC);
          if (!GlitchStarUtils.isLanguageFirst())
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
          else
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        } catch (NullPointerException e) {
          e.printStackTrace();
          Toast.makeText(this, getString(R.string.toast_couldnt_set_theme), Toast.LENGTH_SHORT).show();
          finish();
        }
      } else {
        // setTheme is outside the inner try, so a missing service here reaches only the outer
        // catch: it is logged, with no toast.
        mService.setTheme(theme);
        try {
          startActivity(new Intent(this, AASlideshowMusicSelectionActivity.class));
          if (!GlitchStarUtils.isLanguageFirst())
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
          else
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        } catch (NullPointerException e) {
          e.printStackTrace();
          Toast.makeText(this, getString(R.string.toast_couldnt_set_theme), Toast.LENGTH_SHORT).show();
          finish();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Closing only resets the action bar elevation and the title; the preview flag is cleared by
   * updateThemeTitle.
   */
  private void closeThemeDetailFragment() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setElevation(0);
    }

    updateThemeTitle(null, false);
  }

  private void updateThemeTitle(String title, boolean showTheTheme) {
    // The flag follows the title, so back behaves according to what the toolbar shows.
    mThemePreviewOpened = showTheTheme;
    if (showTheTheme) {
      mToolbarThemeName.setText(title);
    } else {
      mToolbarThemeName.setText(R.string.select_theme_text);
    }
  }

  @Override
  public void onBackPressed() {
    // super is not called; this method finishes the activity itself, after the service reloads its
    // theme in selector mode.
    if (mIsThemeSelector) {
      try {
        mService.loadTheme();
      } catch (NullPointerException e) {
        e.printStackTrace();
      }
    }

    if (mThemePreviewOpened)
      closeThemeDetailFragment();
    else {
      AADazzleApplication.setLibraryStatus(true);
      finish();
      if (mIsThemeSelector) {
        AAMakeMovieActivity.slideStyle = AAMakeMovieActivity.SlideStyle.TOP_TO_BOTTOM;
        overridePendingTransition(R.anim.do_not_move, R.anim.activity_slide_out_down);
      } else {
        if (!GlitchStarUtils.isLanguageFirst())
          overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        else
          overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The service is started before binding; each start binds again, and onStop unbinds.
    VZMovieMakerService.launch(this);
    VZMovieMakerService.bind(this, mConnection);
  }

  @Override
  protected void onStop() {
    // Unbinding happens on every stop, including a bind still pending or already disconnected.
    try {
      // unbindService throws IllegalArgumentException when the connection is not registered; it is
      // only logged.
      unbindService(mConnection);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
    super.onStop();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results other than RESULT_OK, such as a cancel, are ignored.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case REQUEST_THEME_DETAIL:
          // The theme picked on the detail screen takes the same path as a direct tap, without the
          // download or network check.
          VZTheme theme = data.getParcelableExtra("Theme");
          startSlideShowMusicThemeActivity(theme);
          break;

        case REQUEST_MUSIC:
          try {
            // Sets the returned theme, then returns RESULT_OK with a "theme" Uri to the caller. If
            // data or the service is null, the NullPointerException is logged and the activity
            // stays open.
            mService.setTheme((VZTheme) data.getParcelableExtra("Theme"));
            Intent returnIntent = new Intent();
            returnIntent.setData(Uri.parse("theme"));
            setResult(RESULT_OK, returnIntent);

            finish();
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
          } catch (NullPointerException e) {
            e.printStackTrace();
          }
          break;
      }
    }
  }

  @Override
  public void onThemesReceived(VZTheme[] themes) {
    (((ThemeFragment) mFragment)).loadThemes(themes);
  }

  @Override
  public void onError(String msg) {
    // Load errors from the task are shown as a short toast.
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
  }
}
