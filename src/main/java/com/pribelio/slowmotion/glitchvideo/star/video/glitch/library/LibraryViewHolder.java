/*
 * Holds the views of one library item (video surface, thumbnail, progress and seek bars, time,
 * duration and info text, play button) so they are found once and reused.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.library;

import android.view.TextureView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

public class LibraryViewHolder {
    public TextureView textureView;
    public ImageView imageView;
    public LinearLayout layout;
    public ProgressBar progressBar;
    public SeekBar seekBar;
    public TextView timeText;
    public TextView durationText;
    public TextView infoText;
    public ImageButton playButton;

}
