/*
 * Builds the rows of a navigation list, each showing a label from the given array and an icon from
 * a fixed three-entry table at the same position. A click on a row reads the position stored in
 * its tag and passes that row's label to the OnSelectingItemListener.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;

public class NavListAdapter extends ArrayAdapter<String> {
    private OnSelectingItemListener listener;
    private final Context context;
    private final String[] labels;

    /**
     * Indexed by row position, so the values array may hold at most three labels; a fourth row
     * would go past the end of this array.
     */
    private final int[] iconResIds = {R.drawable.navdrawer_faq, R.drawable.navdrawer_rate,
            R.drawable.navdrawer_about};

    public interface OnSelectingItemListener {
        public void onSelectingItem(String item);
    }

    public NavListAdapter(OnSelectingItemListener listener, Context context, String[] values) {
        // The -1 layout id is never used, because getView inflates its own row layout.
        super(context, -1, values);
        this.context = context;
        this.labels = values;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so every call inflates a fresh row.
        View rowView = inflater.inflate(R.layout.navlist_layout, parent, false);
        String labelItem = labels[position];

        LinearLayout listLayout = (LinearLayout) rowView.findViewById(R.id.nav_base);
        // The position stored here is read back in onClick to find the tapped label.
        listLayout.setTag(position);
        TextView labelView = (TextView) rowView.findViewById(R.id.listItem);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.nav_img);

        labelView.setTag(position);
        // change the font
        labelView.setTypeface(AADazzleApplication.getAppTypeface());
        labelView.setText(labelItem);
        imageView.setImageResource(iconResIds[position]);

        listLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                // The listener passed to the constructor must be non-null, or a tap throws.
                listener.onSelectingItem(labels[pos]);
            }
        });

        return rowView;
    }

}
