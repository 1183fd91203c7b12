/*
 * Shows themes in a two-column RecyclerView backed by a list that loadThemes appends to,
 * refreshing the adapter once the view exists. The host context must implement
 * IThemePreviewClickListener; it is cast in onAttach and handed to the adapter in onCreateView. On
 * pause, pending loads are cancelled and a one-second delayed task clears the bitmaps of attached
 * holders. Resuming or destroying before the task runs cancels it, and resuming also rebinds every
 * item.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obnevex.cinema.moviesettings.VZTheme;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.ThemeAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.SpacingDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment that holds themes
 */
public class ThemeFragment extends Fragment {
    private static final String TAG = "ThemeFragment";

    /**
     * Themes can be loaded before the view exists; the list keeps them, and the adapter built in
     * onCreateView reads it.
     */
    List<VZTheme> mThemes = new ArrayList<>();
    RecyclerView mThemesRecyclerView;
    ThemeAdapter mThemesAdapter;
    IThemePreviewClickListener mClickListener;

    public interface IThemePreviewClickListener {
        /**
         * Call back for clicking the Theme
         * @param theme - Selected Theme
         */
        void onThemeClick(VZTheme theme);

        /**
         * Call back for Playing preview of theme
         * @param theme - Selected Theme
         * @param themeImageview - ImageView of clicked Theme
         */
        void onThemePreviewClick(VZTheme theme, ImageView themeImageview);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme, container, false);
        mThemesRecyclerView = (RecyclerView) view.findViewById(R.id.themes_recyclerview);
        mThemesAdapter = new ThemeAdapter(getActivity(), mThemes,mClickListener);
        setupRecyclerView();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that does not implement the interface throws ClassCastException here.
        mClickListener = (IThemePreviewClickListener) context;
    }

    private void setupRecyclerView() {
        try {
            mThemesRecyclerView.addItemDecoration(new SpacingDecoration(2,10,true));
            mThemesRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));
            mThemesRecyclerView.setHasFixedSize(true);
            mThemesRecyclerView.setItemAnimator(null);
            // Keeps up to 20 off-screen item views cached before they are recycled.
            mThemesRecyclerView.setItemViewCacheSize(20);
            mThemesRecyclerView.setDrawingCacheEnabled(true);
            mThemesRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            mThemesRecyclerView.setAdapter(mThemesAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadThemes(VZTheme[] themes){
        // Appends rather than replaces, so loading the same array twice duplicates every theme. A
        // null array throws NullPointerException.
        Collections.addAll(mThemes, themes);
        if(mThemesAdapter != null){
            mThemesAdapter.notifyDataSetChanged();
        }else{
            Log.d(TAG, "ThemeFragment::loadThemes: adapter null ");
        }
    }

    private Handler mHandler;
    @Override
    public void onPause() {
        super.onPause();
        // Dereferences the adapter without a check, so this relies on onCreateView having run.
        mThemesAdapter.cancelPendingLoads();
        // Only one cleanup is pending at a time; a second pause before the timer is cancelled does
        // not reschedule it.
        if(mHandler==null){
            mHandler = new Handler();
            mHandler.postDelayed(runnable,1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        cancelTimerIfNeeded();
        if(mThemesAdapter!=null) {
            // Rebinding every item brings back the images that cleanupRecycler may have cleared.
            mThemesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        cancelTimerIfNeeded();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mThemesRecyclerView!=null)
            mThemesRecyclerView.setAdapter(null);
    }
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
                cleanupRecycler();
            }
    };
    private void cleanupRecycler() {
        // Only attached children are visited, and each holder is cast to ThemeViewHolder, so a
        // different holder type would throw.
        int count = mThemesRecyclerView.getChildCount();
        View view;
        ThemeAdapter.ThemeViewHolder holder = null;
        for(int index = 0; index < count; index++) {
            view = mThemesRecyclerView.getChildAt(index);
            holder = (ThemeAdapter.ThemeViewHolder) mThemesRecyclerView.getChildViewHolder(view);
            if(holder!=null){
                holder.themeImage.setImageBitmap(null);
            }
        }
    }

    private void cancelTimerIfNeeded() {
        if(mHandler!=null) {
            mHandler.removeCallbacks(runnable);
            // Clearing the handler lets the next onPause schedule a new cleanup.
            mHandler=null;
        }
    }
}
