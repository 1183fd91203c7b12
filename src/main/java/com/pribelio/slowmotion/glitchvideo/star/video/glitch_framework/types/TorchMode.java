package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types;

/**
 * Indicates whether the torch is turned on or off.
 */
public enum TorchMode {
    ///Turns torch off
    VZTorchModeOff,
    //Turns torch on
    VZTorchModeOn
}
