/*
 * Shows the music library as a list where a null at index 0 stands for a "no music" row. Tapping a
 * card selects or deselects a track and reports it to the listener. Tapping its play button starts
 * or stops a preview through the AudioPlayer. activePath, selectedItem, allItems and filteredItems
 * are inherited state shared by binding and clicks. playingPosition, previousPosition and
 * updatedPosition record which row shows the pause icon. createItemViewHolder must run before any
 * bind, because it assigns playbackManager, which binding reads.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ExportSettings;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.remote.AudioPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;

public class MusicAdapter2 extends BaseMusicAdapter {


    private static final String TAG = "MusicAdapter2";


    /**
     * Assigned in createItemViewHolder, so it is null until the first holder is created; the
     * holder constructor and stopPlayback both allow for that.
     */
    private AudioPlayer playbackManager;
    /**
     * Row whose play button should show pause, or -1 for none; every bindItemView call rewrites
     * it.
     */
    private int playingPosition = -1;
    /**
     * Row that was playing before the latest play tap, refreshed together with the tapped row so
     * its icon can revert.
     */
    private int previousPosition = -1;
    private int updatedPosition = -1;

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindItemView(holder, position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * One holder serves as click listener for both its card and its play button, and as the
     * AudioPlayer completion callback.
     */
    private class MusicViewHolder extends BaseViewHolder implements View.OnClickListener, AudioPlayer.PlaybackCallback {
        TextView titleText;
        TextView descriptionText;
        RelativeLayout parentLayout;
        CardView cardView;
        ImageButton playbackButton;


        MusicViewHolder(View v) {
            super(v);
            titleText = v.findViewById(R.id.music_title);
            descriptionText = v.findViewById(R.id.music_description);
            parentLayout = v.findViewById(R.id.parent_layout);
            cardView = v.findViewById(R.id.card_view);
            playbackButton = v.findViewById(R.id.music_playback);
            Typeface mTypeface = AADazzleApplication.getAppTypeface();
            titleText.setTypeface(mTypeface);
            descriptionText.setTypeface(mTypeface);
            // Only the card listener is set once here; the play button listener is attached again
            // on every bind.
            cardView.setOnClickListener(this);

            try {
                // Registers this holder for completion events; the catch covers a playbackManager
                // that has not been assigned yet.
                playbackManager.setCallback(this);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.card_view:

                    // A tap on the placeholder row clears any selection and reports deselection;
                    // no track tag is read for it.
                    if (allItems.size() > 0 && allItems.get(0) == null && getAdapterPosition() == 0) {
                        listener.onAudioDeselected();
                        if (selectedItem != null) {
                            selectedItem.setSelected(false);
                            selectedItem = null;
                        }
                    } else {
                        // The tag is the row's ExportSettings, set in bindItemView.
                        ExportSettings newSelection = (ExportSettings) view.getTag();
                        // Tapping the already selected track turns it off and empties activePath.
                        if (newSelection.isSelected()) {
                            newSelection.setSelected(false);
                            activePath = "";
                            selectedItem = null;
                            listener.onAudioDeselected();
                        } else {
                            // Clearing the old selection first keeps at most one item marked
                            // selected.
                            if (selectedItem != null) {
                                selectedItem.setSelected(false);
                                selectedItem = null;
                            }
                            activePath = newSelection.getPath();
                            selectedItem = newSelection;
                            newSelection.setSelected(true);
                            listener.onAudioSelected(newSelection);
                        }
                    }
                    // A full refresh repaints both the old and new selection and the placeholder
                    // background, which depends on selectedItem.
                    notifyDataSetChanged();
                    break;

                case R.id.music_playback:

                    ExportSettings exportSettings = (ExportSettings) view.getTag();

                    // bindItemView resets playingPosition to -1 for every non-matching row it
                    // binds. updatedPosition keeps the last row that matched activePath, so it
                    // restores the playing row here.
                    if (updatedPosition!=-1)
                    {
                        playingPosition=updatedPosition;
                    }
                    previousPosition=playingPosition;
                    playbackManager.setCallback(this);
                    // Must run before playingPosition is updated. updateSelection compares the
                    // tapped row with the previous one to decide between toggling and starting a
                    // new track.
                    updateSelection(getAdapterPosition(), exportSettings);
                    playingPosition = getAdapterPosition();
                    Log.d(TAG, "onClick:mSelectedPosition  "+playingPosition);
                    Log.d(TAG, "onClick:updatedPosition  "+updatedPosition);
                    Log.d(TAG, "onClick:previousPosition "+previousPosition);

                    // Example: row 2 playing and row 5 tapped gives previousPosition 2 and
                    // playingPosition 5, and both rows rebind to show their icons.
                    notifyItemChanged(previousPosition);
                    notifyItemChanged(playingPosition);


                    break;
            }
        }


        @Override
        public void onPlaybackComplete() {
            // Only this holder's button is reset, so the icon that reverts is the one on the
            // holder registered last.
            playbackButton.setImageResource(R.drawable.icon_musicplay);

        }
    }

    public MusicAdapter2(Context context, ArrayList<ExportSettings> list, MusicPlayerCallback listener) {
        // Copies the given list; filteredItems then refers to that same copy.
        allItems = new ArrayList<>(list);
        this.context = context;
        this.listener = listener;
        filteredItems = allItems;
        elevation = context.getResources().getDimension(R.dimen.music_elevation);

        try {
            // A null listener makes this call throw, and the catch falls back to an empty path.
            activePath = this.listener.getActivePath();
        } catch (NullPointerException e) {
            activePath = "";
            e.printStackTrace();
        }
    }

    @Override
    public void ensureNoMusicItem() {
        try {
            activePath = listener.getActivePath();
        } catch (NullPointerException e) {
            activePath = "";
            e.printStackTrace();
        }
        findActiveItem();
        super.ensureNoMusicItem();
    }

    @Override
    public void removeNoMusicItem() {
        try {
            // Drops the leading null placeholder only when it is present.
            if (allItems.size() > 0 && allItems.get(0) == null) {
                allItems.remove(0);
                notifyDataSetChanged();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addNoMusicItem() {
        // When the list is empty or index 0 is a real track, this only logs and refreshes the
        // list; it inserts nothing itself.
        if (allItems.size() == 0 || (allItems.size() > 0 && allItems.get(0) != null)) {
            Log.v(TAG, "endSearch");
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean hasMusic() {
        // True when at least one real track exists: [null] gives false, while [null, a] and [a]
        // give true.
        return ((allItems.size() > 0 && allItems.get(0) != null)
                || (allItems.size() > 1 && allItems.get(0) == null));
    }

    @Override
    public boolean hasNextItem() {
        // True unless the selected index is the last filtered position.
        return ((getSelectedIndex() != filteredItems.size() - 1));
    }

    @Override
    public boolean hasPreviousItem() {
        // The first real index is 1 when the placeholder is at 0, otherwise 0; with [null, a, b]
        // and selected index 1, the result is false.
        return (filteredItems.size() > 0 && filteredItems.get(0) == null ? 1 : 0) != getSelectedIndex();
    }


    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.slideshow_library_music_single_item, parent, false);
        // Fetches the player here so the holder constructor can register with it.
        playbackManager = AudioPlayer.getInstance(context);
        return new MusicViewHolder(itemView);
    }

    public void bindItemView(BaseViewHolder baseViewHolder, int position) {
        MusicViewHolder holder = (MusicViewHolder) baseViewHolder;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.cardView.getLayoutParams();
        // A null first item stands for the "no music" entry
        if (allItems.size() > 0 && allItems.get(0) == null && position == 0) {
            // The placeholder uses its own height and hides the play button and description.
            params.height = context.getResources().getDimensionPixelSize(R.dimen.slideshow_no_music_placeholder_height);
            holder.titleText.setText(R.string.no_music_text);
            // The placeholder is highlighted only when no track is selected.
            if (selectedItem != null)
                holder.cardView.setCardBackgroundColor(GlitchStarUtils.getColorCompat(context, R.color.music_deselect));
            else
                holder.cardView.setCardBackgroundColor(GlitchStarUtils.getColorCompat(context, R.color.music_select));
            holder.cardView.setTag(null);
            holder.playbackButton.setTag(null);
            holder.playbackButton.setVisibility(View.GONE);
            holder.descriptionText.setVisibility(View.GONE);

        } else {
            holder.descriptionText.setVisibility(View.VISIBLE);
            params.height = context.getResources().getDimensionPixelSize(R.dimen.slideshow_music_item_height);
            ExportSettings exportSettings = filteredItems.get(position);
            holder.titleText.setText(exportSettings.getTitle());
            holder.descriptionText.setText(exportSettings.getDescription());
            holder.cardView.setTag(exportSettings);
            holder.playbackButton.setVisibility(View.VISIBLE);
            holder.playbackButton.setTag(exportSettings);
            // A row matches when its path equals activePath; that row becomes playingPosition for
            // this bind.
            if (activePath.equals(exportSettings.getPath())) {
                playingPosition = position;
                updatedPosition = position;

            } else {
                // Any non-matching bind clears playingPosition, so after a layout pass its value
                // depends on the order in which rows were bound.
                playingPosition = -1;

            }

        }
        // Height is set on every bind because a recycled holder may switch between a placeholder
        // row and a track row.
        holder.cardView.setLayoutParams(params);

        holder.playbackButton.setOnClickListener(holder);

        // Pause shows only on the matching row while a player exists and is playing.
        if (playingPosition == position && playbackManager.getPlayer() != null && playbackManager.isPlaying()) {
            holder.playbackButton.setImageResource(R.drawable.icon_musicpause);
        } else {
            holder.playbackButton.setImageResource(R.drawable.icon_musicplay);
        }

    }


    /**
     * Tapping the current row stops playback if it is playing, or prepares and plays it again if
     * not. Tapping any other row always prepares and plays its track. activePath follows the
     * result so the next bind marks the correct row.
     */
    private void updateSelection(int pos, ExportSettings exportSettings) {

        if (playingPosition == pos) {
            if (playbackManager.getPlayer() != null && playbackManager.isPlaying()) {
                playbackManager.stop();
                activePath = "";
            } else {
                storeSelectedMusic(exportSettings);
                playbackManager.prepare(exportSettings);
                playbackManager.play();
                activePath = exportSettings.getPath();

            }
        } else {

            storeSelectedMusic(exportSettings);
            playbackManager.prepare(exportSettings);
            playbackManager.play();
            activePath = exportSettings.getPath();
        }

        Log.d(TAG, "updateSelection: "+activePath);

    }

    private void storeSelectedMusic(ExportSettings exportSettings) {
        // Calls countImageFiles on the application's selected media list before playback is
        // prepared.
        GlitchStarUtils.countImageFiles(AADazzleApplication.getSelectedMedias());
    }

    @Override
    public int getItemCount() {
        // A null filteredItems counts as an empty list.
        return filteredItems != null ? filteredItems.size() : 0;
    }


    public void stopPlayback() {
        // Acts only when a player exists and is playing. It then restores the last matched row so
        // that row's icon turns back to play when rebound.
        if (playbackManager!=null&&playbackManager.getPlayer() != null && playbackManager.isPlaying()) {
            playbackManager.stop();
            Log.d(TAG, "stopMediaPlayer: " + playingPosition+"  "+updatedPosition);
            if (updatedPosition != -1) {
                playingPosition = updatedPosition;
            }
            notifyItemChanged(playingPosition);
        }


    }

}
