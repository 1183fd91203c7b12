/*
 * Builds a wrapping grid of tappable tag labels inside the given LinearLayout. It fills horizontal
 * rows until the next tag would not fit, then starts a new row. Each label's width is estimated by
 * measuring a throwaway TextView capped at the screen width. A tap toggles the TagItem's flag and
 * background and reports to the TagSelectionListener, unless the builder is locked.
 * setItemSelected changes a tag's look without any callback.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.tags;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.TagFetchTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;

import java.util.ArrayList;

/**
 * Each instance holds its own tag list, lock flag and listener; buildTags resets the list and
 * the lock.
 */
class TagLayoutBuilder {
    private TagSelectionListener listener;
    /**
     * True makes TagClickListener ignore taps entirely, leaving the flag, background and listener
     * untouched.
     */
    private boolean locked;
    /**
     * Indexed like the array given to buildTags; null until buildTags runs with a non-empty array,
     * so getItem and setItemSelected need that first.
     */
    private ArrayList<TagItem> items;
    private final class TagClickListener implements View.OnClickListener {
        private final int position;

        TagClickListener(int position) {
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            if (locked) {
                return;
            } else {
                // The flag is flipped first, and the branch below follows the new value.
                items.get(position).selected = !items.get(position).selected;
            }
            if (items.get(position).selected) {
                v.setBackgroundResource(R.drawable.selected_tag_background);
                listener.onTagSelected(position);
            } else {
                v.setBackgroundResource(R.drawable.unselected_tag_background);
                listener.onTagDeselected(position);
            }
        }
    }
    /**
     * Size in sp, used both for the real labels and for the measurement, so the two agree.
     */
    private float textSize = 18f;

    /**
     * Pixel padding set by buildTags; measureTextWidth reads it, so measuring is only right after
     * buildTags has set it.
     */
    private int tagPadding;

    void buildTags(Context context, LinearLayout tagLayout, TagFetchTask.TagEntry[] tagList) {
        // A null or empty array returns before the list is replaced, so the previous items and
        // lock state stay.
        if (tagList == null || tagList.length < 1) {
            return;
        }
        items = new ArrayList<>(tagList.length);
        locked = false;
        TextView[] textViews = new TextView[tagList.length];
        int tagSpacing = (int) context.getResources().getDimension(R.dimen.auto_span_item_spacing);
        tagPadding = (int) context.getResources().getDimension(R.dimen.auto_span_text_item_padding);
        int textPadding = tagPadding * 2;
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        rowParams.setMargins(tagSpacing,tagSpacing,tagSpacing,tagSpacing);
        LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        tagParams.setMarginEnd(tagSpacing);
        tagParams.setMarginStart(tagSpacing);
        // The width is reread for each tag. If tagLayout has not been laid out yet it is 0, so
        // every tag opens its own row and the first row stays empty.
        int parentWidth = 0;
        int indent = 0;
        LinearLayout currentRow = new LinearLayout(context);
        currentRow.setOrientation(LinearLayout.HORIZONTAL);
        currentRow.setLayoutParams(rowParams);
        // The first row is attached before the loop so the first fitting tag has a row to join.
        tagLayout.addView(currentRow);
        for (int i = 0; i < tagList.length; i++) {
            textViews[i] = new TextView(context);
            textViews[i].setText(tagList[i].name);
            textViews[i].setTextColor(Color.WHITE);
            textViews[i].setLayoutParams(tagParams);
            textViews[i].setPadding(tagPadding, tagPadding, tagPadding, tagPadding);
            textViews[i].setTypeface(AADazzleApplication.getAppTypeface());
            textViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            textViews[i].setBackgroundResource(R.drawable.unselected_tag_background);
            textViews[i].setAlpha(0.7f);
            // The measured width already includes tagPadding on each side, and 2×tagPadding is
            // added on top; with padding 8 and text 100, it is measured as 116, giving tagWidth
            // 132.
            int tagWidth = measureTagWidth(context, tagList[i].name) + textPadding;

            // Example: width 1000, tag widths 300, 400, 350. The first two share a row (indent
            // 300, then 700). 1000 > 1050 fails, so the third starts a row with indent 350. A tag
            // that would exactly fill the row also wraps, because the test is strict.
            parentWidth = tagLayout.getWidth();
            // Start a new row when the tag no longer fits in the current one
            if (parentWidth > indent + tagWidth){
                currentRow.addView(textViews[i]);
                indent = indent + tagWidth;
            }else {
                currentRow = new LinearLayout(context);
                currentRow.setOrientation(LinearLayout.HORIZONTAL);
                currentRow.setLayoutParams(rowParams);
                tagLayout.addView(currentRow);
                currentRow.addView(textViews[i]);
                indent = tagWidth;
            }
            // Index i is captured so the listener reports the tag's grid position.
            textViews[i].setOnClickListener(new TagClickListener(i));
            // The TagItem's position equals i; TagAdapter later reports it back through
            // onTagRemoved.
            items.add(new TagItem(tagList[i].id, i, tagList[i].name, textViews[i]));
        }
    }

    void setListener(TagSelectionListener callback) {
        listener = callback;
    }

    // Inverted: passing false blocks clicks on the tags
    void setLocked(boolean isLocked) {
         locked = !isLocked;
    }

    interface TagSelectionListener {
        boolean onTagSelected(int position);
        boolean onTagDeselected(int position);
    }

    TagItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Changes the flag and background only, without calling the listener, so the owner can sync
     * the grid without a callback loop.
     */
    void setItemSelected(int position, boolean isSelected) {
        items.get(position).selected = isSelected;
        if (isSelected) {
            items.get(position).view.setBackgroundResource(R.drawable.selected_tag_background);
        } else {
            items.get(position).view.setBackgroundResource(R.drawable.unselected_tag_background);
        }
    }

    /**
     * Uses the full screen width as an AT_MOST bound, so a label wider than the screen is measured
     * as the screen width.
     */
    private int measureTagWidth(Context context, String text) {

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int tagWidth = measureTextWidth(
                context,
                text,
                textSize,
                width,
                Typeface.DEFAULT
        );
        return tagWidth;
    }

    private int measureTextWidth(Context context, CharSequence text, float textSize, int maxWidth, Typeface tf) {
        TextView tv = new TextView(context);
        tv.setPadding(tagPadding, tagPadding, tagPadding, tagPadding);
        tv.setTypeface(tf);
        tv.setText(text, TextView.BufferType.SPANNABLE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        int widthSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
        // Height is left unconstrained because only the width is used.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tv.measure(widthSpec, heightSpec);

        return tv.getMeasuredWidth();
    }


}
