package com.pribelio.slowmotion.glitchvideo.star.video.glitch.store;

/**
 * Interface for controlling premium purchase dialogs
 */
public interface PurchaseDialogController {
	/**
	 * Show the premium purchase dialog
	 */
	void showPurchaseDialog(String source, int currentProgress);
	
	/**
	 * Hide the premium purchase dialog
	 */
	void hidePurchaseDialog();
}
