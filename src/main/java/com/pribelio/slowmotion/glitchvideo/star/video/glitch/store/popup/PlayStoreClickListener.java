/*
 * Dialog button handler that calls RateUsDialog.openPlayStore with the owning fragment's context
 * and then closes that store pop-up through closeDialog, whichever button was pressed.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.store.popup;

import android.content.DialogInterface;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.RateUsDialog;

class PlayStoreClickListener implements DialogInterface.OnClickListener {

  final StorePopUpFragment fragment;

  PlayStoreClickListener(StorePopUpFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    RateUsDialog.openPlayStore(fragment.getContext());
    fragment.closeDialog();
  }

}
