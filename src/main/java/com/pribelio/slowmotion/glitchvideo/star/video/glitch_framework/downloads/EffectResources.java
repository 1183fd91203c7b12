package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ResourceIds;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.common.AppEngine;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Static helpers that load effect textures, bitmaps and aspect ratios from bundled drawables or
 * from files. Each loader returns a sentinel (-1 or null) when a GlProgramException is caught.
 */
public class EffectResources {
    private static final String TAG = "EffectResources";
    /**
     * Only loadEffectFromItem, loadEffectById and loadEffectWithAspect read this field. setContext must
     * run before them, and after clearContext they get null. The other loaders use
     * AADazzleApplication.getAppContext() instead.
     */
    private static Context context;


    public static void setContext(Context aContext) {
        context = aContext;
    }

    public static void clearContext() {
        context = null;
    }

    /**
     * Every path ends in "/" so a file name can be appended directly. For example, root "/r" gives
     * "/r/Themes/".
     */
    public static String getThemesPath() {
        return AppEngine.getFilesDir() + File.separator + "Themes/";
    }
    public static String getViztunesPath() {
        return AppEngine.getFilesDir() + File.separator + "Viztunes/";
    }
    public static String getViztunesDownloadPath() {
        return AppEngine.getFilesDir() + File.separator + "Viztunes/Download/";
    }
    public static String getAudioClipsPath() {
        return AppEngine.getFilesDir() + File.separator + "AudioClips/";
    }
    public static String getTextPath() {
        return AppEngine.getFilesDir() + File.separator + "Text/";
    }

    // Looks up the drawable id whose field name is the file name without its extension.
    static int getResourceId(String effectName) {
        // Stays 0 when no field matches, or when the field cannot be read.
        int id = 0;

        try {
            //removing the file extension.
            String name = effectName.substring(0, effectName.lastIndexOf('.'));

            Field field = ResourceIds.DrawableIds.class.getField(name);
            id = field.getInt(null);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
        return id;
    }

    /**
     * Always resolves a bundled drawable by name. Returns -1 if no drawable has that name or
     * texture creation throws GlProgramException.
     */
    public static int renderEffect(String effectName,float activeScale,int previewWidth,int previewHeight,RectF frameRect) {
        return renderEffectInternal(null, effectName,true,activeScale,previewWidth,previewHeight,frameRect);
    }

    private static int renderEffectInternal(String path,String fileName,boolean isResource,float activeScale,int previewWidth,int previewHeight,RectF frameRect){
        try {
            // Lists the root directory; the result is not used.
            File dir = new File(AppEngine.getFilesDir());
            for (File child : dir.listFiles()) {
            }

            if(isResource){
                int id = getResourceId(fileName);
                if (id == 0) return -1;

                return GlUtil.loadRotatedTexture(id,AADazzleApplication.getAppContext(),activeScale,previewWidth,previewHeight,frameRect);
            }
            else {
                // path is concatenated with no separator added, so it must already end with one.
                return GlUtil.loadRotatedTextureFromFile(path + fileName,activeScale,previewWidth,previewHeight,frameRect);
            }

        } catch (GlProgramException e) {
        }
        return -1;
    }
    public static int loadEffect(String path, String fileName) {
        return loadEffectInternal(path, fileName, false);
    }

    /**
     * isResource chooses between a drawable looked up by file name and the file at path +
     * fileName.
     */
    public static int loadEffectInternal(String path, String fileName, boolean isResource) {
        try {
            // Lists the root directory; the result is not used.
            File dir = new File(AppEngine.getFilesDir());
            for (File child : dir.listFiles()) {
            }

            if (isResource) {
                int id = getResourceId(fileName);
                if (id == 0) return -1;

                return GlUtil.loadTextureFromResource(id, AADazzleApplication.getAppContext());
            } else {
                return GlUtil.loadTextureFromFile(path + fileName);
            }

        } catch (GlProgramException e) {
        }
        return -1;
    }

    public static Bitmap loadBitmap(String effectName) {
        return loadBitmapInternal(null, effectName, true);
    }

    public static Bitmap loadBitmap(String path, String fileName) {
        return  loadBitmapInternal(path,fileName,false);
    }

    private static Bitmap loadBitmapInternal(String path,String fileName,boolean isResource){
        try {

            // Lists the root directory; the result is not used.
            File dir = new File(AppEngine.getFilesDir());
            for (File child : dir.listFiles()) {
            }

            if (isResource) {
                int id = getResourceId(fileName);
                if (id == 0) return null;

                return GlUtil.decodeResource(id, AADazzleApplication.getAppContext());
            } else {
                return GlUtil.decodeFile(path + fileName);
            }

        } catch (GlProgramException e) {
        }

        return null;
    }

    /**
     * The source is chosen by AppEngine.isEnabled rather than by an argument. Resource mode
     * uses the stored context.
     */
    public static int loadEffectFromItem(String path, TextureId item) {

        try {
            // Lists the root directory; the result is not used.
            File dir = new File(AppEngine.getFilesDir());

            for (File child : dir.listFiles()) {
            }

            if (AppEngine.isEnabled()) {
                int id = AppEngine.idOf(item);
                return GlUtil.loadTextureFromResource(id, context);
            } else {
                return GlUtil.loadTextureFromFile(path + item.getFileName());
            }
        } catch (GlProgramException e) {
        }
        return -1;
    }











    public static float loadAspectRatio(String effectName) {
        return loadAspectRatioInternal(null, effectName,true);
    }

    public static float loadAspectRatio(String path,String fileName){
        return loadAspectRatioInternal(path,fileName,false);
    }

    private static float loadAspectRatioInternal(String path,String fileName,boolean isResource){
        try {
            // Lists the root directory; the result is not used.
            File dir = new File(AppEngine.getFilesDir());
            for (File child : dir.listFiles()) {
            }

            if(isResource){
                int id = getResourceId(fileName);

                return GlUtil.getResourceAspectRatio(id,AADazzleApplication.getAppContext());
            }
            else {
                return GlUtil.getFileAspectRatio(path + fileName);
            }

        } catch (GlProgramException e) {
        }
        // -1 is returned on failure, which callers must tell apart from a real aspect ratio.
        return -1;
    }

    /**
     * Outside resource mode nothing is loaded and -1 is returned. id must already be a resource
     * id.
     */
    public static int loadEffectById(int id) {

        try {
            if (AppEngine.isEnabled()) {
                return GlUtil.loadFlippedTexture(id, context);
            }
        } catch (GlProgramException e) {

        }
        return -1;
    }

    /**
     * Returns null when GlProgramException is thrown.
     */
    public static int []  loadEffectWithAspect(String path, TextureId item) {


        try {
            // Lists the root directory; the result is not used.
            File dir = new File(AppEngine.getFilesDir());
            for (File child : dir.listFiles()) {
            }


            if (AppEngine.isEnabled()) {
                int id = AppEngine.idOf(item);
                return GlUtil.loadTextureWithAspectFromResource(id,context);
            } else {
                return GlUtil.loadTextureWithAspectFromFile(path + item.getFileName());
            }
        } catch (GlProgramException e) {
        }
        return null;
    }
}
