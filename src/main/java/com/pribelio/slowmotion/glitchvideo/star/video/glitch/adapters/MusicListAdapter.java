/*
 * Backs a RecyclerView music picker: row 0 is a "no music" card, row 1 a header, the following
 * rows are songs from the list passed in, and any rows after them show genre cards two per row.
 * The constructor puts two null placeholders at the front of the item list so a song's list index
 * equals its adapter position. getItemViewType maps positions to three layouts, and bindItemView
 * fills each holder type. Selection state (selectedItem, activePath, each item's selected flag) is
 * changed by song clicks and by a pending selection resolved during binding, and each change is
 * reported to the MusicPlayerCallback. Genre clicks go to the DZMusicListCallback given through
 * setListener.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZMusicListFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ExportSettings;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MusicListAdapter extends BaseMusicAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = "MusicListAdapter";

    public boolean enabled = false;

    public void setEnabled(boolean enabled){
        this.enabled=enabled;
    }

    /**
     * Receives genre clicks; it may be null, and GenreViewHolder.onClick then does nothing.
     */
    private DZMusicListFragment.DZMusicListCallback musicListCallback;

    /**
     * Parallel arrays indexed by genre index; genreDrawables caches the rounded drawable for each
     * index, built the first time that genre is bound.
     */
    private String[] genreNames;
    private int[] genreImageIds;
    private int[] genreTitleIds;
    private Drawable[] genreDrawables;

    public MusicListAdapter(Context context, ArrayList<ExportSettings> items, MusicPlayerCallback listener) {
        // Copies the caller's list so inserting the placeholders below does not change it.
        allItems = new ArrayList<>(items);

        // placeholders for the "no music" row and the header row
        allItems.add(0, null);
        // Index 1 is the header slot; with both nulls in place, song n of the input sits at index
        // n + 2, matching its adapter position.
        allItems.add(1, null);

        this.context = context;
        this.listener = listener;
        elevation = context.getResources().getDimension(R.dimen.music_elevation);
        // filteredItems is the same list object, so its size counts the two placeholders.
        filteredItems = allItems;
        // If the listener is null or getActivePath throws a NullPointerException, activePath
        // becomes an empty string so later equals calls are not made on null.
        try {
            activePath = this.listener.getActivePath();
        } catch (NullPointerException ex) {
            activePath = "";
            ex.printStackTrace();
        }
    }

    public void setListener(DZMusicListFragment.DZMusicListCallback musicListCallback){
        this.musicListCallback = musicListCallback;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 uses the song layout but is bound as the "no music" row. Example with 3 songs
        // (size 5): 0 and 2..4 give 1, 1 gives 0, and 5 onward give 2.
        if (position==0)
            return 1;
        if (position==1)
            return 0;
        if (position>1 && position<filteredItems.size())
            return 1;
        return 2; // genre card row
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    /**
     * Type 0 inflates the header, 1 a song card, and any other value a genre card row.
     */
    public BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder;
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_viztunes_header_item, parent, false);
            baseViewHolder = new HeaderViewHolder(v);
        } else if (viewType == 1){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dz_phone_music_single_layout, parent, false);
            baseViewHolder = new SongViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_viztunes_genre_card_item, parent, false);
            baseViewHolder = new GenreViewHolder(v);
        }

        return baseViewHolder;
    }

    /**
     * Left empty because the placeholder at index 0 is inserted once in the constructor and stays
     * there.
     */
    @Override
    public void removeNoMusicItem() {
    }

    @Override
    public void addNoMusicItem() {
    }

    @Override
    public void ensureNoMusicItem() {
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindItemView(holder, position);
    }

    public void bindItemView(BaseViewHolder viewHolder, int position) {

        if (viewHolder instanceof SongViewHolder){
            SongViewHolder holder = (SongViewHolder) viewHolder;

            RelativeLayout.LayoutParams cardViewParams = (RelativeLayout.LayoutParams) holder.cardView.getLayoutParams();

            // Only position 0 with a null at index 0 is the "no music" row; every other song
            // holder is bound from filteredItems.
            if (allItems.size() > 0 && allItems.get(0) == null && position == 0) {
                holder.title.setText(R.string.no_music_text);
                holder.animView.setVisibility(View.GONE);
                holder.cardView.setCardElevation(0);
                if (holder.animation != null){
                    holder.animation.stop();
                    holder.animation = null;
                }
                cardViewParams.height = context.getResources().getDimensionPixelSize(R.dimen.music_item_no_music_height);

                // The "no music" card uses the selected colour only while no song is selected.
                if (selectedItem != null) {
                    holder.cardView.setCardBackgroundColor(GlitchStarUtils.getColorCompat(context,R.color.music_deselect));
                } else {
                    holder.cardView.setCardBackgroundColor(GlitchStarUtils.getColorCompat(context,R.color.music_select));
                }

                // A null tag means onClick identifies this row by its position, not by an item.
                holder.cardView.setTag(null);

                holder.description.setVisibility(View.GONE);
                holder.duration.setVisibility(View.GONE);
                holder.ellipse.setVisibility(View.GONE);
            } else {

                // Restores views that were hidden if this holder was last bound as the "no music"
                // row.
                holder.description.setVisibility(View.VISIBLE);
                holder.duration.setVisibility(View.VISIBLE);
                holder.ellipse.setVisibility(View.VISIBLE);

                cardViewParams.height = context.getResources().getDimensionPixelSize(R.dimen.music_item_height);
                // Position is at least 2 here, because position 1 has the header type, so the null
                // placeholders are never read.
                ExportSettings item = filteredItems.get(position);
                holder.title.setText(item.getTitle());
                holder.description.setText(item.getDescription());
                holder.cardView.setTag(item);
                holder.duration.setText(GlitchStarUtils.formatDurationRounded(item.getDuration()));

                // Resolves a pending selection: the first bound song whose path equals activePath
                // becomes selected, is sent to the listener, and clears selectionPending so it
                // happens once; the player is then paused.
                if (activePath.equals(item.getPath()) && selectionPending) {
                    selectedItem = item;
                    // Posted rather than called directly so row 0 is refreshed after the current
                    // bind, switching the "no music" card to the deselected colour.
                    holder.title.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemChanged(0);
                        }
                    });
                    item.setSelected(true);
                    listener.onAudioSelected(item);
                    selectionPending = false;
                    listener.pausePlayer();
                }

                if (item.isSelected()) {

                    holder.cardView.setCardBackgroundColor(GlitchStarUtils.getColorCompat(context,R.color.music_select));
                    holder.cardView.setCardElevation(this.elevation);

                    holder.animView.setVisibility(View.VISIBLE);
                    // Reuses the bars animation already set as the background; if there is none,
                    // the resource is set first and then read back.
                    holder.animation = (AnimationDrawable) holder.animView.getBackground();
                    if(holder.animation != null){
                        if(!listener.isPlaying()){
                            holder.animation.stop();
                        }else{
                            holder.animation.start();
                        }
                    }else{
                        holder.animView.setBackgroundResource(R.drawable.music_bar_anim);
                        holder.animation = (AnimationDrawable) holder.animView.getBackground();
                        if(!listener.isPlaying()){
                            holder.animation.stop();
                        }else{
                            holder.animation.start();
                        }
                    }

                } else {

                    holder.animView.setVisibility(View.GONE);
                    holder.cardView.setCardElevation(0);
                    holder.cardView.setCardBackgroundColor(GlitchStarUtils.getColorCompat(context,R.color.music_deselect));
                    if (holder.animation != null){
                        holder.animation.stop();
                        holder.animation = null;
                    }
                }
            }

            // Applies the height chosen above, which differs between the "no music" row and song
            // rows.
            holder.cardView.setLayoutParams(cardViewParams);

        } else if (viewHolder instanceof HeaderViewHolder) {

            HeaderViewHolder header = (HeaderViewHolder) viewHolder;
            header.title.setText(R.string.music_viztunes_popular_tracks);

        } else if (viewHolder instanceof GenreViewHolder) {
            // Genre rows follow the list and show two genres each. Example: with 10 songs shown,
            // filteredItems has 12 entries, so position 13 gives index (13 - 12) * 2 = 2 and shows
            // genres 2 and 3.
            GenreViewHolder holder = (GenreViewHolder) viewHolder;

            // calculate index
            int index = (position - filteredItems.size()) * 2;

            holder.firstName.setText(genreTitleIds[index]);

            holder.firstHolder.setOnClickListener(holder);

            // Decodes the genre bitmap only once; later binds of the same index reuse the cached
            // rounded drawable.
            Drawable drawable = genreDrawables[index];
            if (drawable == null) {
                Resources res = context.getResources();

                Bitmap src = BitmapFactory.decodeResource(res, genreImageIds[index]);
                drawable = RoundedBitmapDrawableFactory.create(res, src);
                ((RoundedBitmapDrawable) drawable).setCornerRadius(GlitchStarUtils.getDimension(context,
                        R.dimen.music_viztunes_genre_card_radius));

                genreDrawables[index] = drawable;
            }

            holder.firstBackground.setBackground(drawable);

            // onClick reads this tag to find the genre name for the first card.
            holder.firstName.setTag(index);

            // The last row holds one genre when the count is odd, e.g. with 5 genres the row at
            // index 4 has no second card.
            if (index + 1 < genreNames.length) {
                index++;
                holder.secondName.setTag(index);
                holder.secondName.setText(genreTitleIds[index]);
                drawable = genreDrawables[index];
                if (drawable == null) {
                    Resources res = context.getResources();

                    Bitmap src = BitmapFactory.decodeResource(res, genreImageIds[index]);
                    drawable = RoundedBitmapDrawableFactory.create(res, src);
                    ((RoundedBitmapDrawable) drawable).setCornerRadius(GlitchStarUtils.getDimension(context,
                            R.dimen.music_viztunes_genre_card_radius));

                    genreDrawables[index] = drawable;
                }

                holder.secondBackground.setBackground(drawable);

                holder.secondHolder.setVisibility(View.VISIBLE);
                holder.secondHolder.setOnClickListener(holder);

            } else {
                // INVISIBLE keeps the second card's space in the layout while hiding it.
                holder.secondHolder.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public int getItemCount() {
        // Total rows are the list (placeholders included) plus the genre rows; if reading
        // filteredItems throws, only the genre rows are counted.
        int count = 0;
        try {
            count = filteredItems.size() + getGenreRowCount();
        } catch (Exception ex){
            return getGenreRowCount();
        }
        return count;
    }

    private int getGenreRowCount() {
        int count;
        try {
            // Two genres per row, rounded up: 5 genres give ceil(2.5) = 3 rows. When genreNames is
            // null the NullPointerException is caught and no genre rows are counted.
            count = (int) Math.ceil(genreNames.length / 2d);
        } catch (NullPointerException ex) {
            count = 0;
        }
        return count;
    }

    @Override
    public boolean hasNextItem() {

        // False when the selected index is the last entry of filteredItems.
        return !(getSelectedIndex() == filteredItems.size() - 1);
    }

    @Override
    public boolean hasPreviousItem() {

        // Index 2 is the first song, since 0 and 1 are the placeholders, so there is no previous
        // song from there.
        return !(2 == getSelectedIndex());
    }

    @Override
    public boolean hasMusic() {
        // Always true for this adapter.
        return true;
    }

    /**
     * Lazily created singleton that maps a style name to the video effect id at the same position
     * in the two EffectCatalog arrays.
     */
    public static class GenreIdLookup {

        private static GenreIdLookup instance;

        private int[] ids;
        private List<String> names;

        private GenreIdLookup() {
            ids = EffectCatalog.getVideoEffectIds();
            names = Arrays.asList(EffectCatalog.getStyleNames());
        }

        public static GenreIdLookup getInstance() {
            if (instance == null) {
                instance = new GenreIdLookup();
            }
            return instance;
        }

        public int getIdByName(String name) {
            int index = names.indexOf(name);

            // A name not in the list gives indexOf -1, and reading ids[-1] throws
            // ArrayIndexOutOfBoundsException.
            return ids[index];
        }
    }

    /**
     * One holder shows two genre cards; it listens to both holders and tells them apart in
     * onClick.
     */
    private class GenreViewHolder extends BaseViewHolder implements View.OnClickListener {

        TextView firstName, secondName;
        View firstBackground, secondBackground, firstHolder, secondHolder;

        GenreViewHolder(View itemView) {
            super(itemView);
            firstName = (TextView) itemView.findViewById(R.id.music_first_genre_name);
            secondName = (TextView) itemView.findViewById(R.id.music_second_genre_name);
            firstHolder = itemView.findViewById(R.id.music_first_genre_holder);
            secondHolder = itemView.findViewById(R.id.music_second_genre_holder);
            firstBackground = itemView.findViewById(R.id.music_first_genre_background);
            secondBackground = itemView.findViewById(R.id.music_second_genre_background);

            firstName.setTextColor(Color.WHITE);
            secondName.setTextColor(Color.WHITE);

            Typeface typeface = AADazzleApplication.getAppTypeface();
            firstName.setTypeface(typeface);
            secondName.setTypeface(typeface);
        }

        @Override
        public void onClick(View view) {
            String name;

            // Each card's genre index is the Integer tag that bindItemView set on its name view.
            if (view.equals(firstHolder)) {
                int index = (int) firstName.getTag();
                name = genreNames[index];
            } else {
                int index = (int) secondName.getTag();
                name = genreNames[index];
            }

            if (musicListCallback != null){
                musicListCallback.openGenreList(name);
            }
        }
    }

    private class HeaderViewHolder extends BaseViewHolder {

        TextView title;

        HeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.music_header_title);
            // The header text is always black and uses the app typeface.
            title.setTextColor(Color.BLACK);

            Typeface typeface = AADazzleApplication.getAppTypeface();
            title.setTypeface(typeface);
        }
    }

    /**
     * Song card holder; it is also used for the "no music" row at position 0.
     */
    public class SongViewHolder extends BaseViewHolder implements View.OnClickListener {

        public TextView title;
        TextView description;
        TextView duration;
        RelativeLayout parentLayout;
        public CardView cardView;
        AnimationDrawable animation;
        ImageView animView;
        View ellipse;

        SongViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.music_title);
            description = (TextView) itemView.findViewById(R.id.music_description);
            parentLayout = (RelativeLayout) itemView.findViewById(R.id.parent_layout);
            duration = (TextView) itemView.findViewById(R.id.duration);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            animView = (ImageView) itemView.findViewById(R.id.music_anim);
            ellipse = itemView.findViewById(R.id.ellipse);

            Typeface typeface = AADazzleApplication.getAppTypeface();
            title.setTypeface(typeface);
            description.setTypeface(typeface);
            duration.setTypeface(typeface);

            // Only the card reacts to clicks, and onClick reads the bound item from the card's
            // tag.
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            try {

                // Tapping the "no music" row clears any selected song and tells the listener audio
                // was deselected.
                if (allItems.size() > 0 && allItems.get(0) == null && getAdapterPosition() == 0) {
                    listener.onAudioDeselected();
                    if (selectedItem != null) {
                        selectedItem.setSelected(false);
                        selectedItem = null;
                    }
                } else {
                    // The item comes from the card tag set in bindItemView.
                    ExportSettings item = (ExportSettings) view.getTag();
                    // Tapping the selected song toggles it off and clears activePath, so no song
                    // is chosen.
                    if (item.isSelected()) {
                        item.setSelected(false);
                        listener.onAudioDeselected();
                        activePath = "";
                        selectedItem = null;
                    } else {
                        // Selecting a new song first unmarks the previous one, keeping at most one
                        // selected item.
                        if (selectedItem != null) {
                            selectedItem.setSelected(false);
                            selectedItem = null;
                        }
                        activePath = item.getPath();
                        selectedItem = item;
                        item.setSelected(true);
                        listener.onAudioSelected(item);
                    }
                }

                // Rebinds all rows so card colours, elevations, the "no music" highlight and the
                // bars animation match the new selection.
                notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
                notifyDataSetChanged();
            }
        }
    }
}
