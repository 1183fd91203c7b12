/*
 * Shows one image full screen, loaded from the path in the "media_path" extra. On API 21 and up it
 * colours the status bar and takes part in a shared-element transition named "expand_thumbnail".
 * validateIntent fills mBitmap before onCreate puts it in the view. Decoding goes through
 * VZThumbnailCreator with a 1000 by 1000 bound, and a video frame is used if that returns null.
 * Toolbar navigation and the system back key both close the screen after the return transition.
 * onDestroy clears the view before it recycles the bitmap.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Transition;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obnevex.cinema.mediaDescriptor.VZThumbnailCreator;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

public class PhotoPreviewActivity extends AppCompatActivity {
    private static final boolean VERBOSE = true;
    private static final String TAG = PhotoPreviewActivity.class.getSimpleName();
    private Bitmap mBitmap;
    private String mImagePath = null;
    private ImageView mPhotoImageView;
    private Context mContext;
    private Toolbar mToolbar;

    private String mSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (VERBOSE)
            Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        // setStatusBarColor only takes effect once the translucent flag is cleared and system bar
        // backgrounds are enabled, hence the order here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(PhotoPreviewActivity.this, R.color.toolbar_color_preview));
        }
        setContentView(R.layout.activity_photo_preview);
        mPhotoImageView = (ImageView) findViewById(R.id.photo_image_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Shared-element transitions pair views across activities by this exact string.
            mPhotoImageView.setTransitionName("expand_thumbnail");
        }
        // Must run before the check below; with no extras mBitmap stays null and the view is left
        // empty.
        validateIntent();
        if (mBitmap != null)
            mPhotoImageView.setImageBitmap(mBitmap);

        mContext = this;
        initToolBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition enterTransition = getWindow().getSharedElementEnterTransition();
            enterTransition.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                }

                @Override
                public void onTransitionPause(Transition transition) {
                }

                @Override
                public void onTransitionResume(Transition transition) {
                }
            });
        }
    }

    private void initToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.photo_preview_toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationIcon(R.drawable.back_button);
        // Auto-mirroring flips the back arrow in right-to-left layouts.
        if (mToolbar.getNavigationIcon() != null)
            mToolbar.getNavigationIcon().setAutoMirrored(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToHome();
            }
        });
    }

    private void backToHome() {
        Log.v(TAG, "Back Home");
        // Plays the shared-element return transition where supported before finishing, instead of
        // closing at once.
        supportFinishAfterTransition();
    }

    private void validateIntent() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // "Source" is optional and mSource stays null when it is absent.
            if (extras.containsKey("Source")) {
                mSource = extras.getString("Source");
            }
            if (VERBOSE)
                Log.d(TAG, "validateIntent: " + mSource);
            mImagePath = extras.getString("media_path");
            if (VERBOSE)
                Log.e(TAG, "validateIntent: " + mImagePath);
            mBitmap = getImageBitmap(mImagePath);

            if (mBitmap == null) {
                Log.w(TAG, "validateIntent, Couldn't get manager thumbnail!");
                // Treats the same path as a video and grabs a full-screen frame; this can also
                // return null, leaving the image view blank.
                mBitmap = ThumbnailUtils.createVideoThumbnail(mImagePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private Bitmap getImageBitmap(String filePath) {
        return VZThumbnailCreator.loadBitmap(filePath, 1000, 1000);
    }

    /**
     * Returns the largest power of two that keeps the halved dimensions at or above the request.
     * For example, 4000x3000 with 1000x1000 requested: halves are 2000 and 1500, the loop doubles
     * to 2, then 1500/2=750 falls below 1000, so it returns 2 (2000x1500 decoded). Returns 1 when
     * the image fits already. reqWidth and reqHeight must be positive.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (((halfHeight / inSampleSize) >= reqHeight) && ((halfWidth / inSampleSize) >= reqWidth)) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }


    @Override
    public void onDestroy() {
        {
            if (mImagePath != null) {
                mImagePath = null;
            }
            if (mContext != null)
                mContext = null;
            if (mToolbar != null)
                mToolbar = null;
            if (mPhotoImageView != null) {
                // Clearing the image first stops the view from drawing the bitmap after it is
                // recycled below, which would throw.
                mPhotoImageView.setImageResource(android.R.color.transparent);
                mPhotoImageView = null;
            }

            if (mBitmap != null) {
                // recycle is only called on a bitmap not already recycled.
                if (!mBitmap.isRecycled())
                    mBitmap.recycle();
                mBitmap = null;
            }
            Log.i(TAG, "on destroy");
            super.onDestroy();
        }

    }

    @Override
    public void onBackPressed() {
        // System back takes the same transition-aware exit as the toolbar arrow.
        backToHome();
    }

}
