/*
 * Fragment whose view is the "fragment_test" layout, looked up by name through the main activity.
 */
package com.video.star.utilss;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.app.Fragment;

import com.video.star.activities.MainAppActivity;
import com.video.star.init.ToolsAll;

public class MyFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is resolved with MainAppActivity's activity, not this fragment's context.
        return inflater.inflate(ToolsAll.getIdLayout(MainAppActivity.getMainActivity(), "fragment_test"), container, false);
    }
}
