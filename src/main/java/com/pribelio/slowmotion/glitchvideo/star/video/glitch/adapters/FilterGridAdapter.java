/*
 * Fills a grid of filter cells, each backed by a map holding a name string resource and a
 * FILTER_VIDEO_EFFECT code, and marks which filter is selected. getView reuses cells through a
 * holder stored in the view's tag and sizes new cells with bindHolder so that three columns and
 * four rows fill the screen. It shows a status icon for filters GateKeepClass does not report as
 * owned, and highlights the cell matching the shared cache map or, with no cached filter, effect
 * 500. Tapping an image toggles its SELECTED flag, makes it the cache, tells the FilterListener,
 * then redraws the grid so the highlight moves.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.listeners.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.HashMap;
import java.util.List;

public class FilterGridAdapter extends BaseGridAdapter {

    public FilterGridAdapter(Context context, List<HashMap<String, Object>> items, FilterListener listener) {
        super(context, items, listener, 4, 3, false);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        // A new cell is inflated and its views are looked up once; the holder is kept as the
        // view's tag so recycled cells skip the lookups.
        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(R.layout.single_grid, null);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.grid_text);
            holder.image = (ImageView) view.findViewById(R.id.grid_image);
            holder.parent = (FrameLayout) view.findViewById(R.id.parent);
            holder.tick  = (ImageView)view.findViewById(R.id.grid_tick);
            holder.downloadStatus = (ImageView) view.findViewById(R.id.live_preview_download_status);
            // Sizing is applied only to newly inflated cells; recycled cells keep the size they
            // got here.
            bindHolder(view.findViewById(R.id.parent));
            Typeface typeface = AADazzleApplication.getAppTypeface();
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.live_preview_text_size));
            holder.title.setTypeface(typeface);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The name is stored as a string resource id, so the map value must be an Integer; a
        // missing key would make the unboxing cast throw.
        holder.title.setText((int) items.get(position).get("FLAVOUR_NAME_STRING"));
        layoutForOrientation(holder.title, holder.tick, null, holder.downloadStatus, holder.extraView);

        // The item map is carried on the image as its tag so the click listener reads the item
        // currently bound, even after the cell is recycled for another position.
        holder.image.setTag(items.get(position));

        HashMap<String, Object> itemData = items.get(position);
        // A filter the store gate does not report as owned shows the download status icon; owned
        // filters hide it.
        boolean isOwned = GateKeepClass.getInstance(context).isFilterOwned((int) itemData.get("FILTER_VIDEO_EFFECT"));
        if(!isOwned){
            holder.downloadStatus.setVisibility(View.VISIBLE);
        } else {
            holder.downloadStatus.setVisibility(View.GONE);
        }

        // A cached filter selection is compared by effect; otherwise the default effect (500) is highlighted
        if (cache != null && !cache.containsKey("FLAVOUR_ID")) {
            // Here cache holds a filter item. For example, if the cached effect is 502, only the
            // cell whose effect is 502 gets the white background, pink title and pink tick, and
            // every other cell is reset to white text with no background.
            if (((int) items.get(position).get("FILTER_VIDEO_EFFECT")) == ((int) cache.get("FILTER_VIDEO_EFFECT"))) {
                holder.parent.setBackgroundResource(R.drawable.white_background);
                holder.title.setTextColor(GlitchStarUtils.getColorCompat(context,R.color.app_accent_pink));
                DrawableCompat.setTint(holder.tick.getDrawable(), ContextCompat.getColor(context,R.color.app_accent_pink));
                holder.tick.setVisibility(View.VISIBLE);
            } else {
                holder.title.setTextColor(GlitchStarUtils.getColorCompat(context,R.color.color_white));
                holder.parent.setBackground(null);
                holder.tick.setVisibility(View.GONE);
            }
        } else {
            // Without a cached filter, effect 500 is drawn as the default selection.
            if (((int) items.get(position).get("FILTER_VIDEO_EFFECT")) == 500) {
                holder.parent.setBackgroundResource(R.drawable.white_background);
                holder.title.setTextColor(GlitchStarUtils.getColorCompat(context,R.color.app_accent_pink));
                DrawableCompat.setTint(holder.tick.getDrawable(), ContextCompat.getColor(context,R.color.app_accent_pink));
                holder.tick.setVisibility(View.VISIBLE);
            } else {
                holder.title.setTextColor(GlitchStarUtils.getColorCompat(context,R.color.color_white));
                holder.parent.setBackground(null);
                holder.tick.setVisibility(View.GONE);
            }
        }

        final ViewHolder capturedHolder = holder;
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> item = (HashMap<String, Object>) v.getTag();
                // Tapping the already selected item only clears its flag and its background; cache
                // and the listener are left as they are.
                if (item.containsKey("SELECTED") && (boolean) item.get("SELECTED")) {
                    item.put("SELECTED", false);
                    capturedHolder.parent.setBackground(null);
                }
                else {
                    // The previous item's flag is cleared before this item replaces it in cache,
                    // so the old item no longer reads as selected.
                    if (cache != null)
                       cache.put("SELECTED", false);

                    item.put("SELECTED", true);
                    cache = item;

                    capturedHolder.parent.setBackgroundResource(R.drawable.white_background);

                    filterListener.onSelectingFlavour(item);
                }
                // Rebinding every cell repaints the highlight from cache, which decides what is
                // finally shown over the background set just above.
                notifyDataSetChanged();//Refresh the grid
            }
        });

        return view;
    }

    @Override
    protected void bindHolder(View view){
        // Cell width is the screen width less two outer margins and two horizontal gaps, split
        // over three columns; height is the screen height less three vertical gaps and two tool
        // heights, split over four rows.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics cover the full display, including system bar areas, not just the app
        // window.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // Example: a 1080 px wide screen with a 16 px margin and an 8 px gap gives 1080 − 32 − 16
        // = 1032, so each cell is 344 px wide.
        int w = screenWidth - (int)(context.getResources().getDimension(R.dimen.live_preview_filter_margin) * 2)
                - (int)(context.getResources().getDimension(R.dimen.live_preview_filter_spacing_horizontal) * 2);
        int h ;
        if(!GlitchStarUtils.isTablet(context)) {
            // The vertical gap is truncated to an int before being tripled, while the tool height
            // is doubled before truncation.
            h = screenHeight - (int)context.getResources().getDimension(R.dimen.live_preview_filter_spacing_vertical) * 3
                    - (int)(context.getResources().getDimension(R.dimen.tool_height)*2);
        } else {
            h = screenHeight - (int)context.getResources().getDimension(R.dimen.live_preview_filter_spacing_vertical) * 3
                    - (int)(context.getResources().getDimension(R.dimen.tool_height)*2);
        }


        params.width = w / 3;
        params.height = h / 4;
        view.setLayoutParams(params);
    }

}
