package com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.VZMovieMakerService;

/**
 * Store settings and apply (configure) them to the service when called
 */
public class ServiceConfigurer {


    private static final String TAG = "ServiceConfigurer";
    private String title;
    private String aspectRatio;
    private String duration;

    public ServiceConfigurer() {
    }


    public void setTitle(String value) {
        this.title = value;
    }


    public void setAspectRatio(String value) {
        this.aspectRatio = value;
    }


    public void setDuration(String value) {
        this.duration = value;
    }


    /**
     * Media is cleared before the title, aspect ratio and duration are applied, in that order. Values
     * never set are passed as null. A null service is caught, and nothing after the failing call
     * is applied.
     */
    public void applyValues(VZMovieMakerService service) {
        try {
            service.clearMedia();
            service.setMovieTitle(title);
            service.setAspectRatio(aspectRatio);
            service.setDuration(duration);
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


}
