/*
 * Links the tag grid to the strip of chosen-tag chips. Picking a grid tag adds that same TagItem
 * to the adapter, and closing a chip clears its grid highlight. At most four tags are kept: the
 * fourth pick locks the grid, and closing a chip unlocks it. The toggle view shows at the limit
 * and reveals the label when tapped. The input hint is cleared on a pick and set to "Add Tags"
 * once no tag remains. buildTags must run before any tap, since the grid's list is created there.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.tags;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.TagFetchTask;

import java.util.ArrayList;

public class TagPanel implements TagLayoutBuilder.TagSelectionListener, TagAdapter.RemoveListener {
    private EditText hintInput;
    private TagAdapter adapter;
    private TagLayoutBuilder layoutBuilder;
    private View toggleView;
    private TextView emptyLabel;

    public TagPanel(Context context, RecyclerView rowList, View toggleButton, EditText tagInput, TextView label) {
        emptyLabel = label;
        hintInput = tagInput;
        toggleView = toggleButton;
        toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only reveals the label; it is hidden again by setToggleVisible(false) or
                // by removals.
                emptyLabel.setVisibility(View.VISIBLE);
            }
        });
        layoutBuilder = new TagLayoutBuilder();
        layoutBuilder.setListener(this);
        rowList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        ArrayList<TagItem> list = new ArrayList<>();
        adapter = new TagAdapter(list);
        adapter.setRemoveListener(this);
        rowList.setAdapter(adapter);
    }

    /**
     * Enabling shows the toggle only when four chips are held and never hides it otherwise.
     */
    public void setToggleVisible(boolean enabled) {
        if (enabled) {
            if (adapter.getItemCount() > 3) {
                toggleView.setVisibility(View.VISIBLE);
            }
        } else {
            toggleView.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.INVISIBLE);
        }
    }

    public void buildTags(Context context, LinearLayout tagLayout) {
        layoutBuilder.buildTags(context, tagLayout, TagFetchTask.loadTags());
    }

    public int[] getSelectedTagIds() {
        return adapter.getSelectedIds();
    }


    @Override
    public void onTagRemoved(int position) {
        layoutBuilder.setItemSelected(position, false);
        // onTagSelected caps the strip at four chips, so this test holds on every removal.
        if (adapter.getItemCount() < 5) {
            toggleView.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.INVISIBLE);
            // Because setLocked inverts its argument, true here re-enables grid taps.
            layoutBuilder.setLocked(true);
        }
        if (adapter.getItemCount() < 2) {
           hintInput.setHint("Add Tags");
        }
    }

    @Override
    public boolean onTagSelected(int position) {
        hintInput.setHint("");
        // Caps the strip at four: an add happens only from three or fewer.
        if(adapter.getItemCount() < 4) {
            adapter.addItem(layoutBuilder.getItem(position));
            if (adapter.getItemCount() > 3) {
                toggleView.setVisibility(View.VISIBLE);
                // After the fourth add, setLocked(false) blocks further grid taps.
                layoutBuilder.setLocked(false);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onTagDeselected(int position) {
        // Deselection only runs while fewer than four chips exist. After removal at most two
        // remain, so the toggle is hidden and the grid unlocked.
        if (adapter.getItemCount() < 4) {
            adapter.removeItem(layoutBuilder.getItem(position));
            if (adapter.getItemCount() < 4) {
                toggleView.setVisibility(View.GONE);
                emptyLabel.setVisibility(View.INVISIBLE);
                layoutBuilder.setLocked(true);
            }
            // Restores the hint once the strip is empty.
            if (adapter.getItemCount() < 1) {
                hintInput.setHint("Add Tags");
            }
            return true;
        }
        return false;
    }


}
