package com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.VZMovieMakerService;

/**
 * Store settings and apply (configure) them to the service when called
 */
public class ServiceConfigurer {


    private static final String TAG = "ServiceConfigurer";
    private String firstValue;
    private String secondValue;
    private String thirdValue;

    public ServiceConfigurer() {
    }


    public void setFirstValue(String value) {
        this.firstValue = value;
    }


    public void setSecondValue(String value) {
        this.secondValue = value;
    }


    public void setThirdValue(String value) {
        this.thirdValue = value;
    }


    /**
     * Media is cleared before the audio path, artist and title are applied, in that order. Values
     * never set are passed as null. A null service is caught, and nothing after the failing call
     * is applied.
     */
    public void applyValues(VZMovieMakerService service) {
        try {
            service.clearMedia();
            service.setMovieTitle(firstValue);
            service.setAspectRatio(secondValue);
            service.setDuration(thirdValue);
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


}
