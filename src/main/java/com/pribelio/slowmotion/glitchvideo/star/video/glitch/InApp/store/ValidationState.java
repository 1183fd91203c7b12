package com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store;

/**
 * Result of a receipt check by ReceiptValidator.
 */
public enum ValidationState {
    STATE_VALID,
    STATE_INVALID,
    STATE_UNKNOWN
}
