/*
 * Lists the font files under the gif_text_fonts asset folder and creates a Typeface from that
 * folder for a chosen name. When no context is passed, it falls back to the application context.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.text;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;

import java.io.IOException;
import java.util.ArrayList;

public class GifFontLoader {
    private ArrayList<String> fontNames;
    private AssetManager assets;

    public GifFontLoader(Context context) {
        if (context == null) {
            context = AADazzleApplication.getAppContext();
        }
        this.fontNames = listFontFiles("gif_text_fonts", context);
        // If both the given context and the application context are null, assets stay null and the
        // font list is empty.
        this.assets = context != null ? context.getAssets() : null;
    }

    private ArrayList<String> listFontFiles(String path, Context context) {
        ArrayList<String> fontFileNames = new ArrayList<>();
        try {
            if (context == null) {
                context = AADazzleApplication.getAppContext();
            }
            if (context != null) {
                String[] fileList = context.getAssets().list(path);
                // Only names containing .ttf or .otf, in any case, are kept, and a failure on one
                // name skips just that name.
                if (fileList.length > 0) {
                    for (String fileName : fileList) {

                        try {
                            if (fileName.toLowerCase().contains(".ttf") || fileName.toLowerCase().contains(".otf"))
                                fontFileNames.add(fileName);
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Unlike FontLoader, a listing failure is logged and an empty list is returned.
            e.printStackTrace();
        }
        return fontFileNames;
    }

    public String[] getFontNames() {
        String[] names = new String[fontNames.size()];
        int index = 0;
        for (String fontName : fontNames) {
            names[index++] = fontName;
        }
        return names;
    }

    public Typeface loadTypeface(String fontName) {
        // Paths are relative to gif_text_fonts, so names must come from getFontNames.
        return Typeface.createFromAsset(assets, "gif_text_fonts/" + fontName);
    }
}
