/*
 * Lists the font files under the text_fonts asset folder once, at construction, and later creates
 * a Typeface for a chosen name from that same folder.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.text;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;

public class FontLoader {
    private ArrayList<String> fontNames = new ArrayList<>();
    private AssetManager assets;

    public FontLoader(Context context) {
        // The list is fixed at construction; fonts added later are not seen.
        this.fontNames = listFontFiles("text_fonts", context);
        this.assets = context.getAssets();
    }

    private ArrayList<String> listFontFiles(String path, Context context) {
        ArrayList<String> fontFileNames = new ArrayList<>();
        try {
            String[] fileList = context.getAssets().list(path);
            if (fileList.length > 0) {
                for (String fileName : fileList) {
                    // Case-insensitive substring match, so any name containing .ttf or .otf
                    // anywhere qualifies.
                    if (fileName.toLowerCase().contains(".ttf") || fileName.toLowerCase().contains(".otf"))
                        fontFileNames.add( fileName );
                }
            }
        } catch (IOException e) {
            // A failed asset listing yields null rather than an empty list.
            return null;
        }

        return fontFileNames;
    }

    public String[] getFontNames() {
        // Returns a new array in listing order, so callers can index fonts by position.
        String[] names = new String[fontNames.size()];
        int index = 0;
        for (String fontName : fontNames) {
            names[index++] = fontName;
        }
        return names;
    }

    public Typeface loadTypeface(String fontName) {
        return Typeface.createFromAsset(assets, "text_fonts/" + fontName);
    }
}
