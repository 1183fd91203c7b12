/*
 * Supplies one thumbnail view per frame marker to the horizontal timeline list. Each view shows
 * the cached bitmap for its marker's timestamp, or one of two alternating solid-colour
 * placeholders while the cache has no frame yet. Its width is scaled by the time gap to the
 * previous marker. The adapter shares its marker list with the caller, so clearing it here also
 * empties the caller's list.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

import java.util.ArrayList;

class ThumbnailAdapter extends ArrayAdapter<FrameMarker> {

    /**
     * Asked for a frame on every bind, and a miss there also queues extraction, so scrolling
     * drives loading.
     */
    private final ThumbnailCache            cache;
    private final ArrayList<FrameMarker>    markers;
    private Bitmap                          placeholderOdd;
    private Bitmap                          placeholderEven;
    private int                             thumbWidth;

    private static class ViewHolder {
        ImageView thumbnail;
    }

    /**
     * The placeholders are square and sized to the timeline thumbnail dimension. They are built
     * once here, so binding never allocates a bitmap.
     */
    ThumbnailAdapter(@NonNull Context context, ArrayList<FrameMarker> objects, ThumbnailCache cache) {
        super(context, 0, objects);
        this.cache = cache;
        this.markers = objects;
        this.thumbWidth = (int) context.getResources().getDimension(R.dimen.player_timeline_size);

        placeholderOdd = Bitmap.createBitmap(thumbWidth, thumbWidth, Bitmap.Config.RGB_565);
        placeholderOdd.eraseColor(Color.parseColor("#575757"));

        placeholderEven = Bitmap.createBitmap(thumbWidth, thumbWidth, Bitmap.Config.RGB_565);
        placeholderEven.eraseColor(Color.parseColor("#4a4a4a"));
    }

    @NonNull
    @Override
    public View getView(final int index, View convertView, @NonNull ViewGroup parent){
        ViewHolder thumbHolder;
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.time_line_single_view, null);
            thumbHolder = new ViewHolder();
            thumbHolder.thumbnail = convertView.findViewById(R.id.thumbnail);
            convertView.setTag(thumbHolder);
        } else {
            thumbHolder = (ViewHolder) convertView.getTag();
        }
        // With no markers the image is left as it was, which may be a recycled view's old bitmap.
        if (markers.size() > 0) {
            Bitmap frame = cache.getFrameAt(markers.get(index).timestamp);
            if (frame == null) {
                // Even and odd positions get different colours so neighbouring empty slots stay
                // distinguishable.
                if (index % 2 == 0) {
                    thumbHolder.thumbnail.setImageBitmap(placeholderEven);
                } else {
                    thumbHolder.thumbnail.setImageBitmap(placeholderOdd);
                }
            } else {
                thumbHolder.thumbnail.setImageBitmap(frame);
            }
        }
        adjustItemWidth(thumbHolder.thumbnail, index);
        return convertView;
    }

    /**
     * Gaps of 1000 or more get the full width, and shorter gaps shrink it proportionally. For
     * example, thumbWidth 120 and a gap of 500 give floor(120*500/1000) = 60. Position 0 has no
     * predecessor and is treated as a full gap.
     */
    private void adjustItemWidth(ImageView view, int index) {
        if (markers.size() > index ) {
            long difference;

            if (index > 0) {
                difference = (markers.get(index).timestamp - markers.get(index - 1).getTimestamp());
            } else {
                difference = 1000;
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();

            if (difference < 1000) {
                float width = (float) Math.floor((thumbWidth * difference) / 1000.0f);
                params.width = (int) width;
                view.setLayoutParams(params);
            } else {
                params.width = thumbWidth;
                view.setLayoutParams(params);
            }
        }
    }

    /**
     * Clears the shared list in place, then tells the list view to redraw with no items.
     */
    void clearItems() {
        this.markers.clear();
        notifyDataSetChanged();
    }

}
