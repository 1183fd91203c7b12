/*
 * Names the stickers and animations that can be chosen; ordinal() follows this order, so inserting
 * a constant shifts the ordinals after it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types;

public enum StickerType {
    VZSmileySticker,
    VZHeartSticker,
    VZBoomSticker,
    VZKissSticker,
    VZLoveYouSticker,
    VZBeMineSticker,
    VZChristmasWishSticker,
    VZValentineHeartAnimation,
    VZValentineWishAnimation,
    VZChristmasTreeAnimation,
    VZChristmasGiftsAnimation,
    VZFlameAnimation,
    VZFireBallAnimation,
    VZCashingAnimation,
    VZConfettiAnimation,
    VZFallingPetalAnimation,
    VZNoSticker
}
