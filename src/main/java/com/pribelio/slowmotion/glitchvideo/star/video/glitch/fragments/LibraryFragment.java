/*
 * Builds a two-tab pager of DZLibraryVideoFragment grids and keeps the title in step with the
 * selection count, which lives in AADazzleApplication rather than here. Pressing done starts
 * MovieLoadTask, which reports back through onStarted and then either onValidMovie or
 * onInvalidMovie. Clips the task flags as invalid go to a child MediaConverterFragment, and its
 * onCompletion status decides between startEditing and dropping the picks. Every path that ends a
 * load resets the application count to zero and clears each built grid. setConfig must come before
 * onCreateView, which reads mConfig without a null check.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAEditActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAThemesActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.GalleryAdapter2;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.library.LibraryCallbacks;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.library.LibraryOptions;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DiskFullDialogs;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.MovieLoadTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.PermissionUtils;

import java.util.ArrayList;

/**
 * The media picker a screen embeds: the record screen shows it as its library overlay and
 * AASlideshowActivity as its photo and video picker. It holds LibraryActivity's My Videos and
 * Gallery grids (DZLibraryVideoFragment pages) set up from LibraryOptions.
 * <p>
 * In the slideshow each pick and unpick goes to the host's LibraryCallbacks, and Done goes on to
 * the themes. For the editor the picks are kept in the application's selection; Continue loads
 * them into the movie (converting unsupported clips), then opens the editor, or returns result 14
 * to a caller that updates its movie.
 */
public class LibraryFragment extends Fragment implements GalleryAdapter2.GallerySelectionListener,
        View.OnClickListener, MovieLoadTask.MovieLoadListener, MediaConverterFragment.CompletionCallback {

    /**
     * Request code for the permission prompts made in onResume and by the deny screen's retry
     * button; onRequestPermissionsResult does not check it.
     */
    private static final int REQUEST_PERMISSION = 16;
    /**
     * Upper bound on the movie after loading, counting the picks plus the segments already in it;
     * for example, a movie with 4 segments leaves room for at most 6 picks.
     */
    private static final int MAX_CLIPS = 10;

    private LibraryOptions mConfig;
    private LibraryCallbacks mListener;
    /**
     * One grid per tab, built on demand by PagesAdapter.getItem. An entry stays null until the
     * pager asks for its page, so every loop over the array checks for null. The array length is
     * also the tab count.
     */
    private DZLibraryVideoFragment[] mPages = new DZLibraryVideoFragment[2];
    private TextView mTitle;
    private View mPermissionView;
    private View mProgressLayout;
    private View mConverterLayout;
    /**
     * Non-null exactly while the trial offer is added, which lets showTrialPopup refuse a second
     * copy and lets handleBackPressed claim back.
     */
    private SlideshowProTrialFragment mTrialFragment;
    /**
     * Non-null from onValidMovie, when a conversion is put on screen, until onCompletion removes
     * it.
     */
    private MediaConverterFragment mConverterFragment;
    /**
     * Set by both hide methods and cleared by unHideFragment; only handleBackPressed reads it.
     */
    private boolean mHidden;

    public void setConfig(LibraryOptions config) {
        mConfig = config;
    }

    public void setLibraryActionListener(LibraryCallbacks listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library, container, false);
        mTitle = (TextView) view.findViewById(R.id.library_title);
        TextView done = (TextView) view.findViewById(R.id.library_done);
        // The label is Done in the slideshow, Add when clips go into the current movie, and
        // Continue when a new movie starts.
        done.setText(mConfig.isSlideshow() ? R.string.library_done : (mConfig.isUpdateMovie() ? R.string.settings_text_add : R.string.continue_text));
        done.setOnClickListener(this);
        view.findViewById(R.id.library_close).setOnClickListener(this);
        mPermissionView = view.findViewById(R.id.library_permission_view);
        mProgressLayout = view.findViewById(R.id.library_progress_layout);
        mConverterLayout = view.findViewById(R.id.library_converter_layout);

        ViewPager pager = (ViewPager) view.findViewById(R.id.library_pager);
        pager.setAdapter(new PagesAdapter(getChildFragmentManager()));
        // Tab id 0 opens My Videos; any other id opens Gallery.
        pager.setCurrentItem(mConfig.getLibraryTabId() == 0 ? 0 : 1);
        ((TabLayout) view.findViewById(R.id.library_tabs)).setupWithViewPager(pager);
        // The application's count may already be above zero, so the title is set from it straight
        // away.
        updateSelectionCount();
        return view;
    }

    /**
     * Each grid reports its picks back to this fragment. The selection mode and column count are
     * set on the instance, while the other config flags travel as arguments.
     */
    private DZLibraryVideoFragment createPage(int galleryType) {
        DZLibraryVideoFragment page = new DZLibraryVideoFragment();
        page.setSelectionCallback(this);
        page.enableMultipleSelection(mConfig.hasMultipleSelection());
        page.setThumbnailColumnCounts(mConfig.getColumnCount());
        Bundle args = new Bundle();
        args.putInt("gallery_type", galleryType);
        args.putString("parent_context", mConfig.getParentContext());
        args.putBoolean("isSlideshow", mConfig.isSlideshow());
        args.putBoolean("is_pro", mConfig.isSlideshowPro());
        args.putBoolean("is_outro_logo_selection", mConfig.isOutroLogo());
        args.putBoolean("save_selections", mConfig.isSaveSelections());
        page.setArguments(args);
        return page;
    }

    private class PagesAdapter extends FragmentPagerAdapter {

        PagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The grid is cached here so that clearSelection, onStartTrial and the permission
            // refresh reach the instance the pager shows.
            if (mPages[position] == null) {
                mPages[position] = createPage(position == 0 ? DZLibraryVideoFragment.LIBRARY_TYPE_VIZMATO : DZLibraryVideoFragment.LIBRARY_TYPE_GALLERY);
            }
            return mPages[position];
        }

        @Override
        public int getCount() {
            return mPages.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.library_my_videos : R.string.library_gallery);
        }
    }

    private void updateSelectionCount() {
        // Grid callbacks and onResume can arrive before the title view exists; without this guard
        // they would throw.
        if (mTitle == null) {
            return;
        }
        int count = AADazzleApplication.getLibraryCount();
        if (count > 0) {
            // For example, a count of 3 shows "3", two spaces, then the selected text.
            mTitle.setText(count + "  " + getString(R.string.selected));
        } else {
            mTitle.setText(mConfig.isSlideshow() ? R.string.library_select_media : R.string.library_select_videos);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.library_close:
                // Close goes through the activity's back handling rather than removing this
                // fragment itself.
                getActivity().onBackPressed();
                break;
            case R.id.library_done:
                onDone();
                break;
        }
    }

    private void onDone() {
        int count = AADazzleApplication.getLibraryCount();
        // Done with nothing picked does nothing.
        if (count <= 0) {
            return;
        }
        // The host hears of Done before any branch below, so it is told even when an outro logo or
        // the clip limit stops the flow.
        if (mListener != null) {
            mListener.onDonePressed();
        }
        // For an outro logo, the host's callback is the whole action.
        if (mConfig.isOutroLogo()) {
            return;
        }
        if (mConfig.isSlideshow()) {
            startActivity(new Intent(getActivity(), AAThemesActivity.class));
            return;
        }
        // When the clips are not added to the current movie, the application's movie is set to
        // null before the limit check and the load.
        if (!mConfig.isUpdateMovie()) {
            AADazzleApplication.setMovie(null);
        }
        // For example, 7 picks and a movie of 4 segments make 11, which is over 10: a toast shows,
        // nothing loads, and the picks stay selected.
        if (count + AADazzleApplication.getMovie().segmentCount() > MAX_CLIPS) {
            Toast.makeText(getContext(), R.string.maximum_media_selection_alert, Toast.LENGTH_SHORT).show();
            return;
        }
        // The thread-pool executor keeps this task from queueing behind other AsyncTasks on the
        // serial executor; its results come back through the MovieLoadListener methods below.
        new MovieLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onStarted() {
        // The progress layout stays visible until onValidMovie or onInvalidMovie hides it.
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onValidMovie(boolean hasInvalidClips, ArrayList<String> invalidClips, ArrayList<Boolean> invalidVideo, ArrayList<Boolean> invalidAudio) {
        mProgressLayout.setVisibility(View.GONE);
        // When every clip is usable, the flow goes straight on to startEditing.
        if (!hasInvalidClips) {
            startEditing();
            return;
        }
        // Otherwise a converter is placed in the overlay container, and its result arrives in
        // onCompletion.
        mConverterFragment = new MediaConverterFragment();
        mConverterFragment.setBackgroundColor(GlitchStarUtils.getColorCompat(getContext(), R.color.converter_overlay_color));
        mConverterFragment.setOnCompletionCallback(this);
        Bundle args = new Bundle();
        args.putString("message", getString(R.string.preparing_media_message));
        // The clip paths and both flag lists are passed as plain arrays, because a Bundle cannot
        // hold an ArrayList of Boolean.
        args.putStringArray("INVALID_CLIPS", invalidClips.toArray(new String[invalidClips.size()]));
        args.putBooleanArray("INVALID_AUDIO", toArray(invalidAudio));
        args.putBooleanArray("INVALID_VIDEO", toArray(invalidVideo));
        mConverterFragment.setArguments(args);
        getChildFragmentManager().beginTransaction().replace(R.id.library_converter_layout, mConverterFragment).commit();
        mConverterLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Unboxes each flag; a null element would throw on unboxing.
     */
    private static boolean[] toArray(ArrayList<Boolean> flags) {
        boolean[] array = new boolean[flags.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = flags.get(i);
        }
        return array;
    }

    @Override
    public void onInvalidMovie(int error) {
        mProgressLayout.setVisibility(View.GONE);
        // The load failed, so the picks are dropped both from the application count and from every
        // grid.
        AADazzleApplication.setLibraryCount(0);
        // Error 2 shows the video load message; any other code shows the movie message.
        DialogUtils.showToast(getContext(), error == 2 ? R.string.error_load_video : R.string.error_load_movie);
        clearSelection();
    }

    @Override
    public void onCompletion(int status) {
        // The converter is removed and forgotten before the status is acted on, so
        // handleBackPressed no longer sees a conversion in progress.
        if (mConverterFragment != null) {
            getChildFragmentManager().beginTransaction().remove(mConverterFragment).commit();
            mConverterFragment = null;
        }
        mConverterLayout.setVisibility(View.GONE);
        switch (status) {
            // Status 0 means the clips were converted and the flow goes on. Statuses -1 and -2
            // show their own errors, and any other status drops the picks without a message.
            case 0:
                startEditing();
                break;
            case -1:
                DialogUtils.showToast(getContext(), R.string.error_converter);
                AADazzleApplication.setLibraryCount(0);
                clearSelection();
                break;
            case -2:
                DiskFullDialogs.showDiskFullError(getContext());
                AADazzleApplication.setLibraryCount(0);
                clearSelection();
                break;
            default:
                AADazzleApplication.setLibraryCount(0);
                clearSelection();
                break;
        }
    }

    /**
     * The picked clips are in the movie: a caller that updates its movie gets result 14, else the
     * editor opens.
     */
    private void startEditing() {
        AADazzleApplication.setLibraryCount(0);
        if (mConfig.isUpdateMovie()) {
            // The caller's own intent is handed back as the result data.
            getActivity().setResult(14, getActivity().getIntent());
            getActivity().finish();
        } else {
            // A new movie starts with the default flavour, and the library status is cleared
            // before the editor opens.
            AADazzleApplication.setmActiveFlavourInfo(GlitchStarUtils.getDefaultFlavour());
            AADazzleApplication.setLibraryStatus(false);
            startActivity(new Intent(getActivity(), AAEditActivity.class));
        }
        // This also runs after finish or startActivity, so the grids are empty if this screen
        // shows again.
        clearSelection();
    }

    private void clearSelection() {
        // Pages the pager has not built yet are skipped.
        for (DZLibraryVideoFragment page : mPages) {
            if (page != null) {
                page.clearSelection();
            }
        }
        updateSelectionCount();
    }

    /**
     * These three callbacks only refresh the title from the application's count.
     */
    @Override
    public void onSingleClick(int position) {
        updateSelectionCount();
    }

    @Override
    public void onSelectingDeselectingMedia() {
        updateSelectionCount();
    }

    @Override
    public void updateMediaCount() {
        updateSelectionCount();
    }

    @Override
    public void onSelectingMediaWithMediaType(boolean isImage, MediaItem item) {
        // The pick is passed on only when a host listener is set; isImage is not used.
        if (mListener != null) {
            mListener.onSelectingMedia(item);
        }
    }

    @Override
    public void onDeselectingMedia(MediaItem item, String path, MediaItem.MediaType mediaType) {
        // Only the path and type reach the host; the item itself is not passed on.
        if (mListener != null) {
            mListener.onDeselectingMedia(path, mediaType);
        }
    }

    @Override
    public void onSelectingMedia(String path, String duration, String mediaId, MediaItem.MediaType mediaType, ImageView view, Bitmap bitmap) {
    }

    /**
     * The slideshow limit is reached without Pro: the trial offer opens over the grid. Its answer
     * comes back through the host (SlideshowProTrialFragment.IButtonActionListener), which calls
     * onStartTrial or onTrialCancel.
     */
    @Override
    public void showTrialPopup() {
        // A request made while the offer is already open is ignored.
        if (mTrialFragment != null) {
            return;
        }
        mTrialFragment = new SlideshowProTrialFragment();
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_bottom_to_top, R.anim.slide_top_to_bottom)
                .add(R.id.library_popup_container, mTrialFragment).commit();
    }

    @Override
    public void showPurchasePopup() {
    }

    private void closeTrialPopup() {
        if (mTrialFragment != null) {
            // Allowing state loss keeps this from throwing after the host's state is saved, but
            // the removal can then be lost on restore.
            getChildFragmentManager().beginTransaction().remove(mTrialFragment).commitAllowingStateLoss();
            mTrialFragment = null;
        }
    }

    public void onStartTrial() {
        closeTrialPopup();
        // Every grid built so far is told that the trial started.
        for (DZLibraryVideoFragment page : mPages) {
            if (page != null) {
                page.trialStarted();
            }
        }
    }

    public void onTrialCancel() {
        closeTrialPopup();
    }

    /**
     * The host's progress screen closed. The library runs no download of its own that would end
     * with it, so there is nothing to cancel here.
     */
    public void onFragmentClosed() {
    }

    /**
     * True when back belongs to the library: an open offer or conversion, or the record screen's
     * overlay while it shows.
     */
    public boolean handleBackPressed() {
        // Returns false while the fragment is not added. In the slideshow, only an open offer or
        // conversion claims back.
        return isAdded() && (mTrialFragment != null || mConverterFragment != null || (!mConfig.isSlideshow() && !mHidden));
    }

    /**
     * Each press closes one layer: the offer first, then the conversion, otherwise the host is
     * told the library closed.
     */
    public void onBackPressed() {
        if (mTrialFragment != null) {
            closeTrialPopup();
        } else if (mConverterFragment != null) {
            mConverterFragment.stop();
        } else if (mListener != null) {
            mListener.onLibraryFragmentClosed();
        }
    }

    public void hideFragment() {
        mHidden = true;
        // The flag changes even without a view, so handleBackPressed follows it from the start.
        if (getView() != null) {
            getView().setVisibility(View.GONE);
        }
    }

    public void unHideFragment() {
        mHidden = false;
        if (getView() != null) {
            // The alpha is reset because hideFragmentAlpha leaves the view faded to 0 while still
            // visible.
            getView().setAlpha(1f);
            getView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades the library out as the record screen closes.
     */
    public void hideFragmentAlpha() {
        mHidden = true;
        if (getView() != null) {
            // This only fades the view and leaves its visibility unchanged; mHidden is already set
            // before the 200 ms fade ends.
            getView().animate().alpha(0f).setDuration(200).start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the deny screen covers the grids, resuming makes no request; that screen's own
        // button asks again.
        if (!PermissionUtils.hasPermissions(getContext(), new String[]{}) && mPermissionView.getVisibility() != View.VISIBLE) {
            PermissionUtils.requestPermissionsIfNeeded(getActivity(), new String[]{}, REQUEST_PERMISSION);
        }
        // The count can change while the fragment is away, for example when startEditing resets
        // it.
        updateSelectionCount();
    }

    /**
     * The host hands on the storage permission answer: a refusal covers the grids with the
     * permission screen, a grant reloads them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults counts as granted, because the loop then never runs.
        boolean granted = true;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            mPermissionView.setVisibility(View.GONE);
            for (DZLibraryVideoFragment page : mPages) {
                // Only grids that already have a view are refreshed.
                if (page != null && page.getView() != null) {
                    page.refreshAdapterOnUriChange();
                }
            }
        } else {
            DZPermissionDenyFragment denyFragment = new DZPermissionDenyFragment();
            Bundle args = new Bundle();
            args.putBoolean(DZPermissionDenyFragment.CAMERA_MODE, false);
            denyFragment.setArguments(args);
            denyFragment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtils.requestPermissionsIfNeeded(getActivity(), new String[]{}, REQUEST_PERMISSION);
                }
            });
            // Replacing rather than adding means repeated refusals do not stack deny screens.
            getChildFragmentManager().beginTransaction().replace(R.id.library_permission_view, denyFragment).commitAllowingStateLoss();
            mPermissionView.setVisibility(View.VISIBLE);
        }
    }
}
