/*
 * Names the states of an on-demand download; ordinals follow this declaration order.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types;

public enum OnDemandState {
    VZOnDemandNotDownloaded,
    VZOnDemandDownloadWillStart,
    VZOnDemandDownloadDidStart,
    VZOnDemandDownloadComplete,
    VZOnDemandDownloadFailed,
    VZOnDemandDownloadCancelled
}
