/*
 * Loads one bitmap on an AsyncTask worker thread and hands it to an ImageCallback on the main
 * looper. The single string parameter is first looked up as a file in the thumbnail directory. A
 * file that decodes is returned without network access; otherwise the image is fetched over HTTP
 * and written back to that file as JPEG. The useServerResource flag picks how the key is read:
 * either as a server resource name, resolved through a localized path and scaled to the thumbnail
 * dimension, or as a URL cached under its last path segment. setListener must be called before
 * execution, because both delivery paths call the listener.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.HttpUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.ImageCallback;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServerImageTask extends AsyncTask<String, String, Bitmap> {

   /**
    * Holds uri[0]. It is set on the worker thread in loadBitmap and read later at delivery, so the
    * callback receives the key it was asked for.
    */
   private String url;
   private boolean enabled = false;
   private ImageCallback listener;
   private boolean useServerResource = false;
   private Context context;

   public ServerImageTask(Context context, boolean useServerResource) {
      this.context = context;
      this.useServerResource = useServerResource;
   }

   public void setListener(ImageCallback listener) {

      this.listener = listener;
   }

   @Override
   protected Bitmap doInBackground(String... uri) {

      return loadBitmap(uri);
   }

   @Override
   protected void onPostExecute(Bitmap result) {
      deliverBitmap(result);
   }

   protected Bitmap loadBitmap(String... uri) {

      File file = null;
      try {
         url = uri[0];

         File dir = new File(GlitchStarUtils.sdThumbsDir);
         if (!dir.exists()) {
            dir.mkdirs();
         }

         if (useServerResource) {
            // In server mode the whole key becomes the cache file name.
            file = new File(dir.getPath() + File.separator + uri[0]);
         } else {
            // substring keeps the leading slash, so a URL ending in /b.png yields the name /b.png
            // and File folds the doubled separator. A key with no slash gives substring(-1), which
            // throws and ends in a null result.
            file = new File(dir.getPath() + File.separator + uri[0].substring(uri[0].lastIndexOf("/")));
         }

         if (file.exists()) {
            Bitmap image = BitmapFactory.decodeFile(file.getPath());
            // A cache file that fails to decode is not returned; the code falls through to
            // download the image again and overwrite the file.
            if (image != null) {
               return image;
            }
         }

         URL imageUrl;
         HttpURLConnection connection;

         if (useServerResource)
            imageUrl = new URL(HttpUtils.resolve(GlitchStarUtils.getLocalizedPath(AADazzleApplication.getAppContext(), uri[0])));
         else
            imageUrl = new URL(HttpUtils.resolve(uri[0]));

         connection = (HttpURLConnection) imageUrl.openConnection();
         // Connect and read each time out after 30000 ms, and a timeout lands in the catch below.
         connection.setConnectTimeout(30000);
         connection.setReadTimeout(30000);
         connection.setInstanceFollowRedirects(true);
         Bitmap image;
         try {
            InputStream in = connection.getInputStream();
            try {
               image = BitmapFactory.decodeStream(in);
            } finally {
               in.close();
            }
         } finally {
            connection.disconnect();
         }

         // If decodeStream returned null, saveBitmap fails on the null bitmap and the method still
         // yields null, so a non-image response never counts as success.
         saveBitmap(image, file);
         return image;
      } catch (Exception e) {

         Log.e("DZLoadServerImageTask", "doInBackground: exception");

         // Deleting the file keeps a partly written cache entry from being read on the next
         // request.
         if (file != null)
            file.delete();

         e.printStackTrace();
         return null;
      }
   }

   private void saveBitmap(Bitmap image, File file) {

      // getDimension returns pixels as a float. The casts truncate it, and the image is scaled to
      // that square regardless of its aspect ratio.
      float size = context.getResources().getDimension(R.dimen.thumbnail_width_height);

      if (useServerResource) {

         image = Bitmap.createScaledBitmap(image, (int) size, (int) size, false);
      }

      ByteArrayOutputStream bytes = new ByteArrayOutputStream();

      if (file.exists()) {
         file.delete();
      }
      FileOutputStream fos = null;
      try {
         fos = new FileOutputStream(file);
         // The cached copy is always JPEG at quality 100, so any alpha channel in the source is
         // lost.
         image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
         fos.flush();
         fos.close();
      } catch (Exception e) {
         e.printStackTrace();
         if (fos != null) {
            try {
               fos.close();
            } catch (Exception ignored) {
            }
         }
         // A failed write deletes the file so that no truncated JPEG is left for the decode check
         // in loadBitmap.
         file.delete();
      }
   }

   /**
    * Runs from onPostExecute, which is already on the main thread; posting defers the callback to
    * a later loop pass. Success calls onBitmapReady with url, and failure calls onProgress(-2).
    */
   protected void deliverBitmap(final Bitmap bitmap) {

      Handler handler = new Handler(Looper.getMainLooper());

      if (bitmap != null) {

         handler.post(new Runnable() {
            @Override
            public void run() {
               listener.onBitmapReady(bitmap, url);
               // Only the success path drops the listener reference.
               listener = null;
            }
         });

      } else {

         Log.e("DZLoadServerImageTask", "onPostExecute: bitmap null");
         handler.post(new Runnable() {
            @Override
            public void run() {
               listener.onProgress(-2);
            }
         });
      }
      // context is read only in saveBitmap, which has already run on the worker by this point.
      context = null;
   }
}
