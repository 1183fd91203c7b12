package com.pribelio.slowmotion.glitchvideo.star.video.glitch.download;

import android.content.Context;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.ImageCallback;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ServerImageTask;

/**
 * Loads a store image by name: ServerImageTask in server-resource mode, which resolves the name on
 * the content host and keeps a copy in the thumbnail folder.
 */
public class StoreImageTask extends ServerImageTask {

    public StoreImageTask(Context context, ImageCallback listener, String name) {
        super(context, true);
        setListener(listener);
    }
}
