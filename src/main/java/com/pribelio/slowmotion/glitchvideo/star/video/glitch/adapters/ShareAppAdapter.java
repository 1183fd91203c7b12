/*
 * Shows the apps that can receive a share as a RecyclerView of tiles, each with a label and an
 * icon. The constructor runs filterApps on the caller's list in place, dropping entries whose
 * package name contains any string in GlitchStarUtils.videoAppPackages or whose label contains one
 * of four editor-like words. Because the list is held by reference, the caller's list shrinks too.
 * Each bound tile stores its position as a view tag, and a click reads it back to pass the
 * matching ResolveInfo and shareText to OnAppSelectedListener.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.SaveToGallery;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.ShareToExplore;

import java.util.List;

public class ShareAppAdapter extends RecyclerView.Adapter {
    /**
     * Null is allowed and gives zero tiles. filterApps removes entries from this same list object.
     */
    private List<ResolveInfo> apps = null;
    private PackageManager packageManager = null;
    /**
     * Read only while binding, so the setter restyles tiles only once they are rebound.
     */
    public boolean useDarkBackground = false;
    private static final String EMPTY = "";
    private OnAppSelectedListener listener;
    private String shareText;

    public ShareAppAdapter(PackageManager packageManager,
                           List<ResolveInfo> apps,
                           String shareText,
                           OnAppSelectedListener listener){
        super();
        this.apps = apps;
        this.packageManager = packageManager;
        this.shareText = shareText;
        this.listener = listener;
        // Runs after the fields are assigned, because filtering needs packageManager to load
        // labels.
        filterApps();
    }

    public void setUseDarkBackground(boolean useDark){
        useDarkBackground = useDark;
    }

    public ShareViewHolder createShareViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.share_list, parent, false);

        return new ShareViewHolder(itemView);
    }

    public void bindShareItem(ShareViewHolder holder, int position) {
        // The click handler reads this tag instead of capturing the parameter, so a recycled view
        // reports the position it was last bound to.
        holder.parentView.setTag(position);
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int)v.getTag();
                listener.onSelectingApp(apps.get(position), shareText);
            }
        });
        // The gallery entry is a ResolveInfo with no activityInfo whose label equals
        // SaveToGallery.galleryLabel, ignoring case. In light mode it gets rounded_rect_white
        // rather than the plain rounded_rect used for other apps.
        if(apps.get(position).activityInfo==null && SaveToGallery.galleryLabel.equalsIgnoreCase((String)
                        apps.get(position).loadLabel(packageManager))){
            if(useDarkBackground)
                holder.backgroundView.setBackgroundResource(R.drawable.rounded_rect_gray);
            else
                holder.backgroundView.setBackgroundResource(R.drawable.rounded_rect_white);
        }
        else if(ShareToExplore.shareLabel.equalsIgnoreCase(
                apps.get(position).loadLabel(packageManager).toString())){
            // The explore entry is red in both modes, and its icon is resized to the
            // share_app_icon_bg_size dimension. requestLayout is needed because the layout params
            // are edited directly.
            holder.backgroundView.setBackgroundResource(R.drawable.rounded_rect_red);
            int size = (int)
                    AADazzleApplication.getAppContext().getResources().getDimension(R.dimen.share_app_icon_bg_size);
            holder.iconView.getLayoutParams().height = size;
            holder.iconView.getLayoutParams().width = size;
            holder.iconView.requestLayout();
        }
        else if(useDarkBackground)
            holder.backgroundView.setBackgroundResource(R.drawable.rounded_rect_gray);
        else
            holder.backgroundView.setBackgroundResource(R.drawable.rounded_rect);
        holder.labelView.setText(apps.get(position).loadLabel(packageManager));
        holder.labelView.setTextColor(Color.GRAY);
        holder.iconView.setImageDrawable(apps.get(position).loadIcon(packageManager));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createShareViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindShareItem((ShareViewHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        // Guards against the null list allowed by the constructor.
        return apps != null? apps.size() : 0;
    }

    /*
        Class to hold Share app items
     */
    public static class ShareViewHolder extends RecyclerView.ViewHolder {
        TextView labelView;
        ImageView iconView;
        LinearLayout parentView;
        FrameLayout backgroundView;

        ShareViewHolder(View itemView) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.share_label);
            iconView = (ImageView) itemView.findViewById(R.id.share_icon);
            parentView = (LinearLayout) itemView.findViewById(R.id.parent_share);
            backgroundView = (FrameLayout)itemView.findViewById(R.id.share_app_background);
        }
    }

    /*
       Selection of an APP
    */
    public interface OnAppSelectedListener {
        void onSelectingApp(ResolveInfo resolveInfoName, String textToShare);
    }

    /**
     * Walks the list by index. After each removal, i-- makes the next pass revisit the same slot.
     * An exception from one entry is swallowed and that entry is kept. For example, the gallery
     * entry has a null activityInfo, so reading its packageName throws and it survives.
     */
    void filterApps(){
        try {
            if (apps != null) {
                nextApp:
                for (int i = 0; i < apps.size(); i++) {
                    ResolveInfo app = apps.get(i);
                    try {
                        // Skip video editors in the sharing list; a removed app's successor moves
                        // into slot i, which the next pass checks.
                        String targetAppName = app.activityInfo.packageName;
                        for (int j = 0; j < GlitchStarUtils.videoAppPackages.length; j++) {

                            // Substring match, not equality: any package name containing one of
                            // the listed strings is removed.
                            if (targetAppName.contains(GlitchStarUtils.videoAppPackages[j])) {
                                apps.remove(i);
                                i--;
                                // Jumps to the next entry so the label test is skipped for an app
                                // already removed.
                                continue nextApp;
                            }
                        }
                        // Skip apps whose label suggests an editor
                        String label = apps.get(i).loadLabel(packageManager).toString();
                        // The test is case-sensitive. For example, "Photo Editor" matches "Edit"
                        // and is removed, while a label containing only lowercase "video" stays.
                        if ((label.contains("beautify")
                                || label.contains("Editor")
                                || label.contains("Video")
                                || label.contains("Edit"))) {
                            apps.remove(i);
                            i--;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }catch (Exception e){}
    }
}
