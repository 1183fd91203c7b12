/*
 * Produces a thumbnail Bitmap on a background thread and delivers it once, with its path and an
 * optional position, to a listener in onPostExecute. In file mode it reads a JPEG cached under the
 * task id in one of three folders (high-definition, standard or image). When that file is absent
 * or forceReload is set, it generates a thumbnail from the video or image and writes it back. In
 * resource mode the id is a drawable resource, which is decoded directly. doInBackground reads
 * every setter's value and the image field, so all of them must be set before execute.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThumbnailLoader2 extends AsyncTask<String, Object, Bitmap>
{
    public interface OnThumbnailListener{
        void onThumbnailReceived(Bitmap bitmap, String path, int pos);
    }
    private static final String TAG = "ThumbnailLoader2";
    private OnThumbnailListener listener;
    private String path;
    private int id;
    /**
     * When true, id is a drawable resource id and no file or cache is used.
     */
    private boolean resource = false;
    private boolean highDefinition = false;
    /**
     * Has no setter. When true, it selects the image cache folder and EXIF-rotated decoding, and
     * it overrides highDefinition for the folder choice.
     */
    boolean image = false;
    /** Makes the task generate the thumbnail again instead of reading its cached file. */
    private boolean forceReload = false;
    private int position = 0;
    /**
     * Edge length in pixels for custom-size thumbnails and for image sampling; the value 512
     * selects the small video frame.
     */
    private int size = 512;

    ThumbnailLoader2(OnThumbnailListener listener, int id){
        init(listener, id);
        resource = false;
    }

    ThumbnailLoader2(OnThumbnailListener listener, int id, boolean resource){
        init(listener, id);
        this.resource = resource;
    }

    private void init(OnThumbnailListener listener, int id){
        this.listener = listener;
        this.id = id;
    }

    /**
     * A value outside 1 to 512 is ignored and the previous size is kept.
     */
    void setSize(int size){
        if (size > 0 && size <= 512){
            this.size = size;
        }
    }

    void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }

    void setHighDefinition(boolean hd)
    {
        highDefinition = hd;
    }

    /**
     * params[0] is the file path. params[1] is an optional position string; a missing or
     * non-numeric value leaves position at 0.
     */
    @Override
    protected Bitmap doInBackground(String... params) {
        path = params[0];
        try{
            position = Integer.parseInt(params[1]);
        }catch (Exception e)
        {
            // the position argument is optional
        }
        if (!resource){
            try{
                Bitmap bmp;
                // An id of -1 skips the cache lookup and goes straight to the fallback below.
                if (id != -1) {
                    // GIFs are decoded straight from the file and are not cached here.
                    if (path.endsWith(".gif")){
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        bmp = BitmapFactory.decodeFile(path, options);
                    }else {
                        File thumb;
                        if (highDefinition)
                            thumb = new File(GlitchStarUtils.hdThumbsDir, String.valueOf(id));
                        else
                            thumb = new File(GlitchStarUtils.sdThumbsDir, String.valueOf(id));

                        // Uses the same folder rule as saveThumbnail, so reads and writes hit the
                        // same file.
                        if (image) {
                            thumb = new File(GlitchStarUtils.thumbsImageDir, String.valueOf(id));
                        }

                        if (thumb.exists() && !forceReload) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            bmp = BitmapFactory.decodeFile(thumb.getPath(), options);
                        } else {
                            // Images get a sampled, EXIF-rotated decode. High definition takes a
                            // full-screen video frame. A size other than 512 takes a full-screen
                            // frame, center-crops it to size by size and recycles the larger
                            // frame. Otherwise the small MINI_KIND frame is used.
                            if(image)
                                bmp = loadImageRotated(params[0]);
                            else if (highDefinition)
                                bmp = ThumbnailUtils.createVideoThumbnail(params[0], MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                            else if (size != 512)
                                bmp = ThumbnailUtils.extractThumbnail( ThumbnailUtils.createVideoThumbnail(params[0], MediaStore.Images.Thumbnails.FULL_SCREEN_KIND), size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                            else
                                bmp = ThumbnailUtils.createVideoThumbnail(params[0], MediaStore.Images.Thumbnails.MINI_KIND);

                            if (bmp != null)
                                saveThumbnail(bmp, String.valueOf(id));
                        }
                    }
                } else {
                    bmp = null;
                }

                // Fallback for an id of -1, an unreadable cache file or a failed generation:
                // images are decoded again, then a small video frame is tried unless high
                // definition is on, and any result is cached.
                if (bmp == null) {
                    if(image)
                        bmp = loadImageRotated(params[0]);

                    if (bmp == null && !highDefinition)
                        bmp = ThumbnailUtils.createVideoThumbnail(params[0], MediaStore.Images.Thumbnails.MINI_KIND);

                    if (bmp != null)
                        saveThumbnail(bmp, String.valueOf(id));
                }

                // Any exception, including a failed decode inside loadImageRotated, makes the task
                // deliver null.
                return bmp;
            }catch (Exception ex)
            {
                return null;
            }
        }else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bmp = BitmapFactory.decodeResource(AADazzleApplication.getAppContext().getResources(),id,options);
            // path becomes the resource id as text, which is what the listener receives.
            path = String.valueOf(id);
            return bmp;
        }

    }

    /**
     * Decodes twice: first the bounds, to pick a power-of-two sample size for the target size,
     * then the pixels. EXIF orientations 3, 6 and 8 map to 180, 90 and 270 degrees; a missing tag
     * is treated as 1, and any other value gives no rotation.
     */
    private Bitmap loadImageRotated(String path){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, size, size);
        options.inJustDecodeBounds = false;

        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        String imgRotation = null;
        try{
            ExifInterface exif = new ExifInterface(path);
            imgRotation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        }catch (IOException ex){
        }

        int rotation = 1;
        if ( imgRotation != null) {
            rotation = Integer.parseInt(imgRotation);
        }

        int angle = 0;
        if(rotation == 3)
        {
            angle= 180;
        } else if(rotation == 6)
        {
            angle = 90;
        } else if(rotation == 8)
        {
            angle = 270;
        }

        int width = bmp.getWidth();
        int height = bmp.getHeight();
        Matrix mtx = new Matrix();
        mtx.postRotate(angle);
        // Rotating Bitmap
        Bitmap rotatedBMP = Bitmap.createBitmap(bmp, 0, 0, width, height, mtx, true);
        Bitmap result = rotatedBMP.copy(Bitmap.Config.RGB_565, false);
        rotatedBMP.recycle();
        // With no rotation, Bitmap.createBitmap can return the source bitmap itself, so recycling
        // rotatedBMP may already have recycled bmp; this check avoids recycling it twice.
        if(!bmp.isRecycled()){
            bmp.recycle();
        }
        return result;
    }

    /**
     * Doubles the factor while both halved dimensions, divided by it, stay at or above the
     * request. For 4000x3000 and 512, the halves are 2000x1500; factors 1 and 2 pass, and 4 fails
     * because 500 is below 512. So 4 is returned and the decode is 1000x750. An image no larger
     * than the request gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Creates the folder if needed, replaces any existing file and writes the bitmap as JPEG at
     * quality 100. Write errors are only printed, and the stream is closed in every case.
     */
    private void saveThumbnail(Bitmap bmp, String id){
        File path;
        if (highDefinition)
            path = new File(GlitchStarUtils.hdThumbsDir);
        else
            path = new File(GlitchStarUtils.sdThumbsDir);

        if (image)
            path = new File(GlitchStarUtils.thumbsImageDir);


        if (!path.exists())
        {
            path.mkdirs();
        }

        File file = new File(path, id );
        if (file.exists())
        {
            file.delete();
        }

        FileOutputStream out = null;
        try{
            out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Runs on the main thread; clearing listener afterwards means the finished task no longer
     * holds a reference to it.
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        listener.onThumbnailReceived(bitmap, path, position);
        listener = null;
    }

}
