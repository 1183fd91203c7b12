/*
 * Shows a dialog without a title whose body is a single child fragment, picked once when the view
 * is built. If the trial flag is set, the dialog holds a slideshow trial fragment. Otherwise it
 * holds a store pop-up fragment with slideshow-pro arguments. The store fragment gets this dialog
 * as both its store callback and its close listener, so a close request from the pop-up dismisses
 * the whole dialog.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.SlideshowProTrialFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.store.popup.StorePopUpFragment;

public class ProTrialDialogFragment extends DialogFragment implements StoreHelper.IUIStoreCallback, StorePopUpFragment.CloseListener {
    private static final String TAG = "ProTrialDialogFragment";

    /**
     * Call this before the dialog's view is created. onCreateView reads the flag only once, so
     * changing it later does not swap the fragment already shown. It defaults to false, which
     * means the store pop-up is shown.
     */
    public void setUseSlideshowTrial(boolean useSlideshowTrial) {
        this.useSlideshowTrial = useSlideshowTrial;
    }

    @Override
    public void onStoreInfoFetchComplete(boolean success) {

    }

    @Override
    public void onPurchase(StoreProduct storeProduct) {

    }

    @Override
    public void onConsumed(StoreProduct storeProduct) {

    }

    @Override
    public void onError(StoreProduct storeProduct) {

    }

    @Override
    public void onFailed(StoreProduct storeProduct, int errorCode) {

    }

    /**
     * Reached through the CloseListener registered in createStoreFragment, so closing the store
     * pop-up dismisses the whole dialog.
     */
    @Override
    public void close() {
        dismiss();
    }

    private boolean useSlideshowTrial;
    private SlideshowProTrialFragment trialFragment;
    private StorePopUpFragment storeFragment;
    private FrameLayout container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because a DialogFragment's style has to be in place before its dialog is
        // built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_dialog, container, false);
        // The child transactions below use this frame's id as their target, so custom_dialog must
        // contain a FrameLayout with id container.
        this.container = (FrameLayout) view.findViewById(R.id.container);

        if (useSlideshowTrial) {
            createTrialFragment();
            addTrialFragment();
        } else {
            createStoreFragment();
            addStoreFragment();
        }
        return view;
    }

    private void addStoreFragment() {
        // The child fragment manager ties the nested fragment's lifecycle to this dialog.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(container.getId(), storeFragment);
        transaction.commit();
    }

    private void createStoreFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("CATEGORY_TYPE", "slideshow_pro");
        bundle.putString("pop_up_source", "Slideshow Pop up");
        storeFragment = new StorePopUpFragment();
        storeFragment.setArguments(bundle);
        // The store fragment reports its store events and its close request back to this dialog
        // through these two registrations.
        storeFragment.setStoreCallback(this);
        storeFragment.setCloseListener(this);
    }

    private void createTrialFragment() {
        trialFragment = new SlideshowProTrialFragment();
    }

    private void addTrialFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(container.getId(), trialFragment);
        transaction.commit();
    }
}
