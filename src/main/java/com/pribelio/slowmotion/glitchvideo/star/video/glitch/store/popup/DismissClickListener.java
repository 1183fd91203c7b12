/*
 * Dialog button handler that closes the owning StorePopUpFragment through closeDialog, whichever
 * button was pressed, so its CloseListener is told first.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.store.popup;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

  final StorePopUpFragment fragment;

  DismissClickListener(StorePopUpFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    fragment.closeDialog();
  }
}
