/*
 * Holds one offer's text, image URL, target product and priority; isHighPriority treats priority
 * values below 2, such as 0 or 1, as high.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.iam;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreProduct;

class StoreOffer {
    String productId;
    String title;
    String description;
    String imageUrl;
    String deepLinkText;
    String campaign;
    long priority;
    long validUntil;
    StoreProduct product;
    boolean shown;

    boolean isHighPriority() {
        return priority < 2;
    }
}
