/*
 * Builds the list of playback resolutions the device allows, in ascending order 640x480, 1280x720,
 * 1920x1080. A size is left out when its feature id is in the application's unsupported-feature
 * list. A single static list is cleared and refilled on each call, so all callers share it and a
 * list already returned changes on the next call.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.features;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.camera.CameraBase;

import java.util.ArrayList;

public class PlaybackSizes {

    private static ArrayList<CameraBase.PreviewSize> sizes = new ArrayList<>();

    public static ArrayList<CameraBase.PreviewSize> getPlaybackSizes() {
        ArrayList<Integer> unSupportedFeatures = AADazzleApplication.getUnSupportedFeatures();
        // Clearing first keeps sizes from earlier calls from being added twice.
        sizes.clear();
        // 6, 5 and 4 are the feature ids of the 640x480, 1280x720 and 1920x1080 presets
        if (!unSupportedFeatures.contains(6)) {
            sizes.add(new CameraBase.PreviewSize(640, 480));
        }
        if (!unSupportedFeatures.contains(5)) {
            sizes.add(new CameraBase.PreviewSize(1280, 720));
        }
        if (!unSupportedFeatures.contains(4)) {
            sizes.add(new CameraBase.PreviewSize(1920, 1080));
        }
        return sizes;
    }
}
