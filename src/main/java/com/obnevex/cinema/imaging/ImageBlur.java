package com.obnevex.cinema.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Blurs pictures for the slideshow's backgrounds and intro: three box-blur passes in each
 * direction, which come close to a Gaussian blur of the given radius.
 */
public class ImageBlur {

    /**
     * The decoded picture, blurred; null when it cannot be read.
     */
    public static Bitmap blur(Context context, String path, float radius) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) return null;
        return blur(source, radius);
    }

    /**
     * Writes the blurred picture as a JPEG and returns outputPath, or null when it cannot be read
     * or written.
     */
    public static String blurToFile(Context context, String path, String outputPath, float radius) {
        Bitmap blurred = blur(context, path, radius);
        if (blurred == null) return null;
        try (FileOutputStream out = new FileOutputStream(outputPath)) {
            blurred.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        } finally {
            blurred.recycle();
        }
        return outputPath;
    }

    public static Bitmap blur(Bitmap source, float radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int r = Math.max(1, Math.min(25, Math.round(radius / 3)));
        int[] scratch = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, scratch, width, height, r, true);
            boxBlur(scratch, pixels, width, height, r, false);
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    /**
     * One pass of a running-sum box blur along rows (horizontal) or columns, edges clamped.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (a / window) << 24 | (red / window) << 16 | (green / window) << 8 | blue / window;
                int add = in[start + clamp(i + r + 1, length) * step];
                int drop = in[start + clamp(i - r, length) * step];
                a += (add >>> 24) - (drop >>> 24);
                red += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                green += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                blue += (add & 0xff) - (drop & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
