/*
 * Feeds an expandable settings list from a list of group titles and a map from each title to its
 * child labels. For groups 0 and 1, only child 0 shows a toggle switch. Children 1 and 2 of group
 * 1 and every child of group 2 get click listeners that call onChildItemClick. In that method
 * group 1 opens CommunityActivity with a fixed page address, and any other group launches the
 * store app if it is installed.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.CommunityActivity;

import java.util.HashMap;
import java.util.List;

public class SettingsExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> groups;
    private HashMap<String, List<String>> children;

    public SettingsExpandableAdapter(Context context, List<String> groups,
                                     HashMap<String, List<String>> children) {

        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group title must be a key in the children map; a missing key makes get return null
        // and size() throw.
        return children.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return children.get(groups.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, matching hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getChildView(final int groupPosition,final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        Log.d("group","getChildView: "+groupPosition + "**:**"+ childPosition);
        final String childText = (String) getChild(groupPosition, childPosition);

        // Views are recycled, so any visibility or click state left unset below carries over from
        // the row the view last showed.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root, the layout's own root layout params are not applied.
            convertView = infalInflater.inflate(R.layout.list_item, null);
        }

        Switch switchLayout = (Switch) convertView.findViewById(R.id.toggle_switch);

        // In groups 0 and 1, a child past position 2 leaves the switch visibility as the recycled
        // view had it.
        if(groupPosition == 0 || groupPosition == 1) {
            // only the first child of groups 0 and 1 shows a switch
            if(childPosition == 0) {
                Log.d("group","childposition:0 ");
                switchLayout.setVisibility(View.VISIBLE);
            }else if(childPosition == 1 || childPosition == 2){
            Log.d("group","childposition:not 0 ");
                switchLayout.setVisibility(View.GONE);
            }
        }else {
            Log.d("group","childposition:not 0 ");
            switchLayout.setVisibility(View.GONE);
        }

        if (groupPosition == 1)
        {
            if(childPosition == 1 || childPosition == 2) {
                // The positions are final, so each listener keeps the positions of the row it was
                // bound to.
                convertView.setOnClickListener(new ViewGroup.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onChildItemClick(groupPosition, childPosition);
                    }
                });
            }else {
                // Clears clickability but leaves any listener attached from an earlier binding in
                // place.
                convertView.setClickable(false);
            }
        } else if(groupPosition == 2){
            convertView.setOnClickListener(new ViewGroup.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChildItemClick(groupPosition, childPosition);
                }
            });
        }else {
            convertView.setClickable(false);
        }

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.lblListItem);

        txtListChild.setTypeface(AADazzleApplication.getAppTypeface());
        txtListChild.setText(childText);
        return convertView;
    }

    public void onChildItemClick(int groupPosition, int childPosition) {
        if(groupPosition == 1) {
            Intent i = new Intent(context, CommunityActivity.class);
            // The page address travels to CommunityActivity under the "URL" extra key.
            i.putExtra("URL", "http://devweb.example/android/test-android-url/banner.html");
            context.startActivity(i);
        }else{

            final String appPackageName = "com.android.vending";

            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity.
            Intent LaunchIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(appPackageName);
            // the store app may not be installed
            if (LaunchIntent != null) {
                context.startActivity(LaunchIntent);
            }
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        // Headers use the library typeface, while child rows use the app typeface.
        lblListHeader.setTypeface(AADazzleApplication.getLibraryTypeface());
        lblListHeader.setText(headerTitle);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
