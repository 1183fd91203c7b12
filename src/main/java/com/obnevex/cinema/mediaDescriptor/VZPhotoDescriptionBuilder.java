/*
 * Builds a photo description from an image file: it decodes a subsampled copy, records approximate
 * full dimensions, rotates the pixels by the EXIF orientation, scales them to fit the preview
 * rect, and writes the result as a PNG in the thumbnail directory. The location and rect set at
 * construction can be replaced through setMediaLocation and fitPreviewToRect before
 * getVZPhotoDescription runs. The static overload skips all of this and uses the source file as
 * its own preview.
 */
package com.obnevex.cinema.mediaDescriptor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;

class VZPhotoDescriptionBuilder extends VZMediaDescriptionBuilder {
    private static final String TAG = VZPhotoDescriptionBuilder.class.getSimpleName();
    private static final boolean VERBOSE = false;

    private Rect mRect;
    private String mMediaLocation;

    VZPhotoDescriptionBuilder(VZThumbnailProperty property, Rect aRect, String location) {
        super(property);
        mRect = aRect;
        mMediaLocation = location;
    }

    @Override
    public void setMediaLocation(String location){
        mMediaLocation = location;
    }

    @Override
    public void fitPreviewToRect(Rect rect) {
        mRect = rect;
    }

    /**
     * Sizing takes two decodes: the first only reads bounds into options, which
     * calculateInSampleSize turns into a power-of-two factor for the second, real decode.
     */
    public VZPhotoDescription getVZPhotoDescription(){
        VZPhotoDescription photoDescription = new VZPhotoDescription();
        photoDescription.mLocation = mMediaLocation;
        Bitmap image = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mMediaLocation, options);
            options.inSampleSize = VZThumbnailCreator.calculateInSampleSize(options);
            options.inJustDecodeBounds = false;
            image = BitmapFactory.decodeFile(mMediaLocation, options);
            // Multiplying by the sample factor restores approximate original dimensions, e.g. a
            // 4000x3000 file sampled by 2 decodes as 2000x1500 and is stored as 4000x3000. These
            // are read before rotation, so they follow the stored pixel layout, not the
            // EXIF-corrected one.
            photoDescription.mHeight = image.getHeight() * options.inSampleSize;
            photoDescription.mWidth = image.getWidth() * options.inSampleSize;

            Bitmap rotatedBitmap = getRotatedBitmap(image);
            Bitmap cropped = VZThumbnailCreator.cropThumbnail(rotatedBitmap, mRect);
            // The path is set before writing so the write branches below can reset it to null on
            // failure, including when compress returns false.
            photoDescription.mPreviewLocation = mThumbnailProperty.THUMBNAIL_DIRECTORY +
                    System.currentTimeMillis() + ".png";
            photoDescription.mPreviewWidth = cropped.getWidth();
            photoDescription.mPreviewHeight = cropped.getHeight();

            FileOutputStream out = null;

            try {
                VZIoHelper.createDirectoryIfNotExists(mThumbnailProperty.THUMBNAIL_DIRECTORY);
                out = new FileOutputStream(photoDescription.mPreviewLocation);
                if (!cropped.compress(Bitmap.CompressFormat.PNG, 100, out))
                    photoDescription.mPreviewLocation = null;

            } catch (Exception e) {
                photoDescription.mPreviewLocation = null;
                e.printStackTrace();
            } finally {
                try {
                    if (out != null)
                        out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // All three bitmaps are released here because their sizes have already been copied
            // into the description.
            cropped.recycle();
            rotatedBitmap.recycle();
            image.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If anything threw before the preview path was assigned, or the preview could not be
        // written, the preview falls back to the source file path.
        if(photoDescription.mPreviewLocation == null)
            photoDescription.mPreviewLocation = photoDescription.mLocation;

        return photoDescription;
    }


    /**
     * Decodes the full file without sampling and keeps the source path as the preview, so preview
     * and full dimensions match. If decoding yields null, getHeight throws and the catch leaves
     * the dimensions at their defaults while both paths stay set.
     */
    static VZPhotoDescription getVZPhotoDescription(String location){
        VZPhotoDescription photoDescription = new VZPhotoDescription();
        photoDescription.mLocation = location;
        photoDescription.mPreviewLocation = location;

        try {
            Bitmap image = BitmapFactory.decodeFile(location);
            photoDescription.mHeight = image.getHeight();
            photoDescription.mWidth = image.getWidth();
            photoDescription.mPreviewWidth = photoDescription.mWidth;
            photoDescription.mPreviewHeight = photoDescription.mHeight;

            if (image != null)
                image.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return photoDescription;
    }

    /**
     * A missing orientation tag reads as 1 and a failed EXIF read leaves 0; both map to no
     * rotation. A 90 or 270 degree turn swaps the width and height of the returned bitmap.
     */
    private Bitmap getRotatedBitmap(Bitmap bitmap){
        int orientation = 0;
        try{
            ExifInterface exif = new ExifInterface(mMediaLocation);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        }catch (Exception e){
            e.printStackTrace();
        }
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.postRotate(exifToDegrees(orientation));
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /**
     * Only the three pure rotations are mapped; mirrored and transposed orientations fall through
     * to 0 degrees.
     */
    private static float exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }
        return 0;
    }
}
