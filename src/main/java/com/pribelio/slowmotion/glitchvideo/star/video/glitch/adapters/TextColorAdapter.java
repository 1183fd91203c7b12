/*
 * Shows a palette of tinted colour circles, read from R.array.generic_colors or supplied through
 * setColors, with one index marked by a tick and an overlay. Tapping a circle stores its index in
 * shared preferences, moves the mark, and sends the colour to the listener. selectionOverlay and
 * selectedTick hold the views of the currently marked cell, so a tap can hide the old mark
 * directly instead of rebinding the whole list.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

public class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.ColorViewHolder> {


    private Context context;
    private int[] colors;
    private TextColorListener listener;
    private View selectionOverlay;
    private ImageView selectedTick;
    private SharedPreferences prefs;
    /**
     * -1 means no cell is marked, but the constructor always replaces it with defaultIndex.
     */
    private int selectedIndex = -1;

    public TextColorAdapter(Context ctx, int defaultIndex) {
        this.context = ctx;
        this.colors = context.getResources().getIntArray(R.array.generic_colors);
        this.selectedIndex = defaultIndex;
    }

    public void setListener(TextColorListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the whole palette and rebinds every cell. getItemCount follows the new array's
     * length.
     */
    public void setColors(int colors[]) {
        this.colors = colors;
        this.notifyDataSetChanged();
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gif_text_color_single_layout, parent, false);
        // prefs is set here, so it exists before any click handler, which is attached only to
        // bound views, can call persistInt.
        prefs = GlitchStarUtils.getPreferences(context);
        return new ColorViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ColorViewHolder holder, int position) {
        Drawable circleDrawable = GlitchStarUtils.getDrawableCompat(context, R.drawable.gif_text_color_circle, context.getResources());
        // MULTIPLY scales each pixel of the circle by the palette colour, so white areas take on
        // exactly that colour.
        circleDrawable.setColorFilter(colors[holder.getAdapterPosition()], PorterDuff.Mode.MULTIPLY);

        holder.colorView.setBackground(circleDrawable);

        // The views of the marked cell are remembered so a later tap can hide this mark without a
        // rebind.
        if (holder.getAdapterPosition() == selectedIndex) {
            holder.tick.setVisibility(View.VISIBLE);
            holder.overlay.setVisibility(View.VISIBLE);

            selectionOverlay = holder.overlay;
            selectedTick = holder.tick;
        } else {
            holder.tick.setVisibility(View.GONE);
            holder.overlay.setVisibility(View.GONE);
        }

        holder.colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A holder that is being removed or waiting for layout has no adapter position,
                // and its tap is ignored.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // Any exception in these steps is caught and dropped, so a failure stops the
                // remaining steps without reporting anything.
                try {
                    selectedIndex = holder.getAdapterPosition();
                    persistInt("VIZMATO_GIF_TEXT_COLOR_INDEX", holder.getAdapterPosition());

                    // The old mark is hidden only when it belongs to a different view. Re-tapping
                    // the marked cell just keeps its mark visible.
                    if (selectionOverlay != null && selectionOverlay != holder.overlay) {
                        selectionOverlay.setVisibility(View.GONE);
                        selectedTick.setVisibility(View.GONE);
                    }

                    selectionOverlay = holder.overlay;
                    selectedTick = holder.tick;
                    holder.tick.setVisibility(View.VISIBLE);
                    holder.overlay.setVisibility(View.VISIBLE);

                    if (listener != null) {
                        listener.onTextColorSelection(colors[holder.getAdapterPosition()]);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * apply() queues the write instead of waiting for it to reach disk.
     */
    private void persistInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {

        public View colorView;
        View overlay;
        ImageView tick;

        ColorViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.view);
            overlay = itemView.findViewById(R.id.selection_overlay);
            tick = (ImageView) itemView.findViewById(R.id.tick);
        }
    }
}
