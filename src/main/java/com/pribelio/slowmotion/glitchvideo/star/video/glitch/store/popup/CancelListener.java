/*
 * Closes the owning StorePopUpFragment through closeDialog when its dialog is cancelled, so a
 * cancel acts like the pop-up's own cancel icon.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.store.popup;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {

  final StorePopUpFragment fragment;

  CancelListener(StorePopUpFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    fragment.closeDialog();
  }
}
