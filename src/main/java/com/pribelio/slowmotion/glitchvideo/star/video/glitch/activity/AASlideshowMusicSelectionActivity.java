/*
 * Lets the user pick a slideshow soundtrack from two tabs: the theme's own music and the device's
 * music gallery. On each start it launches and binds VZMovieMakerService. On the first connection,
 * or when the theme has changed, it restores service state, fetches the theme's music list through
 * MusicLoadTask, and checks the theme's resource directory. That check either deletes stale
 * resources first or starts a zip download through ResourceDownloader. Theme-track previews run on
 * a dedicated looper thread that receives MediaPlayerHandler messages, and onCreate blocks until
 * that handler exists. A chosen track is either returned with setResult in selector mode or stored
 * on the service before AAMakeMovieActivity is opened.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnevex.cinema.moviesettings.VZTheme;
import com.obnevex.cinema.moviesettings.VZThemeMusic;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.BaseMusicAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.OrientationUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZMusicGallery;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZThemeMusicFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.ProgressbarFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ExportSettings;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.search.FloatingSearchView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.search.MediaControlListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.search.SearchCallback;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks.MusicLoadTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks.ResourceDownloader;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.VZMovieMakerService;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.ZipDownloadTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.ThemeMapper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.threads.FileDeleteThread;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.common.AppEngine;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AASlideshowMusicSelectionActivity extends AppCompatActivity implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
		BaseMusicAdapter.MusicPlayerCallback, DZThemeMusicFragment.ISoundtrackPreviewListener,
		ProgressbarFragment.DZProgressbarCallback, MediaControlListener,
		SearchCallback, MusicLoadTask.MusicListener, FileDeleteThread.OnFileDeletedListener, Runnable {

	/**
	 * Intent extra key. When true, a chosen track is returned to the caller with setResult instead
	 * of opening AAMakeMovieActivity, and backToHome uses the selector exit animations.
	 */
	public static final String KEY_IS_SELECTOR = "key_is_selector";
	/**
	 * Suffix added to the theme identifier to build the SharedPreferences key that stores the
	 * resource version last kept for that theme.
	 */
	public static final String RESOURCES = "_Resources";
	private static final boolean VERBOSE = false;
	private static final String TAG = "DZSlideshowMusicSelectionActivity";
	/**
	 * Appended to mResourceName to build the archive name that checkFileAndDownload requests.
	 */
	private static final String ZIP = ".zip";
	/**
	 * Monitor for the handshake between onCreate and run(): onCreate waits on it until the player
	 * thread has assigned mMediaPlayerHandler.
	 */
	private final Object mReadyLock = new Object();
	/**
	 * Index of the music gallery page. Index 0 is the theme music page, following the order in
	 * which initViewPager adds the fragments.
	 */
	private static final int POSITION_MUSIC = 1;

	private ViewPager mViewPager;
	private TabLayout mTabLayout;
	private Toolbar mToolbar;
	private MenuItem mSearchMenuItem;
	private RelativeLayout mNoThemeMusicPlaceholder;

	private WindowManager mWindowManager;
	private FloatingSearchView mSearchView;
	private DZMusicGallery mMusicGalleryFragment;
	private DZThemeMusicFragment mThemeMusicFragment;
	private TextView mTabTextView = null;

	private MediaPlayer mMediaPlayer;
	private MediaPlayerHandler mMediaPlayerHandler;
	private Thread mMediaPlayerThread;
	private VZTheme mCurrentTheme;

	/**
	 * Last page seen by onPageSelected. It is compared with the new position so that only a real
	 * change sets mPageChanged.
	 */
	private int mCurrentPage = 0;
	/**
	 * Value returned by getActivePath. In this class it is only ever reset to empty, by
	 * onAudioDeselected.
	 */
	private String mActivePath = "";
	/**
	 * When true, onCreateOptionsMenu expands the search view and switches to fullscreen.
	 * onCancelSearch clears it.
	 */
	private boolean searchActive = false;

	/**
	 * True once mSearchView has been added to the WindowManager. It guards the add in onResume
	 * against running twice and the removeView in onPause and onDestroy against removing a view
	 * that was never added.
	 */
	private boolean mSearchViewAdded = false;
	/**
	 * When true, the next service connection fetches the music list and checks resources, then
	 * clears this flag. An export in progress or a theme change sets it again.
	 */
	private boolean mIsFirstLaunch = true;
	/**
	 * Seeded in onCreate from whether a saved state exists. The service restores its state once,
	 * and then this flag is cleared.
	 */
	private boolean mIsRestoreState = true;
	/**
	 * Atomic because onPrepared sets it and the player thread reads and clears it. START_PLAYING
	 * only starts playback while it is true.
	 */
	private AtomicBoolean mIsMediaPlayerPrepared = new AtomicBoolean(false);

	/**
	 * Remote URL of the theme track being previewed, or empty when none is.
	 * onSoundtrackPreviewClick compares against it, so a second tap on the same track stops the
	 * preview.
	 */
	String mMediaPlayerPath = "";
	/**
	 * Last list delivered by onMusicReceived. While it is still null, onPageSelected treats it as
	 * non-empty and hides the placeholder.
	 */
	private VZThemeMusic[] mMusicList;
	private MusicLoadTask mMusicFetchTask;
	private ProgressBar mProgressBar;
	/**
	 * Resource directory for the theme: slideshowResourcesDir, a separator, then the theme
	 * identifier.
	 */
	private String mDestPath;
	/**
	 * Version name from ThemeMapper.getProjectPath. It forms the download archive name and is the
	 * value stored under the RESOURCES key.
	 */
	private String mResourceName;
	/**
	 * Fallback returned by the preferences lookup when no version has been stored for the theme
	 * yet.
	 */
	private String mDefaultResourceName;
	/**
	 * Taken from ThemeMapper.getThemeId. checkFileAndDownload treats the directory as complete
	 * when it holds at least this many entries.
	 */
	private int mFileCount;

	/**
	 * Attached to the ResourceDownloader singleton whenever a theme zip download starts or is
	 * restarted from the retry dialog.
	 */
	private ZipDownloadTask.ZipDownloadListener mThemeDownloadListener = new ZipDownloadTask.ZipDownloadListener() {

		@Override
		public void onProgressUpdate(int progress) {
		}

		@Override
		public void onDownloadError() {
			// Cancels the failed download first. The retry dialog is then shown only if the
			// activity is not finishing, because a dialog needs a live window.
			try {
				ResourceDownloader.getInstance().cancelDownload();
				if (isFinishing()) {
					return;
				}
				DialogUtils.showRetryDialog(AASlideshowMusicSelectionActivity.this,
						getString(R.string.slideshow_theme_download_failure),
						getString(R.string.retry),
						getString(R.string.cancel),
						new DialogUtils.PositiveClickListener() {

							@Override
							public void onPositiveClicked() {
								try {
									// Retry only restarts when a network is present, and it
									// reattaches this listener, so another failure brings the
									// dialog back. When offline it shows only a toast.
									if (GlitchStarUtils.isNetworkConnected(AASlideshowMusicSelectionActivity.this)) {
										ResourceDownloader.getInstance().restartDownload();
										ResourceDownloader.getInstance().setDownloadListener(mThemeDownloadListener);
									} else {
										Toast.makeText(AASlideshowMusicSelectionActivity.this,
												getString(R.string.toast_not_connected_to_network),
												Toast.LENGTH_SHORT)
												.show();
									}
								} catch (Exception error) {

								}
							}
						},
						null,
						false);

			} catch (Exception error) {

			}
		}

		@Override
		public void onDownloadComplete(String message) {
			// Same outcome as the complete-directory branch of checkFileAndDownload: the theme is
			// marked ready and the downloader is set resumable.
			try {
				GlitchStarUtils.countImageFiles(AADazzleApplication.getSelectedMedias());
				AppEngine.setThemeReady(mTheme, true);
				ResourceDownloader.getInstance().setResumable(true);
			} catch (Exception e) {

			}
		}

		@Override
		public void onDownloadCancelled() {

		}
	};
	/**
	 * Identifier of the theme whose resources are managed. It comes from the Intent's Theme if one
	 * was passed, otherwise from the service's current movie theme.
	 */
	private String mTheme;
	private boolean mIsSelector;

	/**
	 * Null until the binding completes and again after a disconnect. Calls made through it sit
	 * inside try blocks, which catch the resulting NullPointerException.
	 */
	VZMovieMakerService mService;
	/**
	 * Set in onStart after binding and cleared in onStop after unbinding, so unbindService runs
	 * only once per bind.
	 */
	private boolean mBound;

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to the service's own binder type, and getService receives TAG as
			// its argument.
			VZMovieMakerService.MovieMakerBinder moviemaker_binder = (VZMovieMakerService.MovieMakerBinder) service;
			mService = moviemaker_binder.getService(TAG);
			// An export running in the service forces both a state restore and a fresh music fetch
			// on this connection.
			if (mService.isExporting()) {
				mIsFirstLaunch = true;
				mIsRestoreState = true;
			}
			try {
				// shouldReload compares the service theme with the name the fragment last showed.
				// A different theme clears the fragment's list and forces a new fetch below.
				if (shouldReload(mService.getMovieTheme().getIdentifier())) {
					mIsFirstLaunch = true;
					if (null != mThemeMusicFragment) {
						mThemeMusicFragment.clear();
					}
				}
			} catch (Exception e) {

			}

			// Restores only once per saved state. If restoreState throws, the flag stays true and
			// the restore is tried again on the next connection.
			if (mIsRestoreState) {
				try {
					mService.restoreState(AASlideshowMusicSelectionActivity.this);
					mIsRestoreState = false;
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			// Reconnections with the same theme, for example after onStop and onStart, end here,
			// so the list is not fetched again.
			if (!mIsFirstLaunch) {
				return;
			}
			mIsFirstLaunch = false;
			try {
				// A fresh task is created per connection. Its result arrives through
				// onMusicReceived or onError(String).
				mMusicFetchTask = new MusicLoadTask(AASlideshowMusicSelectionActivity.this);
				mMusicFetchTask.launch(mService);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			downloadResourcesIfNeeded();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Computed before super.onCreate, which receives null. The framework therefore restores no
		// fragments from the bundle, and only the selected media list is restored by hand below.
		mIsRestoreState = savedInstanceState != null;
		super.onCreate(null);
		if (savedInstanceState != null) {
			try {
				AADazzleApplication.setSelectedMedia(savedInstanceState.getStringArrayList("key_selected_media"));
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		mIsFirstLaunch = true;
		mMusicFetchTask = new MusicLoadTask(this);
		setContentView(R.layout.activity_dzslideshow_music_selection);
		// Missing extra means false, which selects the non-selector flow that opens
		// AAMakeMovieActivity.
		mIsSelector = getIntent().getBooleanExtra(KEY_IS_SELECTOR, false);
		try {
			mCurrentTheme = getIntent().getParcelableExtra("Theme");
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// The preview player runs on its own looper thread; wait until its handler exists
		mMediaPlayerThread = new Thread(this, TAG);
		// The thread is started while this lock is held, so run() cannot notify before wait
		// begins. wait releases the lock and returns once run() has assigned mMediaPlayerHandler,
		// which page changes and onPause need.
		synchronized (mReadyLock) {
			mMediaPlayerThread.start();
			try {
				mReadyLock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		setupViews();
	}

	/**
	 * Resolves the theme identifier, derives the resource names, count and directory from
	 * ThemeMapper, and hands off to deleteResourcesIfRequired. It is called only from
	 * onServiceConnected, where mService is set.
	 */
	private void downloadResourcesIfNeeded() {
		try {
			if (mCurrentTheme != null) {
				mTheme = mCurrentTheme.getIdentifier();
			} else {
				mTheme = mService.getMovieTheme().getIdentifier();
			}

			if (mTheme == null) {
				Toast.makeText(this, getString(R.string.toast_error), Toast.LENGTH_SHORT).show();
				finish();
			}

			mResourceName = ThemeMapper.getProjectPath(mTheme);
			mDefaultResourceName = ThemeMapper.getReleaseName(mTheme);
			mFileCount = ThemeMapper.getThemeId(mTheme);
			// Example: theme "neon" gives slideshowResourcesDir + "/neon" on Unix-like file
			// systems.
			mDestPath = GlitchStarUtils.slideshowResourcesDir + File.separator + mTheme;
			deleteResourcesIfRequired(mResourceName, mDestPath);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares the stored version with versionName. On a match it checks or downloads right away
	 * and stores the version. On a mismatch it deletes the old directory on another thread, and
	 * onFileDeleted then does the check and store. With nothing stored, the lookup returns
	 * mDefaultResourceName, so a theme whose release name equals its project path counts as
	 * current.
	 */
	private void deleteResourcesIfRequired(String versionName, String destPath) {
		SharedPreferences sharedPrefs = GlitchStarUtils.getPreferences(this);
		String savedVersion = sharedPrefs.getString(mTheme + RESOURCES, mDefaultResourceName);
		if (!savedVersion.equals(versionName)) {
			FileDeleteThread.deleteFile(destPath, this);
		} else {
			checkFileAndDownload();
			sharedPrefs.edit()
					.putString(mTheme + RESOURCES, versionName)
					.apply();
		}
	}

	/**
	 * Counts only direct entries of the directory. It returns 0 when the path is missing or is not
	 * a directory, because listFiles returns null then.
	 */
	private int numberOfItemsInFolder(String path) {
		File file = new File(path);
		File[] files = file.listFiles();
		if (files != null) {
			return files.length;
		}
		return 0;
	}

	private void setupViews() {
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		((TextView) findViewById(R.id.theme_music_toolbar_soundtrack_name)).setText(R.string.select_soundtrack);
		Typeface typeFace = AADazzleApplication.getLibraryTypeface();
		((TextView) findViewById(R.id.theme_music_toolbar_soundtrack_name)).setTypeface(typeFace);

		mViewPager = (ViewPager) findViewById(R.id.slideshow_music_view_pager);
		// Mirrors the pager for the layout direction reported by OrientationUtils.
		mViewPager.setRotationY(OrientationUtils.getRotationDegrees());
		mTabLayout = (TabLayout) findViewById(R.id.slideshow_music_tabs);
		mNoThemeMusicPlaceholder = (RelativeLayout) findViewById(R.id.music_placeholder);
		TextView retryLoad = (TextView) findViewById(R.id.retry_load);
		TextView noMusic = (TextView) findViewById(R.id.no_music_text);
		noMusic.setTypeface(AADazzleApplication.getLibraryTypeface());
		TextView goback = (TextView) findViewById(R.id.go_back_text);
		goback.setTypeface(AADazzleApplication.getLibraryTypeface());

		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mProgressBar.setVisibility(View.GONE);
		// Retry shows the spinner, hides the empty placeholder, and starts a new MusicLoadTask
		// whose result arrives in onMusicReceived.
		retryLoad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					mProgressBar.setVisibility(View.VISIBLE);
					mNoThemeMusicPlaceholder.setVisibility(View.GONE);
					new MusicLoadTask(AASlideshowMusicSelectionActivity.this)
							.launch(mService);
				} catch (Exception e) {

				}
			}
		});
		// Creates both fragments and the pager. The theme list stays empty until the service
		// connects and the fetch returns.
		showThemeMusicFragment();
	}

	/**
	 * Called from every onResume, so the toolbar and its back action are set up again after each
	 * pause.
	 */
	private void setupActionBar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar_slideshow_music);

		mToolbar.setNavigationIcon(R.drawable.back_icon);

		if (mToolbar.getNavigationIcon() != null) {
			mToolbar.getNavigationIcon().setAutoMirrored(true);
		}

		// getNavigationIcon is non-null here because it was set just above. mutate gives this
		// toolbar its own drawable state, so setting alpha does not touch other users of the same
		// resource.
		mToolbar.getNavigationIcon().mutate().setAlpha(0xff);

		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setElevation(0);

		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				backToHome();
			}
		});
	}

	/**
	 * Stops any gallery preview, finishes, then chooses the exit animation. Calling
	 * overridePendingTransition right after finish applies it to this activity's exit.
	 */
	public void backToHome() {
		if (mMusicGalleryFragment != null) {
			mMusicGalleryFragment.stopMediaPlayer();
		}
		finish();
		if (mIsSelector) {
			// A selector launched with the "slide" extra slides back horizontally. Otherwise it
			// sets AAMakeMovieActivity's static slideStyle to TOP_TO_BOTTOM and slides out
			// downward.
			if (getIntent().getExtras().getBoolean("slide")) {
				overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
			} else {
				AAMakeMovieActivity.slideStyle = AAMakeMovieActivity.SlideStyle.TOP_TO_BOTTOM;
				overridePendingTransition(R.anim.do_not_move, R.anim.activity_slide_out_down);
			}
		} else {
			// isLanguageFirst chooses between the two mirrored horizontal animation pairs.
			if (!GlitchStarUtils.isLanguageFirst()) {
				overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
			} else {
				overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			}
		}
	}

	/**
	 * The search item shows only when the gallery fragment reports music. On page 0 it is then
	 * hidden regardless of the gallery.
	 */
	private void updateSearch() {
		if (mSearchMenuItem != null) {
			if (mMusicGalleryFragment != null) {
				mSearchMenuItem.setVisible(mMusicGalleryFragment.hasMusic());
			} else {
				mSearchMenuItem.setVisible(false);
			}
		}
		if (mViewPager.getCurrentItem() == 0) {
			mSearchMenuItem.setVisible(false);
		}
	}

	private void showThemeMusicFragment() {
		Bundle args = new Bundle();
		args.putBoolean("isSlideshow", true);
		mThemeMusicFragment = new DZThemeMusicFragment();
		mMusicGalleryFragment = new DZMusicGallery();
		mMusicGalleryFragment.setArguments(args);
		initViewPager();
	}

	private void initViewPager() {
		mTabLayout.setTabTextColors(GlitchStarUtils.getColorCompat(AASlideshowMusicSelectionActivity.this, R.color.transparent_white),
				GlitchStarUtils.getColorCompat(AASlideshowMusicSelectionActivity.this, R.color.white));
		mTabLayout.setSelectedTabIndicatorColor(Color.WHITE);

		changeTabsFont();
		addTabListener();

		ArrayList<String> pageTitle = new ArrayList<String>();
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		// The order of the add calls fixes the page indices: 0 is theme music and 1 is the
		// gallery, which is what POSITION_MUSIC and onPageSelected expect.
		fragments.add(mThemeMusicFragment);
		pageTitle.add(getResources().getString(R.string.theme_music));

		fragments.add(mMusicGalleryFragment);
		pageTitle.add(getResources().getString(R.string.music_tab_my_music));

		MusicPager galleryPager = new MusicPager(getSupportFragmentManager(), fragments, pageTitle);
		mViewPager.setAdapter(galleryPager);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Carries a page change from onPageSelected until scrolling settles.
			private boolean mPageChanged = false;

			private void disableActiveTrack() {
				onAudioDeselected();
				mMusicGalleryFragment.disableActiveTrack();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				if (mCurrentPage != position) {
					mCurrentPage = position;
					mPageChanged = true;
				}
				// Going to the theme page stops the gallery player. The placeholder appears only
				// when a list has arrived and is empty.
				if (position == 0) {
					if (mMusicGalleryFragment != null) {
						mMusicGalleryFragment.stopMediaPlayer();
					}
					if (mMusicList != null && mMusicList.length == 0) {
						mNoThemeMusicPlaceholder.setVisibility(View.VISIBLE);
					} else {
						mNoThemeMusicPlaceholder.setVisibility(View.GONE);
					}
				}
				// Going to the gallery stops the theme preview and hides the theme page's empty
				// placeholder.
				if (position == 1) {
					stopMediaPlayer();
					hideNoMusicPlaceHolder();
				}
				// Every page switch closes the search view and recomputes the search item's
				// visibility.
				onCancelSearch();
				updateSearch();
				if (position == POSITION_MUSIC) {

				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Deselection waits for SCROLL_STATE_IDLE, so the active track is cleared once the
				// swipe has finished rather than while it is still moving.
				if (mPageChanged && state == ViewPager.SCROLL_STATE_IDLE) {
					disableActiveTrack();
					mPageChanged = false;
				}
			}
		});

		// Builds the tabs from the adapter's page titles.
		mTabLayout.setupWithViewPager(mViewPager);
	}

	private void hideNoMusicPlaceHolder() {
		mNoThemeMusicPlaceholder.setVisibility(View.GONE);
	}

	/**
	 * Queues STOP_MEDIA_PLAYER so the release runs on the player thread, then resets the theme
	 * fragment's play state and spinner. The preview path is cleared only when that fragment
	 * exists.
	 */
	private void stopMediaPlayer() {
		mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.STOP_MEDIA_PLAYER));
		if (null != mThemeMusicFragment) {
			mThemeMusicFragment.updateUIOnMediaPLayerComplete();
			mThemeMusicFragment.updateProgressBarVisibility(false);
			mMediaPlayerPath = "";
		}
	}

	private void addTabListener() {
		mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Reaches into TabLayout's internal view tree: child 0 is the tab strip, each tab
				// is a LinearLayout, and its child 1 is taken as the label. The previous label is
				// remembered so that both labels get the library typeface.
				mTabLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.app_accent_pink, null));
				ViewGroup vg = (ViewGroup) mTabLayout.getChildAt(0);
				LinearLayout vgTab = (LinearLayout) vg.getChildAt(tab.getPosition());
				TextView tabTextView = (TextView) vgTab.getChildAt(1);
				tabTextView.setTypeface(AADazzleApplication.getLibraryTypeface(), Typeface.NORMAL);
				if (mTabTextView != null)
					mTabTextView.setTypeface(AADazzleApplication.getLibraryTypeface(), Typeface.NORMAL);
				mTabTextView = tabTextView;
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

		});
	}

	/**
	 * Walks every tab view in the strip and sets the app typeface on each TextView child it finds.
	 */
	private void changeTabsFont() {
		ViewGroup vg = (ViewGroup) mTabLayout.getChildAt(0);
		int tabsCount = vg.getChildCount();
		Typeface typeFace = AADazzleApplication.getAppTypeface();
		for (int j = 0; j < tabsCount; j++) {
			ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
			int tabChildsCount = vgTab.getChildCount();
			for (int i = 0; i < tabChildsCount; i++) {
				View tabViewChild = vgTab.getChildAt(i);
				if (tabViewChild instanceof TextView) {
					((TextView) tabViewChild).setTypeface(typeFace, Typeface.NORMAL);
				}
			}
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	/**
	 * Reports that nothing is playing, and pausePlayer below does nothing.
	 */
	@Override
	public boolean isPlaying() {
		return false;
	}

	@Override
	public void pausePlayer() {

	}

	@Override
	public void onFragmentClosed() {

	}

	/**
	 * Routes volume keys back to the default stream and stops both previews. It also removes the
	 * floating search view, because a view added through WindowManager is not part of the activity
	 * layout and has to be removed explicitly.
	 */
	@Override
	protected void onPause() {
		setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
		mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.STOP_MEDIA_PLAYER));
		mMediaPlayerPath = "";
		mThemeMusicFragment.updateUIOnMediaPLayerComplete();
		if (mMusicGalleryFragment != null) {
			mMusicGalleryFragment.stopMediaPlayer();
		}

		if (mSearchViewAdded) {
			if (mWindowManager != null) {
				mSearchView.collapseSearch();
				mSearchView.setOnSearchListener(null);
				mSearchView.setSearchResultsListener(null);
				mSearchView.releaseView();

				mWindowManager.removeView(mSearchView);
				mSearchView = null;
			}
			mSearchViewAdded = false;
		}
		// Drops the reference even when the view was never added, so onResume always builds a new
		// one.
		if (mSearchView != null) {
			mSearchView = null;
		}

		super.onPause();
	}

	/**
	 * Requests audio focus, routes volume keys to the music stream, and builds a new floating
	 * search view, because onPause discarded the previous one.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		GlitchStarUtils.requestAudioFocus(this);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mSearchView = new FloatingSearchView(this);
		mSearchView.setOnSearchListener(this);
		mSearchView.setSearchResultsListener(this);
		mSearchView.setHintText(getString(R.string.search_music));

		setupActionBar();
		try {
			if (mToolbar != null) {
				// Adding the view is posted, so it runs after onResume returns. mSearchViewAdded
				// stops a second add if the post runs more than once before onPause.
				mToolbar.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (!mSearchViewAdded && mWindowManager != null) {
								mWindowManager.addView(mSearchView, FloatingSearchView.createLayoutParams(AASlideshowMusicSelectionActivity.this));
								mSearchViewAdded = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_music_gallary, menu);
		mSearchMenuItem = menu.findItem(R.id.search);
		updateSearch();
		MenuItem done = menu.findItem(R.id.action_done);

		done.setVisible(false);
		// Reopens the search view after the menu is rebuilt while searchActive is true, unless the
		// activity is finishing.
		if (searchActive) {
			if (!isFinishing()) {
				mSearchView.expandSearch();
			}
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Expands the floating search, recolours the tab bar, and then focuses the input
			// through openKeyboard.
			case R.id.search:

				try {
					mSearchView.expandSearch();
					mTabLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.app_accent_pink, null));
				} catch (Exception e) {
				}
				openKeyboard();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;

	}

	/**
	 * After a 200 ms delay, dispatches a synthetic down and up touch at (0, 0) to the search
	 * field, so it reacts as if the user had tapped it.
	 */
	private void openKeyboard() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					mSearchView.getSearchView().dispatchTouchEvent(
							MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
									MotionEvent.ACTION_DOWN, 0, 0, 0));
					mSearchView.getSearchView().dispatchTouchEvent(
							MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
									MotionEvent.ACTION_UP, 0, 0, 0));
				} catch (Exception e) {

				}
			}
		}, 200);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplies FLAG_FULLSCREEN on every focus change, so fullscreen comes back after dialogs
		// or the keyboard take focus.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onBackPressed() {
		backToHome();
	}

	public void error(String msg) {
	}

	/**
	 * A gallery track was chosen. The gallery preview stops and the path goes to the service. A
	 * selector returns the path as data and as the "soundtrack_path" extra, together with the
	 * theme. Otherwise it opens AAMakeMovieActivity with a slide direction chosen by
	 * isLanguageFirst. It returns true in every branch.
	 */
	@Override
	public boolean onAudioSelected(ExportSettings audio) {
		sendPreviewAnalytics(audio);
		if (mMusicGalleryFragment != null) {
			mMusicGalleryFragment.stopMediaPlayer();
		}

		if (mIsSelector) {
			try {
				mService.setMusicPath(audio.getPath());
				Intent returnIntent = new Intent();
				returnIntent.setData(Uri.parse(audio.getPath()));
				returnIntent.putExtra("soundtrack_path", audio.getPath());
				returnIntent.putExtra("Theme", mCurrentTheme);
				setResult(RESULT_OK, returnIntent);
				finish();
				overridePendingTransition(R.anim.do_not_move, R.anim.activity_slide_out_down);
			} catch (NullPointerException e) {
				e.printStackTrace();
				Toast.makeText(AASlideshowMusicSelectionActivity.this,
						getString(R.string.toast_couldnt_add_music),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			try {
				mService.setMusicPath(audio.getPath());
				Intent intent = new Intent(AASlideshowMusicSelectionActivity.this, AAMakeMovieActivity.class);
				if (!GlitchStarUtils.isLanguageFirst()) {
					AAMakeMovieActivity.slideStyle = AAMakeMovieActivity.SlideStyle.RIGHT_TO_LEFT;
				} else {
					AAMakeMovieActivity.slideStyle = AAMakeMovieActivity.SlideStyle.LEFT_TO_RIGHT;
				}
				// Clears the theme download listener before opening AAMakeMovieActivity.
				ResourceDownloader.getInstance()
						.setDownloadListener(null);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			} catch (NullPointerException e) {
				e.printStackTrace();
				Toast.makeText(AASlideshowMusicSelectionActivity.this,
						getString(R.string.toast_couldnt_add_music),
						Toast.LENGTH_SHORT).show();
			}
		}
		return true;
	}

	@Override
	public void onAudioDeselected() {
		// Clearing the path is the only state this class keeps for a gallery selection.
		mActivePath = "";
	}

	@Override
	public String getActivePath() {
		return mActivePath;
	}

	@Override
	public void updateMusicControls() {

	}

	@Override
	public void onNoMusicAvailable() {
		// With no gallery music, the pager switches back to the theme page, with animation.
		mViewPager.setCurrentItem(0, true);
	}

	/**
	 * Acts as a toggle. The same remote URL stops the preview. A different track starts streaming
	 * from getPreviewLocation when online and stores getRemoteMusicUrl, so later taps are matched
	 * by the remote URL. When offline it stops playback, offers Wi-Fi settings and resets the
	 * fragment's UI.
	 */
	@Override
	public void onSoundtrackPreviewClick(VZThemeMusic music) {
		if (mMediaPlayerPath.equals(music.getRemoteMusicUrl())) {
			mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.STOP_MEDIA_PLAYER));
			mMediaPlayerPath = "";
		} else {
			if (GlitchStarUtils.isNetworkConnected(this)) {
				mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.START_MEDIA_PLAYER,
						music.getPreviewLocation()));
				mMediaPlayerPath = music.getRemoteMusicUrl();
				// Refreshes the image file count for the selected media, as the other branches
				// that touch theme resources do.
				GlitchStarUtils.countImageFiles(AADazzleApplication.getSelectedMedias());
			} else {
				mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.STOP_MEDIA_PLAYER));
				DialogUtils.showNetworkDialog(this,
						R.string.network_error,
						R.string.slideshow_network_alert,
						R.string.network_settings,
						R.string.no_thanks,
						new DialogUtils.PositiveClickListener() {
							@Override
							public void onPositiveClicked() {
								startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
							}
						},
						null,
						null);
				if (null != mThemeMusicFragment) {
					mThemeMusicFragment.updateProgressBarVisibility(false);
					mThemeMusicFragment.updateUIOnMediaPLayerComplete();
				}
				mMediaPlayerPath = "";
			}
		}
	}

	/**
	 * Builds the local file path from the URL's last segment, including its leading slash. For
	 * example ".../tracks/song.mp3" gives slideshowResourcesDir + "/song.mp3". A URL with no "/"
	 * makes lastIndexOf return -1, and a null URL throws. Both exceptions fall back to
	 * getLocationInDevice.
	 */
	private String getFilePath(VZThemeMusic musicItem) {
		try {
			String musicPath = musicItem.getRemoteMusicUrl()
					.substring(musicItem.getRemoteMusicUrl().lastIndexOf("/"), musicItem.getRemoteMusicUrl().length());
			musicPath = GlitchStarUtils.slideshowResourcesDir + musicPath;
			return musicPath;
		} catch (Exception e) {
			e.printStackTrace();
			return musicItem.getLocationInDevice();
		}
	}

	@Override
	public void onSoundtrackClick(VZThemeMusic music) {
		// Downloaded state comes from whether the local file exists. It is recomputed on each
		// click instead of trusting the item's earlier flag.
		File file = new File(getFilePath(music));
		music.setDownloaded(file.exists());
		// Goes ahead if the track is local or the device is online, pointing a local track at its
		// file first. Otherwise it shows the network dialog and selects nothing.
		if (music.isDownloaded() || isNetworkConnected()) {
			if (music.isDownloaded()) {
				music.setLocationInDevice(getFilePath(music));
			}
			// A selector returns the track's identifier as the result data, together with the
			// theme, after storing the track on the service.
			if (mIsSelector) {
				try {
					mService.setThemeMusic(music);
					Intent returnIntent = new Intent();
					returnIntent.setData(Uri.parse(music.getIdentifier()));
					returnIntent.putExtra("Theme", mCurrentTheme);
					setResult(RESULT_OK, returnIntent);
					finish();
					overridePendingTransition(R.anim.do_not_move, R.anim.activity_slide_out_down);
				} catch (NullPointerException e) {
					e.printStackTrace();
					Toast.makeText(AASlideshowMusicSelectionActivity.this,
							getString(R.string.toast_couldnt_add_music),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				try {
					mService.setThemeMusic(music);
					Intent intent = new Intent(AASlideshowMusicSelectionActivity.this, AAMakeMovieActivity.class);
					if (!GlitchStarUtils.isLanguageFirst()) {
						AAMakeMovieActivity.slideStyle = AAMakeMovieActivity.SlideStyle.RIGHT_TO_LEFT;
					} else {
						AAMakeMovieActivity.slideStyle = AAMakeMovieActivity.SlideStyle.LEFT_TO_RIGHT;
					}
					GlitchStarUtils.countImageFiles(AADazzleApplication.getSelectedMedias());
					ResourceDownloader.getInstance()
							.setDownloadListener(null);
					startActivity(intent);
					// Unlike onAudioSelected, the enter animation here also depends on
					// isLanguageFirst.
					if (!GlitchStarUtils.isLanguageFirst()) {
						overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
					} else {
						overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			// Runs after either branch, even when the service call threw, so the fragment leaves
			// its loading and playing state.
			mThemeMusicFragment.updateUIonDownloadComplete();
			mThemeMusicFragment.updateUIOnMediaPLayerComplete();
		} else {
			DialogUtils.showNetworkDialog(this,
					R.string.network_error,
					R.string.slideshow_network_alert,
					R.string.network_settings,
					R.string.no_thanks,
					new DialogUtils.PositiveClickListener() {
						@Override
						public void onPositiveClicked() {
							startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
						}
					},
					null,
					null);
		}
	}

	/**
	 * Also returns true while a connection is still being set up. It returns false when there is
	 * no active network.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnectedOrConnecting());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Asks the service to release memory, then saves the selected media list that onCreate
		// restores by hand.
		try {
			mService.releaseMemory();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		outState.putStringArrayList("key_selected_media", AADazzleApplication.getSelectedMedias());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onScroll() {

	}

	@Override
	public void onSearch(String query) {
		// Search text filters only the gallery fragment. The theme music list is not searched.
		mMusicGalleryFragment.applyFilter(query);
	}

	@Override
	public void onItemClicked(String item) {

	}

	@Override
	public void searchViewOpened() {
		mMusicGalleryFragment.searchOpened();
	}

	@Override
	public void searchViewClosed() {
		mMusicGalleryFragment.searchClosed();
	}

	@Override
	public void onHidingKeyboard() {

	}

	@Override
	public void onCancelSearch() {
		// Clears searchActive first, so a menu rebuild does not reopen the search. Collapses the
		// view only if it exists, because mSearchView is null between onPause and onResume.
		searchActive = false;
		if (mSearchView != null) {
			mSearchView.collapseSearch();
		}
	}

	@Override
	public void onClearSearch() {
		mMusicGalleryFragment.clearSearch();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Playback reached the end, so only the theme fragment's play state is reset.
		if (null != mThemeMusicFragment) {
			mThemeMusicFragment.updateUIOnMediaPLayerComplete();
		}
	}

	/**
	 * Shows a network toast, resets the fragment UI and clears the preview path. Returning false
	 * means MediaPlayer then also calls onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Toast.makeText(this, getString(R.string.toast_check_network), Toast.LENGTH_SHORT).show();
		mThemeMusicFragment.updateUIOnMediaPLayerComplete();
		mThemeMusicFragment.updateProgressBarVisibility(false);
		mMediaPlayerPath = "";
		return false;
	}

	/**
	 * Marks the player prepared and queues START_PLAYING instead of calling start here. It hides
	 * the spinner and adds an info listener that shows the spinner while buffering and hides it
	 * when buffering ends.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		mIsMediaPlayerPrepared.set(true);
		mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.START_PLAYING));
		if (null != mThemeMusicFragment) {
			mThemeMusicFragment.updateProgressBarVisibility(false);
		}
		mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (null != mThemeMusicFragment) {
					if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
						mThemeMusicFragment.updateProgressBarVisibility(true);
					} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
						mThemeMusicFragment.updateProgressBarVisibility(false);
					}
				}
				return true;
			}
		});
	}

	/**
	 * Created in run() after Looper.prepare, so handleMessage runs on mMediaPlayerThread and every
	 * player create, start and release happens on that thread.
	 */
	private class MediaPlayerHandler extends Handler {

		/**
		 * Message codes. For START_MEDIA_PLAYER, obj carries the data source path as a String.
		 */
		final static int START_MEDIA_PLAYER = 0;
		final static int STOP_MEDIA_PLAYER = 1;
		final static int RELEASE_PLAYER = 2;
		final static int START_PLAYING = 3;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case START_MEDIA_PLAYER:
					// Releases any current player first, so only one preview exists at a time.
					// prepareAsync returns at once, and onPrepared later sends START_PLAYING. Only
					// IOException from setDataSource is caught.
					releasePlayer();
					mMediaPlayer = new MediaPlayer();
					String path = (String) msg.obj;
					try {
						mMediaPlayer.setDataSource(path);
						mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mMediaPlayer.prepareAsync();
						mMediaPlayer.setOnBufferingUpdateListener(AASlideshowMusicSelectionActivity.this);
						mMediaPlayer.setOnCompletionListener(AASlideshowMusicSelectionActivity.this);
						mMediaPlayer.setOnErrorListener(AASlideshowMusicSelectionActivity.this);
						mMediaPlayer.setOnPreparedListener(AASlideshowMusicSelectionActivity.this);
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case STOP_MEDIA_PLAYER:
					releasePlayer();
					break;

				// Releases the player and quits this looper, which ends Looper.loop in run() and
				// lets the thread finish.
				case RELEASE_PLAYER:
					releasePlayer();
					Looper looper = Looper.myLooper();
					looper.quit();
					break;

				case START_PLAYING:
					// A STOP handled between onPrepared and this message nulls the player and
					// clears the flag, so a stale START_PLAYING does nothing.
					if (mMediaPlayer != null && mIsMediaPlayerPrepared.get()) {
						mMediaPlayer.start();
					}
					break;
				default:
					break;
			}
		}

		/**
		 * stop, reset and release, then drops the reference. The prepared flag is cleared even
		 * when there was no player.
		 */
		private void releasePlayer() {
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			mIsMediaPlayerPrepared.set(false);
		}
	}

	/**
	 * Serves a fixed list of fragments with matching titles. FragmentPagerAdapter calls getItem
	 * only when it has to create a page, so the gallery's source is reset to 0 each time that page
	 * is created.
	 */
	private class MusicPager extends FragmentPagerAdapter {
		private ArrayList<Fragment> mFragments;
		private ArrayList<String> mPageTitles;

		MusicPager(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> pageTitles) {
			super(fm);
			mFragments = fragments;
			mPageTitles = pageTitles;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = mFragments.get(position);
			if (position == POSITION_MUSIC) {
				((DZMusicGallery) fragment).updateMusicSource(0);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mPageTitles.get(position);
		}
	}

	@Override
	public void run() {
		// The looper must be prepared before the Handler is built, so the handler is bound to this
		// thread rather than the UI thread.
		Looper.prepare();
		synchronized (mReadyLock) {
			mMediaPlayerHandler = new MediaPlayerHandler();
			// Wakes onCreate, which is waiting on mReadyLock, once the handler is assigned.
			mReadyLock.notify();
		}
		Looper.loop();
		// Runs after RELEASE_PLAYER quits the looper, and notifies any thread still waiting on the
		// lock.
		synchronized (mReadyLock) {
			mReadyLock.notify();
		}
	}

	/**
	 * Continues the mismatch branch of deleteResourcesIfRequired after the old directory is gone:
	 * it checks or downloads, then stores the new version under the theme's key.
	 */
	@Override
	public void onFileDeleted() {
		checkFileAndDownload();

		SharedPreferences sharedPrefs = GlitchStarUtils.getPreferences(this);
		sharedPrefs.edit().putString(mTheme + RESOURCES, mResourceName).apply();
	}

	private void checkFileAndDownload() {
		File projectPath = new File(mDestPath);
		// Complete when the directory exists and holds at least mFileCount entries. For example,
		// with 12 required, 12 entries means ready, while 11 marks the theme not ready and starts
		// the mResourceName zip download with this activity's listener.
		if (projectPath.exists() && numberOfItemsInFolder(mDestPath) >= mFileCount) {
			AppEngine.setThemeReady(mTheme, true);
			ResourceDownloader.getInstance().setResumable(true);
		} else {
			AppEngine.setThemeReady(mTheme, false);
			GlitchStarUtils.countImageFiles(AADazzleApplication.getSelectedMedias());
			ResourceDownloader.getInstance().startDownload(
					"vizmato-recommended-videos",
					"https://themes.example/Theme/" + mResourceName + AASlideshowMusicSelectionActivity.ZIP, mTheme);
			ResourceDownloader.getInstance().setDownloadListener(mThemeDownloadListener);
		}
	}

	private void sendPreviewAnalytics(ExportSettings audio) {

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Launches and binds the service on every start. onServiceConnected then runs for each new
		// binding, which is why it relies on mIsFirstLaunch to skip repeat fetches.
		VZMovieMakerService.launch(this);
		VZMovieMakerService.bind(this, mConnection);
		mBound = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
	}

	/**
	 * Hides the spinner, stores and shows the list, and tags the fragment with the service theme
	 * that shouldReload compares against later. An empty list shows the placeholder.
	 */
	@Override
	public void onMusicReceived(VZThemeMusic[] musicList) {
		mProgressBar.setVisibility(View.GONE);
		mMusicList = musicList;
		mThemeMusicFragment.loadSoundtracks(mMusicList);
		mThemeMusicFragment.setThemeName(mService.getMovieTheme().getIdentifier());
		if (mMusicList.length == 0) {
			mNoThemeMusicPlaceholder.setVisibility(View.VISIBLE);
		} else {
			mNoThemeMusicPlaceholder.setVisibility(View.GONE);
		}
	}

	/**
	 * The String overload shows the given message as a short toast.
	 */
	@Override
	public void onError(String msg) {
		Toast.makeText(AASlideshowMusicSelectionActivity.this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Case-insensitive, so "Neon" against "neon" gives false. Any exception, such as a null
	 * argument or fragment, also gives false, meaning no reload.
	 */
	private boolean shouldReload(String themeName) {
		try {
			return !themeName.equalsIgnoreCase(mThemeMusicFragment.getThemeName());
		} catch (Exception e) {
			return false;
		}

	}

	private void cleanActivity() {
		// Queues RELEASE_PLAYER, which releases the player and quits the looper on the player
		// thread. The fields are then dropped, and the queued message still runs on that thread.
		mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.RELEASE_PLAYER));

		if (mMediaPlayerHandler != null) {
			mMediaPlayerHandler = null;
		}

		if (mMediaPlayerThread != null) {
			mMediaPlayerThread = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Player teardown comes first. The search view teardown below matches onPause, but it also
		// drops mWindowManager.
		cleanActivity();

		if (mSearchViewAdded) {
			if (mWindowManager != null) {
				mSearchView.collapseSearch();
				mSearchView.setOnSearchListener(null);
				mSearchView.setSearchResultsListener(null);
				mSearchView.releaseView();

				mWindowManager.removeView(mSearchView);
				mWindowManager = null;
				mSearchView = null;
			}
			mSearchViewAdded = false;
		}
		if (mSearchView != null) {
			mSearchView = null;
		}

		super.onDestroy();
	}

}
