/*
 * Runs an editing screen for a fixed video, test.mp4 in external storage, shown through a
 * MoviePlayer that is added as a fragment. Buttons call the player directly, and six horizontal
 * lists turn a tap into one player setter, using parallel label and value arrays. Save asks the
 * player's AssetLoader to export the movie, and Reverse builds a Previewer that writes
 * reversed.mp4. Both show a progress dialog that their callbacks dismiss on the UI thread. The
 * player, assetLoader and previewer fields are shared between the click handlers and the cancel
 * buttons of those dialogs. setupLists must run before any speed change because it assigns
 * speedText.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.test;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.AudioClip;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.AudioEffect;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.ErrorCode;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.FilterType;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.PlaybackEffect;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.PlaybackSpeed;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.StickerType;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.ThemeType;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.AssetLoader;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.MediaFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.MoviePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.Previewer;

import java.util.Locale;

/**
 * The activity is its own player listener, so the moviePlayer* methods below are the player's
 * callbacks for this screen.
 */
public class VZTestEditActivity
        extends AppCompatActivity
        implements MoviePlayer.MoviePlayerListener {

    private final static String TAG = "VZTestEditActivity";
    /**
     * Created once in onCreate, and every button, list holder and lifecycle method below goes
     * through this one instance.
     */
    MoviePlayer player;
    /**
     * Refreshed from the player on each Save click and kept here so the save dialog's cancel
     * button can reach the loader doing the export.
     */
    AssetLoader assetLoader;
    private TextView currentTimeText;
    private TextView durationText;
    private TextView speedText;
    /**
     * Speed step, kept between -1 and 1 by the two speed buttons: below zero is slow motion, zero
     * is normal, above zero is fast forward.
     */
    private int speedLevel;
    /**
     * Replaced by a new Previewer on every Reverse click; the reverse dialog's cancel button reads
     * this field, so it always targets the latest one.
     */
    private Previewer previewer;
    long millisPerSecond = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vz_test_edit);
        // Concatenating a File with a String uses the File's path, giving the directory path
        // followed by /test.mp4.
        String inputPath = Environment.getExternalStorageDirectory() + "/test.mp4";
        // The player must receive its input path before the fragment transaction adds it to the
        // layout.
        player = MediaFactory.createPlayer();
        player.setInputPath(inputPath);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace() removes any fragment already in edit_preview before adding the player fragment,
        // so the container never holds two previews.
        transaction.replace(R.id.edit_preview, (Fragment) player);
        // commit() is asynchronous. The player is attached when the transaction runs, not
        // by the time this line returns.
        transaction.commit();
        // Held as final so the anonymous click listener below can capture it.
        final View effectsLayout = findViewById(R.id.effects_layout);
        // Called before the speed buttons are wired, because it assigns speedText, which
        // updateSpeed writes on every click.
        setupLists();
        findViewById(R.id.show_effects).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE frees the layout space of the effects panel instead of only hiding it, and
                // a second tap brings it back.
                if (effectsLayout.getVisibility() == View.VISIBLE) {
                    effectsLayout.setVisibility(View.GONE);
                } else {
                    effectsLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        currentTimeText = (TextView) findViewById(R.id.current_time);
        durationText = (TextView) findViewById(R.id.duration);
        findViewById(R.id.increase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: at 1, a tap raises it to 2, the check clamps it back to 1, and
                // updateSpeed keeps fast forward, so repeated taps do not stack up.
                speedLevel++;
                if (speedLevel > 1) {
                    speedLevel = 1;
                }
                updateSpeed();
            }
        });
        findViewById(R.id.decrease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: at 0, a tap gives -1 and slow motion; another tap gives -2, which is
                // clamped to -1, so slow motion stays.
                speedLevel--;
                if (speedLevel < -1) {
                    speedLevel = -1;
                }
                updateSpeed();
            }
        });
        findViewById(R.id.music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only passes a path to the player; nothing is played or shown on screen here.
                player.setOutputPath(Environment.getExternalStorageDirectory() + "/song.mp3");
            }
        });
        findViewById(R.id.no_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These button handlers each forward straight to one player call and change
                // nothing in the activity's own views.
                player.clear();
            }
        });
        findViewById(R.id.endA).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.release();
            }
        });
        findViewById(R.id.endV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.reset();
            }
        });
        findViewById(R.id.endS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.rewind();
            }
        });
        findViewById(R.id.endR).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.resume();
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetched again on each save, so the field tracks the loader for the current
                // export.
                assetLoader = player.getAssetLoader();
                String outputPath = Environment.getExternalStorageDirectory() + "/savedExport.mp4";
                // The listener's callbacks may arrive on any thread, so each one hands its UI work
                // to runOnUiThread, which runs it at once when already on the UI thread.
                assetLoader.saveMovie(outputPath, new AssetLoader.AssetLoaderListener() {
                    // Assigned only inside the UI-thread runnable in onLoadStarted. The other
                    // two callbacks dismiss whatever this field holds at the time they run.
                    ProgressDialog savingDialog;

                    // Builds the dialog only when loading starts, so no dialog appears if
                    // saveMovie never reports a start.
                    public void onLoadStarted() {
                        VZTestEditActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                savingDialog = new ProgressDialog(VZTestEditActivity.this);
                                savingDialog.setMessage("Saving your movie...");
                                // Back-key dismissal is disabled, so the dialog closes only
                                // through the Cancel button or the failed and finished callbacks.
                                savingDialog.setCancelable(false);
                                // Clicking an AlertDialog button also dismisses the dialog.
                                savingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The check keeps a Cancel tap from reaching a null
                                        // loader; cancelSave asks the loader to stop the export.
                                        if (VZTestEditActivity.this.assetLoader != null) {
                                            VZTestEditActivity.this.assetLoader.cancelSave();
                                        }
                                    }
                                });
                                savingDialog.show();
                            }
                        });
                    }

                    // Shows the cancelled message for any failure, since this callback carries no
                    // error code to tell cancellation from other failures.
                    public void onLoadFailed() {
                        VZTestEditActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(VZTestEditActivity.this.getApplicationContext(), VZTestEditActivity.this.getString(R.string.toast_cancelled), Toast.LENGTH_SHORT).show();
                                savingDialog.dismiss();
                            }
                        });
                    }

                    // On success a short toast confirms, and the saving dialog is dismissed so the
                    // screen can be used again.
                    public void onLoadFinished() {
                        VZTestEditActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(VZTestEditActivity.this.getApplicationContext(), VZTestEditActivity.this.getString(R.string.toast_finished), Toast.LENGTH_SHORT).show();
                                savingDialog.dismiss();
                            }
                        });
                    }
                });
            }
        });
        findViewById(R.id.reverse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new previewer per click means a second Reverse tap starts a separate job,
                // while the field and the cancel button move to the newest one.
                VZTestEditActivity.this.previewer = MediaFactory.createPreviewer();
                final ProgressDialog dialog = new ProgressDialog(VZTestEditActivity.this);
                dialog.setMessage(VZTestEditActivity.this.getString(R.string.toast_reversing));
                // As with the save dialog, only the Cancel button or a callback can close this
                // one.
                dialog.setCancelable(false);
                // The same slot the save dialog uses for its cancel button.
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, VZTestEditActivity.this.getString(R.string.cancel_button_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (VZTestEditActivity.this.previewer != null) {
                            VZTestEditActivity.this.previewer.cancelPreview();
                        }
                    }
                });
                // The dialog is shown before configure is called, so it is already on screen when
                // the reverse job begins.
                dialog.show();
                // The listener must be set before configure, or callbacks raised while the job
                // runs would have nowhere to go.
                VZTestEditActivity.this.previewer.setPreviewerListener(new Previewer.PreviewerListener() {
                    // Progress values are received and dropped, so the dialog shows only its
                    // message, with no progress figure.
                    @Override
                    public void onFrameReady(int progress) {
                    }

                    public void onPreviewError(final ErrorCode error) {
                        // VZNoError is the success signal here: the same callback reports both
                        // completion and failure.
                        if (error == ErrorCode.VZNoError) {
                            VZTestEditActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(VZTestEditActivity.this.getApplicationContext(), VZTestEditActivity.this.getString(R.string.toast_finished), Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            // Every path through both branches dismisses the dialog, so no ending
                            // leaves it stuck on screen.
                            VZTestEditActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    // Cancellation gets its own message; any other code falls
                                    // through to the generic unknown-error toast.
                                    if (error == ErrorCode.VZCancelledOperation) {
                                        Toast.makeText(VZTestEditActivity.this.getApplicationContext(), VZTestEditActivity.this.getString(R.string.toast_cancelled), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(VZTestEditActivity.this.getApplicationContext(), VZTestEditActivity.this.getString(R.string.toast_unknown_error), Toast.LENGTH_SHORT).show();
                                    }
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                });
                // Both paths are fixed: the source is the same test.mp4 the player loads, and the
                // result is written next to it.
                VZTestEditActivity.this.previewer.configure(Environment.getExternalStorageDirectory() + "/test.mp4", Environment.getExternalStorageDirectory() + "/reversed.mp4");
            }
        });
        findViewById(R.id.pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play and pause only forward to the player; the activity keeps no play state of
                // its own.
                player.pause();
            }
        });
        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.play();
            }
        });
        // Registered last in onCreate, so every callback the player sends from here on reaches the
        // methods below.
        player.setPlayerListener(this);
    }

    /**
     * The listener interface requires these callbacks; each returns without acting.
     */
    public void moviePlayerWillStartLoading() {
    }

    public void moviePlayerSeekDidStart() {
    }

    public void moviePlayerSeekDidFinish() {
    }

    public void moviePlayerDidPausePlayback() {
    }

    public void moviePlayerDidStartPlayback() {
    }

    public void moviePlaybackDidReachEnd() {
    }

    public void moviePlayerLoadFailedWithError(ErrorCode err) {
        // String concatenation calls the error's toString, so the toast shows the prefix text
        // followed by the ErrorCode name.
        Toast.makeText(this, getString(R.string.toast_errors) + err, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs when the player reports ready and writes the duration label once from the player's
     * reported position in milliseconds.
     */
    public void moviePlayerReadyToPlay() {
        // The long is cast to int before the division. Example: 3725000 ms gives 3725 whole
        // seconds.
        int totalSeconds = ((int) this.player.getPosition()) / 1000;
        // Continuing the example: 3725 / 60 = 62 minutes and 3725 % 60 = 5 seconds.
        int mins = totalSeconds / 60;
        int secs = totalSeconds % 60;
        // Hours come from the total minutes before minutes are reduced, so 62 / 60 = 1 hour, then
        // 62 % 60 leaves 2 minutes.
        int hours = mins / 60;
        mins = mins % 60;
        secs = secs % 60;
        // Each field is padded to two digits, so the example prints 01:02:05; more than 99 hours
        // would print wider.
        this.durationText.setText(String.format(Locale.getDefault(), "%1$02d:%2$02d:%3$02d", new Object[]{Integer.valueOf(hours), Integer.valueOf(mins), Integer.valueOf(secs)}));
        // A new time listener is set every time the player reports ready; its callback receives
        // the time and leaves the views as they are.
        player.setTimeListener(new MoviePlayer.TimeListener() {
            @Override
            public void onTimeChanged(long time) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the player on the way out; the player fragment itself is left to the fragment
        // manager.
        player.stop();
    }

    /**
     * Sends one of exactly three speeds for the clamped level and writes a matching short label.
     * It depends on speedText having been assigned by setupLists first.
     */
    private void updateSpeed() {
        // Only the sign matters: since the level is kept to -1, 0 or 1, each value maps to exactly
        // one branch.
        if (speedLevel > 0) {
            player.setPlaybackSpeed(PlaybackSpeed.VZFastForward);
            speedText.setText("FF");
        } else if (speedLevel < 0) {
            player.setPlaybackSpeed(PlaybackSpeed.VZSlowMotion);
            speedText.setText("SM");
        } else {
            player.setPlaybackSpeed(PlaybackSpeed.VZNormal);
            speedText.setText("Normal");
        }
    }

    /**
     * Builds six horizontal lists with the same pattern. A labels array sets the item count and
     * text, and a values array at the same index gives the player setting, so both arrays in each
     * adapter must stay the same length and order.
     */
    private void setupLists() {
        // Assigned here rather than in onCreate; updateSpeed relies on it, so this method must run
        // before any speed click.
        speedText = (TextView) findViewById(R.id.current_speed);
        RecyclerView themesList = (RecyclerView) findViewById(R.id.themes_list);
        // Raw, untyped adapter: bind casts each holder's itemView back to the TextView that
        // createHolder made.
        themesList.setAdapter(new RecyclerView.Adapter() {
            // Nine labels line up one for one with the nine ThemeType values below, so position 3,
            // "8MM", selects VZ8MMTheme.
            String[] labels = new String[]{"Orig", "Chap", "SciFi", "8MM", "Haunt", "Love", "Christ", "Funny", "Hip"};
            ThemeType[] values = new ThemeType[]{
                    ThemeType.VZOriginalTheme,
                    ThemeType.VZChaplinTheme,
                    ThemeType.VZSciFiTheme,
                    ThemeType.VZ8MMTheme,
                    ThemeType.VZHauntedTheme,
                    ThemeType.VZLovestruckTheme,
                    ThemeType.VZChristmasTheme,
                    ThemeType.VZFunnyTalkTheme,
                    ThemeType.VZHiphopTheme,
            };

            // viewType is ignored because every row is the same plain TextView.
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            // Views are built in code rather than inflated, with 20 pixels of padding on each side
            // and centred text.
            public ThemeHolder createHolder(ViewGroup parent, int viewType) {
                TextView tv = new TextView(parent.getContext());
                int pad = 20;
                tv.setPadding(pad, pad, pad, pad);
                tv.setGravity(Gravity.CENTER);
                ThemeHolder th = new ThemeHolder(tv);
                return th;
            }

            // Only the text is rebound; the click listener set in the holder's constructor stays
            // valid when the view is reused, since the click reads the position at tap time.
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                TextView tv = (TextView) holder.itemView;
                tv.setText(this.labels[position]);
            }

            // The count comes from labels, so a values array shorter than labels would throw on a
            // tap at the last positions.
            public int getItemCount() {
                return this.labels.length;
            }

            // Holds the row and acts as its click listener, turning a tap into a player call.
            class ThemeHolder extends RecyclerView.ViewHolder
                    implements View.OnClickListener {
                TextView textView;

                public ThemeHolder(View view) {
                    super(view);
                    this.textView = (TextView) view;
                    TypedValue outValue = new TypedValue();
                    // Resolves the theme attribute to a drawable resource id so each row shows the
                    // standard touch feedback; true follows references to the final resource.
                    VZTestEditActivity.this.getApplicationContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    this.textView.setBackgroundResource(outValue.resourceId);
                    this.textView.setOnClickListener(this);
                }

                public void onClick(View v) {
                    // The layout position is read at click time, so a reused holder selects the
                    // item it currently shows.
                    int adapterPosition = getLayoutPosition();
                    // Example: a tap on the third row gives position 2, which is VZSciFiTheme.
                    ThemeType type = values[adapterPosition];
                    VZTestEditActivity.this.player.setThemeType(type);
                }
            }
        });
        themesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        RecyclerView filtersList = (RecyclerView) findViewById(R.id.filters_list);
        filtersList.setAdapter(new RecyclerView.Adapter() {
            // Twelve filter labels paired in order with twelve FilterType values; "B & W" at index
            // 2 maps to VZOldBWFilter.
            String[] labels = new String[]{"No", "Mem", "B & W", "Spooky", "Vint", "Nost", "Cine", "Noir", "BlockB", "Epic", "Old", "70s"};
            FilterType[] values = new FilterType[]{
                    FilterType.VZNoFilter,
                    FilterType.VZMemoriesFilter,
                    FilterType.VZOldBWFilter,
                    FilterType.VZSpookyFilter,
                    FilterType.VZVintageFilter,
                    FilterType.VZNostalgiaFilter,
                    FilterType.VZCineFilter,
                    FilterType.VZNoirFilter,
                    FilterType.VZBlockbusterFilter,
                    FilterType.VZEpicFilter,
                    FilterType.VZOldSchoolFilter,
                    FilterType.VZ70SFilter,
            };

            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            // The same construction as the theme rows, producing a FilterHolder around a padded,
            // centred TextView.
            public FilterHolder createHolder(ViewGroup parent, int viewType) {
                TextView tv = new TextView(parent.getContext());
                int pad = 20;
                tv.setPadding(pad, pad, pad, pad);
                tv.setGravity(Gravity.CENTER);
                FilterHolder th = new FilterHolder(tv);
                return th;
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                TextView tv = (TextView) holder.itemView;
                tv.setText(this.labels[position]);
            }

            public int getItemCount() {
                return this.labels.length;
            }

            class FilterHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
                TextView textView;

                public FilterHolder(View view) {
                    super(view);
                    this.textView = (TextView) view;
                    TypedValue outValue = new TypedValue();
                    VZTestEditActivity.this.getApplicationContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    this.textView.setBackgroundResource(outValue.resourceId);
                    this.textView.setOnClickListener(this);
                }

                public void onClick(View v) {
                    // The index selects the FilterType in the same slot as the tapped label, and
                    // the player gets that filter.
                    int adapterPosition = getLayoutPosition();
                    FilterType type = values[adapterPosition];
                    VZTestEditActivity.this.player.setFilterType(type);
                }
            }
        });
        filtersList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        RecyclerView visualList = (RecyclerView) findViewById(R.id.ia_visual_list);
        visualList.setAdapter(new RecyclerView.Adapter() {
            // Seventeen labels paired with seventeen PlaybackEffect values; index 0, "Normal", is
            // VZNormalPlayback.
            String[] labels = new String[]{"Normal", "Beats", "Fluid", "Lens", "Zoom", "Inset", "Spin", "RGB", "BW", "Pix", "Jitter", "Pulse", "Flick", "Mirror", "Shake", "Line", "Invert"};
            PlaybackEffect[] values = new PlaybackEffect[]{
                    PlaybackEffect.VZNormalPlayback,
                    PlaybackEffect.VZBeatsAction,
                    PlaybackEffect.VZFluidInstantAction,
                    PlaybackEffect.VZLensInstantEffect,
                    PlaybackEffect.VZZoomPlayback,
                    PlaybackEffect.VZInsetPlayback,
                    PlaybackEffect.VZSpinInstantEffect,
                    PlaybackEffect.VZRGBSplitPlayback,
                    PlaybackEffect.VZBlackWhiteInstantEffect,
                    PlaybackEffect.VZPixelatePlayback,
                    PlaybackEffect.VZJitterPlayback,
                    PlaybackEffect.VZPulseInstantEffect,
                    PlaybackEffect.VZColorsFlickerAction,
                    PlaybackEffect.VZMirrorInstantEffect,
                    PlaybackEffect.VZShakePlayback,
                    PlaybackEffect.VZLineArtInstantAction,
                    PlaybackEffect.VZInvertInstantAction
            };

            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            public EffectHolder createHolder(ViewGroup parent, int viewType) {
                TextView tv = new TextView(parent.getContext());
                int pad = 20;
                tv.setPadding(pad, pad, pad, pad);
                tv.setGravity(Gravity.CENTER);
                EffectHolder th = new EffectHolder(tv);
                return th;
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                TextView tv = (TextView) holder.itemView;
                tv.setText(this.labels[position]);
            }

            public int getItemCount() {
                return this.labels.length;
            }

            class EffectHolder extends RecyclerView.ViewHolder
                    implements View.OnClickListener {
                TextView textView;

                public EffectHolder(View v) {
                    super(v);
                    this.textView = (TextView) v;
                    TypedValue outValue = new TypedValue();
                    VZTestEditActivity.this.getApplicationContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    this.textView.setBackgroundResource(outValue.resourceId);
                    this.textView.setOnClickListener(this);
                }

                public void onClick(View v) {
                    int adapterPosition = getLayoutPosition();
                    PlaybackEffect effect = values[adapterPosition];
                    // Only one playback effect is set per tap; the player receives the value and
                    // keeps the choice.
                    VZTestEditActivity.this.player.setPlaybackEffect(effect);
                }
            }
        });
        visualList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        RecyclerView stickersList = (RecyclerView) findViewById(R.id.ia_stickers_list);
        stickersList.setAdapter(new RecyclerView.Adapter() {
            // Twelve sticker labels with twelve StickerType values; the last entry, "No", maps to
            // VZNoSticker.
            String[] labels = new String[]{"Smile", "Heart", "Pow", "Kiss", "LoveU", "BeMine", "ChrWish", "ValHeart", "ValWish", "ChrTree", "ChrGift", "No"};
            StickerType[] values = new StickerType[]{
                    StickerType.VZSmileySticker,
                    StickerType.VZHeartSticker,
                    StickerType.VZBoomSticker,
                    StickerType.VZKissSticker,
                    StickerType.VZLoveYouSticker,
                    StickerType.VZBeMineSticker,
                    StickerType.VZChristmasWishSticker,
                    StickerType.VZValentineHeartAnimation,
                    StickerType.VZValentineWishAnimation,
                    StickerType.VZChristmasTreeAnimation,
                    StickerType.VZChristmasGiftsAnimation,
                    StickerType.VZNoSticker
            };

            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            public StickerHolder createHolder(ViewGroup parent, int viewType) {
                TextView tv = new TextView(parent.getContext());
                int pad = 20;
                tv.setPadding(pad, pad, pad, pad);
                tv.setGravity(Gravity.CENTER);
                StickerHolder th = new StickerHolder(tv);
                return th;
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                TextView tv = (TextView) holder.itemView;
                tv.setText(this.labels[position]);
            }

            public int getItemCount() {
                return this.labels.length;
            }

            class StickerHolder extends RecyclerView.ViewHolder
                    implements View.OnClickListener {
                TextView textView;

                public StickerHolder(View v) {
                    super(v);
                    this.textView = (TextView) v;
                    TypedValue outValue = new TypedValue();
                    // This holder resolves the attribute through the activity's own theme, while
                    // the other lists use the application context's theme.
                    VZTestEditActivity.this.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    this.textView.setBackgroundResource(outValue.resourceId);
                    this.textView.setOnClickListener(this);
                }

                public void onClick(View v) {
                    int adapterPosition = getLayoutPosition();
                    StickerType stickerType = values[adapterPosition];
                    VZTestEditActivity.this.player.setStickerType(stickerType);
                }
            }
        });
        stickersList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        RecyclerView audioList = (RecyclerView) findViewById(R.id.ia_audio_list);
        audioList.setAdapter(new RecyclerView.Adapter() {
            // Five audio effect labels with five AudioEffect values; "No" at index 4 is
            // VZNoAudioEffect.
            String[] labels = new String[]{"Baby", "Scary", "Echo", "Chip", "No"};
            AudioEffect[] values = new AudioEffect[]{
                    AudioEffect.VZBabyAudioEffect,
                    AudioEffect.VZScaryAudioEffect,
                    AudioEffect.VZEchoAudioEffect,
                    AudioEffect.VZChipmunkAudioEffect,
                    AudioEffect.VZNoAudioEffect
            };

            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            public AudioHolder createHolder(ViewGroup parent, int viewType) {
                TextView tv = new TextView(parent.getContext());
                int pad = 20;
                tv.setPadding(pad, pad, pad, pad);
                tv.setGravity(Gravity.CENTER);
                AudioHolder th = new AudioHolder(tv);
                return th;
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                TextView tv = (TextView) holder.itemView;
                tv.setText(this.labels[position]);
            }

            public int getItemCount() {
                return this.labels.length;
            }

            class AudioHolder extends RecyclerView.ViewHolder
                    implements View.OnClickListener {
                TextView textView;

                public AudioHolder(View view) {
                    super(view);
                    this.textView = (TextView) view;
                    TypedValue outValue = new TypedValue();
                    VZTestEditActivity.this.getApplicationContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    this.textView.setBackgroundResource(outValue.resourceId);
                    this.textView.setOnClickListener(this);
                }

                public void onClick(View v) {
                    int adapterPosition = getLayoutPosition();
                    AudioEffect audioEffect = values[adapterPosition];
                    // Hands the chosen audio effect to the player, which is the only thing a tap
                    // in this list changes.
                    VZTestEditActivity.this.player.setAudioEffect(audioEffect);
                }
            }
        });
        audioList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        RecyclerView clipsList = (RecyclerView) findViewById(R.id.ia_clips_list);
        clipsList.setAdapter(new RecyclerView.Adapter() {
            // Thirteen clip labels with thirteen AudioClip values; "Appl" at index 0 maps to
            // VZApplauseAudioClip and "No" at index 12 to VZNoAudioClip.
            String[] labels = new String[]{"Appl", "Boing", "Boo", "Clap", "Fail", "Gigg", "Laugh", "Twang", "ChrWish", "ChrSanta", "Kiss", "LoveU", "No"};
            AudioClip[] values = new AudioClip[]{
                    AudioClip.VZApplauseAudioClip,
                    AudioClip.VZBoingAudioClip,
                    AudioClip.VZBooAudioClip,
                    AudioClip.VZClapsAudioClip,
                    AudioClip.VZFailAudioClip,
                    AudioClip.VZGiggleAudioClip,
                    AudioClip.VZLaughAudioClip,
                    AudioClip.VZTwangAudioClip,
                    AudioClip.VZChristmasWishAudioClip,
                    AudioClip.VZChristmasSantaAudioClip,
                    AudioClip.VZKissAudioClip,
                    AudioClip.VZLoveyouAudioClip,
                    AudioClip.VZNoAudioClip
            };

            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            public ClipHolder createHolder(ViewGroup parent, int viewType) {
                TextView tv = new TextView(parent.getContext());
                int pad = 20;
                tv.setPadding(pad, pad, pad, pad);
                tv.setGravity(Gravity.CENTER);
                ClipHolder th = new ClipHolder(tv);
                return th;
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                TextView tv = (TextView) holder.itemView;
                tv.setText(this.labels[position]);
            }

            public int getItemCount() {
                return this.labels.length;
            }

            class ClipHolder extends RecyclerView.ViewHolder
                    implements View.OnClickListener {
                TextView textView;

                public ClipHolder(View v) {
                    super(v);
                    this.textView = (TextView) v;
                    TypedValue outValue = new TypedValue();
                    VZTestEditActivity.this.getApplicationContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    this.textView.setBackgroundResource(outValue.resourceId);
                    this.textView.setOnClickListener(this);
                }

                public void onClick(View v) {
                    int adapterPosition = getLayoutPosition();
                    AudioClip clip = values[adapterPosition];
                    // Hands the chosen clip to the player; as in the other lists, the tapped row's
                    // index selects the value.
                    VZTestEditActivity.this.player.setAudioClip(clip);
                }
            }
        });
        // Each list gets a horizontal LinearLayoutManager after its adapter, without reversed
        // order; a RecyclerView lays out no items until it has a layout manager.
        clipsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }
}
