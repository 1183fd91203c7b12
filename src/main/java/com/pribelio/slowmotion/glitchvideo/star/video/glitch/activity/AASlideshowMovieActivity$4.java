package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

class AASlideshowMovieActivity$4 implements Runnable {
    final AASlideshowMovieActivity activity;

    AASlideshowMovieActivity$4(AASlideshowMovieActivity activity) {
        this.activity = activity;
    }

    public void run() {
        try {
            this.activity.mService.setEditType(1);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (GlitchStarUtils.isLanguageFirst()) {
            AAMakeMovieActivity.slideStyle = AAMakeMovieActivity.SlideStyle.LEFT_TO_RIGHT;
        } else {
            AAMakeMovieActivity.slideStyle = AAMakeMovieActivity.SlideStyle.RIGHT_TO_LEFT;
        }
        this.activity.finish();
        this.activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }
}
