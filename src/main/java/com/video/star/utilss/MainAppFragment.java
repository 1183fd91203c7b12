/*
 * Home-screen fragment with five tool tiles; each tap starts either InterstitialActivity with a
 * "tool_fragment" string naming the tool, or WifiShareMainActivity, sometimes with a
 * "scan_fragment" number. Every view lookup and activity start goes through the activity returned
 * by MainAppActivity.getMainActivity() rather than the fragment's own context, so that activity
 * must exist before the view is built. Each time the view is destroyed, a counter persisted
 * through ConfigFlurry advances, cycling 0, 1, 2, 3 and back to 0.
 */
package com.video.star.utilss;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import android.support.v4.app.Fragment;

import com.video.star.activities.InterstitialActivity;
import com.video.star.activities.MainAppActivity;
import com.video.star.init.ConfigFlurry;
import com.video.star.init.ToolsAll;

public class MainAppFragment extends Fragment {
    /**
     * getInstance returns this when it is non-null; nothing in this class assigns it.
     */
    public static MainAppFragment toolsMainFragment = null;
    private int numberBackFile = 0;

    /**
     * When the cache is null, a new fragment is returned and not stored, so repeated calls give
     * distinct objects.
     */
    public static MainAppFragment getInstance() {
        if (toolsMainFragment != null) {
            return toolsMainFragment;
        } else {
            return new MainAppFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ToolsAll.getIdLayout(MainAppActivity.getMainActivity(), "fragment_tools_main"), container, false);
        initViews(view);
        return view;
    }

    /**
     * Static and driven only by the passed view, so it can wire any inflated layout that holds
     * these five ids. If an id is absent, findViewById returns null and the following
     * setOnClickListener call throws.
     */
    public static void initViews(View view) {
        Log.e("ToolsMainFragment", "initViews: ");
        RelativeLayout rlPDFToImage = view.findViewById(ToolsAll.findViewId(MainAppActivity.getMainActivity(), "rl_pdf_to_image"));
        RelativeLayout rlFileCompressor = view.findViewById(ToolsAll.findViewId(MainAppActivity.getMainActivity(), "rl_file_compressor"));
        RelativeLayout rlQuickShare = view.findViewById(ToolsAll.findViewId(MainAppActivity.getMainActivity(), "rl_quick_share"));
        RelativeLayout rlScan = view.findViewById(ToolsAll.findViewId(MainAppActivity.getMainActivity(), "rl_scan"));
        RelativeLayout rlImageToPDF = view.findViewById(ToolsAll.findViewId(MainAppActivity.getMainActivity(), "rl_image_to_pdf"));
        rlPDFToImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainAppActivity.getMainActivity(), InterstitialActivity.class);
                intent.putExtra("tool_fragment", "PDFToImage");
                MainAppActivity.getMainActivity().startActivity(intent);
            }
        });
        rlFileCompressor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainAppActivity.getMainActivity(), InterstitialActivity.class);
                intent.putExtra("tool_fragment", "FileCompressor");
                MainAppActivity.getMainActivity().startActivity(intent);
            }
        });
        rlQuickShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainAppActivity.getMainActivity().startActivity(new Intent(MainAppActivity.getMainActivity(), WifiShareMainActivity.class));
            }
        });
        // Scan and image-to-PDF both open WifiShareMainActivity and differ only by the
        // "scan_fragment" value, 2 here and 1 below; quick share sends no extra.
        rlScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainAppActivity.getMainActivity(), WifiShareMainActivity.class);
                intent.putExtra("scan_fragment", 2);
                MainAppActivity.getMainActivity().startActivity(intent);
            }
        });
        rlImageToPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainAppActivity.getMainActivity(), WifiShareMainActivity.class);
                intent.putExtra("scan_fragment", 1);
                MainAppActivity.getMainActivity().startActivity(intent);
            }
        });
    }

    /**
     * Trace: a stored 0 becomes 1, then 2, then 3; at 3 the positive-multiple-of-3 check resets it
     * to 0, so every fourth destroy writes 0. numberBackFile is only scratch, reloaded from
     * ConfigFlurry on each call.
     */
    @Override
    public void onDestroyView() {
        numberBackFile = ConfigFlurry.getNumberBackApp(MainAppActivity.getMainActivity());
        if (numberBackFile % 3 == 0 && numberBackFile != 0) {
            numberBackFile = 0;
            ConfigFlurry.setNumberBackApp(MainAppActivity.getMainActivity(), numberBackFile);
            Log.e("onDestroyView", "onDestroyView: " + numberBackFile);
        } else {
            numberBackFile++;
            ConfigFlurry.setNumberBackApp(MainAppActivity.getMainActivity(), numberBackFile);
            Log.e("onDestroyView", "onDestroyView: " + numberBackFile);
        }
        super.onDestroyView();
    }
}
