/*
 * Renders a string into an ARGB_8888 bitmap sized to the laid-out text. Both public generateText
 * overloads build a Typeface, one from a file path and one from an asset, and pass it to the
 * private generateText. That method sets up an anti-aliased, centered TextPaint and gets a
 * StaticLayout from getResizedTextLayout, which shrinks the font from maxFontSize toward
 * minFontSize until the text fits the box. The layout is then drawn at the origin of a bitmap of
 * its own size. Only the file-path overload can center the result on a larger padded bitmap and
 * turn exceptions into a 1x1 bitmap.
 */
package com.obnevex.cinema.text;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

public class VZTextGenerator {
    private static final String TAG = "VZTextGenerator";
    private static final boolean VERBOSE = false;

    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    private static final int MAX_FONT_SIZE = 70;
    private static final int MIN_FONT_SIZE = 70;

    /**
     * Called inside the try of the file-path generateText, so a failure here ends in the 1x1
     * bitmap there.
     */
    private static Typeface createFont(String fontPath){
        return Typeface.createFromFile(fontPath);
    }
    
    private static Typeface createFont(AssetManager manager, String fontPath) {
        return Typeface.createFromAsset(manager, fontPath);
    }    

    /**
     * The paint passed in is mutated: its text size is left at the last size tried, and the
     * returned layout draws with that paint. Both bounds are ints and the step is 0.5, so when
     * maxFontSize is at least minFontSize the loop always lands exactly on minFontSize. When
     * maxFontSize is smaller, the loop never runs and the fallback uses the paint's current size.
     */
    private static Layout getResizedTextLayout(
    		String text, 
    		TextPaint textPaint, 
    		int width,
    		int height,
    		int minFontSize, 
    		int maxFontSize,
    		int spacingOffset,
            Layout.Alignment alignment,
            boolean useColor){
    	
    	long startTime = System.currentTimeMillis();

    	Spanned spannedText;
    	
    	if(useColor){
            // Alternate white and black per character, skipping spaces
            String[] colors = {"white", "black"};
            String coloredText = "";
            int colorIndex = 0;
            // Example with "ab c": a is white, b black, the space white without advancing the
            // color, and c white.
            for (char c : text.toCharArray()) {
                // htmlEncode keeps characters such as < and & from being read as markup by
                // Html.fromHtml.
                coloredText += "<font color=\""+colors[colorIndex]+"\">"+TextUtils.htmlEncode(String.valueOf(c))+"</font>";

                if(c!=' '){
                    colorIndex+=1;
                    colorIndex%=2;
                }
            }

            spannedText = Html.fromHtml(coloredText);
    	} else{
            spannedText = new SpannableString(text);    		
    	}
    	
        int desiredWidth;
        
        for(float fontSize=(float)maxFontSize; fontSize>=(float)minFontSize; fontSize-=0.5f) {
            
            textPaint.setTextSize(fontSize);
            
            Rect bounds=new Rect();
    		textPaint.getTextBounds(text, 
    				0 , 
    				text.length(), 
    				bounds);	
    		
    		int measuredTextWidth = (int)textPaint.measureText(text);

    		// Takes the larger of the advance width and the ink-bounds width, so the layout is at
    		// least as wide as either measure.
    		if (measuredTextWidth < bounds.width()) {
            	desiredWidth = bounds.width();
            } else {
            	desiredWidth = measuredTextWidth;
            }
    		
            // At minFontSize the text is accepted even if too wide, and clamping to width makes
            // StaticLayout wrap it. Example with width 100, max 20 and min 18: widths of 130 at 20
            // and 110 at 19.5 are skipped, and 95 at 19 builds a layout 95 wide.
            if(desiredWidth <= width || fontSize == minFontSize) {
        		desiredWidth = (desiredWidth > width) ? width : desiredWidth;
                StaticLayout layout = new StaticLayout(
                    spannedText, 
                	textPaint, 
                	desiredWidth, 
                	alignment, 
                	1.0f, 
                	0.0f, 
                	true);

                // A layout taller than the box moves on to the next smaller size; failing at
                // minFontSize ends the loop and reaches the fallback.
                if(layout.getHeight() > height)
                    continue;
                
                long endTime = System.currentTimeMillis();

                return layout;
            }
        }
        
        // No font size fits: fall back to a layout whose width is the box width
        return new StaticLayout(
                spannedText, 
            	textPaint, 
            	width, 
                alignment, 
            	1.0f, 
            	0.0f, 
            	true);
    }
        
    private static Bitmap generateText(
    	String text,
    	Typeface typeface,
    	int color,
    	int width,
    	int height,
    	int minFontSize,
    	int maxFontSize,
    	int lineSpacing,
    	boolean useColor){

    	TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    	textPaint.setColor(color);
        Layout.Alignment alignment = ALIGN_CENTER==0 ? Layout.Alignment.ALIGN_NORMAL : 
                ALIGN_CENTER==1 ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_OPPOSITE;
        textPaint.setTypeface(typeface);

    	Layout alayout = getResizedTextLayout(
    		text, 
    		textPaint,
    		width,
    		height,
    		minFontSize,
    		maxFontSize,
    		lineSpacing,
            alignment,
    		useColor);

    	
    	// The bitmap takes the layout's exact size. Bitmap.createBitmap throws on a zero width or
    	// height, for example when the fallback is built with a box width of 0.
    	Bitmap tempBitmap = Bitmap.createBitmap(
    		alayout.getWidth(), 
    		alayout.getHeight(),
    		Bitmap.Config.ARGB_8888);

    	Canvas c = new Canvas(tempBitmap);
    	alayout.draw(c);
    	
    	return tempBitmap;
    }
    
    public static Bitmap generateText(
    	String text, 
    	String fontPath,
    	int color, 
    	int width,
    	int height,
    	int minFontSize,
    	int maxFontSize,
    	int lineSpacing,
    	boolean padding,
    	int paddingWidth,
    	int paddingHeight,
    	boolean useColor){
    	try {
	    	Bitmap bitmap = generateText(
	    		text, 
	    		createFont(fontPath), 
	    		color, 
	    		width, 
	    		height, 
	    		minFontSize, 
	    		maxFontSize,
	    		lineSpacing, 
	    		useColor);
	    	
	    	Bitmap resultBitmap;
	        
	    	if(padding){
	    		resultBitmap = Bitmap.createBitmap(
	    				paddingWidth, 
	    				paddingHeight, 
	    				Bitmap.Config.ARGB_8888);
	    		
	    		// Centers the text bitmap on the padded one: a 400x200 pad and a 300x50 text give
	    		// left 50 and top 75. A text larger than the pad gets negative offsets and is
	    		// cropped by the canvas.
	    		float left = (paddingWidth/2f)-(bitmap.getWidth()/2f);
	    		float top = (paddingHeight/2f)-(bitmap.getHeight()/2f);
	    		
	    		Canvas c = new Canvas(resultBitmap);
	    		c.drawBitmap(bitmap, left, top, null);
	    	} else {
	        	resultBitmap = bitmap;	    		
	    	}
	    	return resultBitmap;
	    } catch (Exception e) {
	        try {
				return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			} catch (Exception f) {
		        return null;
			}
    	}
    }
    
    public static Bitmap generateText(
    	String text, 
    	AssetManager manager, 
    	String assetPath, 
    	int color, 
    	int width,
    	int height,
    	int minFontSize,
    	int maxFontSize,
    	int lineSpacing,
    	boolean useColor){
    	
    	return generateText(
    		text, 
    		createFont(manager, assetPath), 
    		color, 
    		width, 
    		height, 
    		minFontSize, 
    		maxFontSize,
    		lineSpacing,
    		useColor);
    }
}
