package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks.StopTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;

class AASlideshowMovieActivity$5 implements DialogUtils.PositiveClickCallback {
    final AASlideshowMovieActivity activity;

    AASlideshowMovieActivity$5(AASlideshowMovieActivity activity) {
        this.activity = activity;
    }

    public void onPositiveClicked() {
        this.activity.clearTitle();
        new StopTask().launch(this.activity.mService);
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, (long) AASlideshowMovieActivity.getVideoIdFromMediaStore(this.activity.mVideoPath, this.activity));
        this.activity.getContentResolver().delete(uri, null, null);
        AADazzleApplication.setLibraryStatus(true);
        Intent intent = new Intent(this.activity, AASlideshowActivity.class);
        intent.putExtra("parent_context", "main_screen");
        intent.putExtra("key_show_recommended_tab", false);
        intent.putExtra("key_show_library", true);
        intent.putExtra("is_slideshow", true);
        intent.putExtra("outro_logo", false);
        intent.putExtra("save_selections", false);
        intent.addFlags(536870912);
        AADazzleApplication.clearSelectedMedias(true);
        AADazzleApplication.clearDropboxSelection();
        AADazzleApplication.setLibraryCount(0);
        AADazzleApplication.setLibraryStatus(false);
        this.activity.startActivity(intent);
        this.activity.finish();
        this.activity.overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }
}
