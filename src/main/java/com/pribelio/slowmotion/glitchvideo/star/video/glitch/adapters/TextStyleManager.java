/*
 * Builds a fixed list of five text styles. Each style pairs a two-state icon, an optional callout,
 * a font and a colour resource taken from the same index of four per-index tables. The constructor
 * fills the icon and callout lists before buildStyles, which reads them by index. Each getTypeface
 * call loads a new Typeface from app assets: from gif_text_fonts for every font except Spicy
 * Grain, which comes from text_fonts.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.StateDrawables;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.Callout;

import java.util.ArrayList;

public class TextStyleManager {
    private ArrayList<TextStyle> styles;
    private ArrayList<StateListDrawable> iconDrawables;
    private ArrayList<Callout> calloutTypes;
    /**
     * Entry i of fontTypes, colorResIds, iconDrawables and calloutTypes together form style i. All
     * four must keep the same length and order.
     */
    private FontType[] fontTypes;
    private int[] colorResIds;

    private Context context;

    public TextStyleManager(Context context){
        iconDrawables = new ArrayList<>();
        styles = new ArrayList<>();
        calloutTypes = new ArrayList<>();
        fontTypes = new FontType[]{FontType.IMPACT, FontType.SPICYGRAIN, FontType.GRI, FontType.PORKYS, FontType.CHERRY};
        colorResIds = new int[]{R.color.color_white, R.color.color_white, R.color.color_black, R.color.color_black, R.color.color_black};

        this.context = context;
        // Order matters: buildStyles reads the icon and callout lists by index, so both must
        // already hold an entry for every font.
        loadIcons();
        loadCalloutTypes();
        buildStyles();
    }

    private void loadIcons(){
        iconDrawables.add(StateDrawables.createStateDrawable(context, R.drawable.icon_generictext1_off, R.drawable.icon_generictext1_on));
        iconDrawables.add(StateDrawables.createStateDrawable(context, R.drawable.icon_generictext2_off, R.drawable.icon_generictext2_on));
        iconDrawables.add(StateDrawables.createStateDrawable(context, R.drawable.icon_callout1_off, R.drawable.icon_callout1_on));
        iconDrawables.add(StateDrawables.createStateDrawable(context, R.drawable.icon_callout2_off, R.drawable.icon_callout2_on));
        iconDrawables.add(StateDrawables.createStateDrawable(context, R.drawable.icon_animatedtext_off, R.drawable.icon_animatedtext_on));
    }

    private void loadCalloutTypes(){
        // Null leaves the first two styles without a callout type.
        calloutTypes.add(null);
        calloutTypes.add(null);
        calloutTypes.add(Callout.CALLOUT_1);
        calloutTypes.add(Callout.CALLOUT_2);
        calloutTypes.add(Callout.CALLOUT_RAINBOW);
    }

    /**
     * The display name is stored, but getTypeface picks its file by enum constant, not by this
     * name.
     */
    public enum FontType {
        IMPACT("Impact"),
        SPICYGRAIN("Spicy Grain"),
        CHERRY("Cherry"),
        PORKYS("Porkys"),
        GRI("Gri");

        String fontName;

        FontType(String fontName){
            this.fontName = fontName;
        }

    }

    //Loads the font in /gif_text_fonts
    public Typeface loadGifFont(String fontName){
        return createGifFont(context, fontName);
    }

    /**
     * Static, so callers can load a font without a manager. fontName is a file name under the
     * gif_text_fonts asset folder, and a missing file makes createFromAsset throw.
     */
    public static Typeface createGifFont(Context context, String fontName){
        return Typeface.createFromAsset(context.getResources().getAssets(), "gif_text_fonts/" + fontName);
    }

    private Typeface loadTextFont(String fontName){
        return Typeface.createFromAsset(context.getResources().getAssets(), "text_fonts/" + fontName);
    }


    /**
     * Style i combines calloutTypes[i], colorResIds[i], fontTypes[i] and iconDrawables[i]. For
     * example, style 2 is the GRI font in black, with CALLOUT_1 and the first callout icon.
     */
    private void buildStyles(){
        for(int i = 0; i < fontTypes.length; i++){
            TextStyle style = new TextStyle();
            style.setCalloutType(calloutTypes.get(i));
            style.setColorRes(colorResIds[i]);
            style.setFontType(fontTypes[i]);
            style.setIcon(iconDrawables.get(i));
            styles.add(style);
        }
    }

    /**
     * Inner, not static, so each style uses the manager's context and font loaders.
     */
    public class TextStyle {
        private StateListDrawable icon;
        private Callout calloutType;
        private FontType fontType;
        private int colorRes;

        void setIcon(StateListDrawable icon){
            this.icon = icon;
        }

        public StateListDrawable getIcon(){
            return icon;
        }

        void setCalloutType(Callout calloutType){
            this.calloutType = calloutType;
        }

        void setFontType(FontType fontType){
            this.fontType = fontType;
        }

        void setColorRes(int colorRes){
            this.colorRes = colorRes;
        }

        public Callout getCalloutType(){
            return this.calloutType;
        }

        public FontType getFontType(){
            return this.fontType;
        }

        /**
         * Resolves the colour resource against the manager's context on every call.
         */
        public int getColor(){
            return GlitchStarUtils.getColorCompat(context, colorRes);
        }

        /**
         * CHERRY, and any fontType not matched above (including null), falls through to
         * cherry.TTF.
         */
        public Typeface getTypeface(){
            if (FontType.IMPACT == fontType){
                return loadGifFont("impact.ttf");
            } else if (FontType.GRI == fontType){
                return loadGifFont("GrinchedRegular.otf");
            } else if (FontType.PORKYS == fontType){
                return loadGifFont("porkys.TTF");
            } else if (FontType.SPICYGRAIN == fontType) {
                return loadTextFont("SpicyRice-Regular.otf");
            } else {
                return loadGifFont("cherry.TTF");
            }
        }
    }

    /**
     * Counts callout entries, which equals the style count because both lists hold five entries.
     */
    public int countStyles(){
        return calloutTypes.size();
    }

    /**
     * An index outside 0 to countStyles() minus 1 makes the list throw.
     */
    public TextStyle getStyle(int index){
        if (styles != null){
            return styles.get(index);
        } else {
            return null;
        }
    }
}
