/*
 * Lets the user enter a title and description and pick tags for a video, then starts UploadService
 * with the video Uri taken from the launching intent. The activity registers itself as the
 * VideoUploader listener and turns its callbacks into on-screen progress, finishing with RESULT_OK
 * on completion or RESULT_CANCELED on error. Cancelling only sets a flag, and the next progress or
 * start callback throws to abort the upload. While resumed, a local broadcast receiver launches
 * any Intent carried in a matching broadcast, and its result comes back under request code 3.
 * Leaving without uploading either opens LibraryActivity or simply finishes, depending on an extra
 * in the launching intent.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.TagFetchTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.UploadExtraKeys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.UploadListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.UploadService;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.VideoUploader;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.YouTubeScopes;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.tags.TagPanel;

import java.io.IOException;
import java.util.Arrays;

public class AAPopularUploadTitleActivity  extends AppCompatActivity implements View.OnFocusChangeListener, View.OnTouchListener,
        UploadListener {

    private static final String TAG = "DZPopularUploadTitleActivity";
    private static final boolean VERBOSE = true;

    /**
     * Set by handleCancelUploading while an upload runs, then read by the uploader callbacks,
     * which throw once it is true. It is never reset, so a cancelled screen cannot upload again.
     */
    private boolean mCancelUploading;

    /**
     * True from the moment the upload service is started until onUploadComplete or onError. While
     * it is true, back and cancel presses request cancellation instead of leaving.
     */
    private boolean mIsUploading;




    // Google accounts
    private String mChosenAccountName;

    private EditText titleText;
    private EditText descriptionText;

    private RelativeLayout progressBarLayout;



    private UploadBroadcastReceiver broadcastReceiver;

    private TextView uploadText;
    private TextView percentage;

    private TagPanel mAutoSpanManager;

    private LinearLayout mPoolBase;

    private ImageButton mCancelButton;

    /**
     * Read once in onCreate from KEY_CLEAR_BACKSTACK, defaulting to false when the extra is
     * absent.
     */
    private boolean mClearBackStack;

    public static final String KEY_CLEAR_BACKSTACK = "key_clear_back_stack";
    public static final String KEY_DEFAULT_DESCRIPTION = "key_default_description";
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIsUploading = false;
        setContentView(R.layout.activity_dzpopular_upload_title);
        // Runs in the background while the layout and tag views are built below.
        new TagFetchTask().execute();

        mClearBackStack = getIntent().getBooleanExtra(KEY_CLEAR_BACKSTACK, false);

        getApplicationContext();
        Arrays.asList(YouTubeScopes.SCOPES);
        loadAccount();


        // setCompoundDrawables and setCompoundDrawablesRelative draw a drawable using its existing
        // bounds, so the clear icon's bounds are set once here to a square of the dimension's
        // size.
        int dimen = (int)getResources().getDimension(R.dimen.clear_text_button_size);
        mClearTextDrawable = getResources().getDrawable(R.drawable.icon_deletealltext);
        mClearTextDrawable.setBounds(0, 0, dimen, dimen);

        mCancelButton = (ImageButton)findViewById(R.id.upload_cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCancelUploading();
            }
        });


        titleText = (EditText)findViewById(R.id.title_popular);
        titleText.setTypeface(AADazzleApplication.getLibraryTypeface());
        titleText.setOnTouchListener(this);
        titleText.setOnFocusChangeListener(this);
        // Shows the clear icon at the end of the field when text is added without replacing any
        // characters, and removes it when the field becomes empty. For example, typing "a" into an
        // empty field gives length 1 and before 0, so the icon appears. Deleting that "a" gives
        // length 0, so it is removed.
        titleText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0){
                    titleText.setCompoundDrawables(null,null,null,null);
                } else if (before == 0) {
                    titleText.setCompoundDrawablesRelative(null, null, mClearTextDrawable, null);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        descriptionText = (EditText)findViewById(R.id.description_popular);
        descriptionText.setTypeface(AADazzleApplication.getLibraryTypeface());
        descriptionText.setOnTouchListener(this);
        descriptionText.setOnFocusChangeListener(this);
        descriptionText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0){
                    descriptionText.setCompoundDrawables(null,null,null,null);
                } else if (before == 0) {
                    descriptionText.setCompoundDrawablesRelative(null, null, mClearTextDrawable, null);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        progressBarLayout = (RelativeLayout)findViewById(R.id.progressBarLayout);
        // An empty listener still makes the overlay clickable, so taps on it are consumed and do
        // not reach the form underneath while the progress overlay is visible.
        progressBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ((TextView)findViewById(R.id.popular_title_text)).setTypeface(AADazzleApplication.getLibraryTypeface());

        ((EditText)findViewById(R.id.empty_view)).setTypeface(AADazzleApplication.getAppTypeface());

        percentage = (TextView)findViewById(R.id.percentage);
        uploadText = (TextView)findViewById(R.id.upload_tag);

        // The overlay starts hidden and is shown by onButtonClick once the upload starts.
        progressBarLayout.setVisibility(View.GONE);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);

        VideoUploader.setListener(this);

        RecyclerView tagRecyclerView = (RecyclerView) findViewById(R.id.selected_tag_list);
        // Touching the tag list takes focus from both text fields, hides the keyboard and shows
        // the tag pool. Returning false lets the RecyclerView still handle the touch, for example
        // to scroll. The listener reads mPoolBase and mAutoSpanManager only when a touch arrives,
        // after both have been assigned below.
        tagRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                descriptionText.clearFocus();
                titleText.clearFocus();
                hideSoftwareKeyboard();

                mPoolBase.setVisibility(View.VISIBLE);
                mAutoSpanManager.setToggleVisible(true);
                return false;
            }
        });
        mAutoSpanManager = new TagPanel(this, tagRecyclerView, findViewById(R.id.tag_pool_overlay), (EditText) findViewById(R.id.empty_view), (TextView) findViewById(R.id.tag_full_err));
        mPoolBase = (LinearLayout) findViewById(R.id.tag_pool_base);

        // The progress bar is used here only as a view to post on. The tag pool is built on the
        // main thread 500 ms after onCreate.
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAutoSpanManager.buildTags(AAPopularUploadTitleActivity.this, mPoolBase);
            }
        }, 500);

        try{
            descriptionText.setText(getIntent().getStringExtra(KEY_DEFAULT_DESCRIPTION));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Returns to the previous screen only when no upload is running. During an upload the
        // first press just requests cancellation.
        if (handleCancelUploading())
            handleBackPressed();
    }

    private void handleBackPressed() {
        // When the caller asked to clear the back stack, no LibraryActivity screen is started and this
        // activity just finishes.
        if (!mClearBackStack) {
            AADazzleApplication.setLibraryStatus(false);
            Intent libraryActivity = new Intent(getApplicationContext(), LibraryActivity.class);
            libraryActivity.putExtra("parent_context", "explore_screen");
            libraryActivity.putExtra("update_movie",true);
            startActivity(libraryActivity);
        }
        finish();
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }


    /**
     * Returns true when nothing is uploading, so the caller may leave. Otherwise it marks the
     * upload as cancelled, hides the cancel button, shows a wait message and returns false. The
     * upload itself stops only when the next uploader callback throws.
     */
    private boolean handleCancelUploading() {
        if (mIsUploading) {
            mCancelUploading = true;
            mCancelButton.setVisibility(View.GONE);
            uploadText.setText(R.string.upload_cancel_wait);
            percentage.setText("");
            return false;
        } else {
            return true;
        }
    }


    private boolean mIsClearButtonPressed;
    private Drawable mClearTextDrawable;
    /**
     * Index of the right-hand drawable in the left, top, right, bottom array returned by
     * getCompoundDrawables.
     */
    private static final int DRAWABLE_RIGHT = 2;
    /**
     * Clears the field only when both the press and the release land on the clear icon, so
     * dragging onto or off the icon does nothing. Returning false leaves the EditText's normal
     * touch handling, such as cursor placement and focus, in place. A NullPointerException from a
     * field without an icon is caught and ignored.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try{
            EditText editText = (EditText) v;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mIsClearButtonPressed = containsRightDrawable(editText, event);
            } else if(event.getAction() == MotionEvent.ACTION_UP){
                if (containsRightDrawable(editText, event) && mIsClearButtonPressed)
                    editText.setText("");
                mIsClearButtonPressed = false;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compares the touch X in the view's own coordinates against the view's width. The 20
     * px widens the hit area to the left. For example, with width = 1000 and a 48 px icon, a touch
     * counts when x >= 932. When the field is empty the right drawable is null, so this throws
     * NullPointerException, which onTouch catches.
     */
    private boolean containsRightDrawable(EditText v, MotionEvent event) {

        final int padding = 20;
        final float eventX = event.getX();
        final int textRight = v.getWidth();
        final int drawableWidth = v.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width();
        if ( eventX >= (textRight - drawableWidth - padding) ){
            return true;
        }
        return false;
    }

    /**
     * Reads the stored account name, which is null when none was saved, and calls
     * invalidateOptionsMenu so the options menu is rebuilt.
     */
    private void loadAccount() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        mChosenAccountName = sp.getString("AccountKey", null);
        invalidateOptionsMenu();
    }

    private void hideSoftwareKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // With nothing focused, a new View is used only so that there is a view to read a window
        // token from.
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Handles the layout's cancel and upload buttons. The keyboard is hidden first for both.
     */
    @SuppressWarnings("ConstantConditions")
    public void onButtonClick(View view) {
        int id = view.getId();
        hideSoftwareKeyboard();
        switch (id) {
            case R.id.cancelButton:
                handleBackPressed();
                break;
            case R.id.uploadButton:
                Intent intent = new Intent(getApplicationContext(), UploadService.class);
                intent.setData(getIntent().getData());
                // Without the GET_ACCOUNTS permission the click returns silently, before any
                // upload state changes.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                String name = titleText.getText().toString();
                // An empty title becomes "My Video" and an empty description becomes a fixed
                // promotional line. The separate key_title and key_description extras carry the
                // raw field text, which may be empty.
                if(!name.isEmpty()) {
                    intent.putExtra(UploadExtraKeys.TITLE_KEY, name);
                } else {
                    intent.putExtra(UploadExtraKeys.TITLE_KEY, "My Video");
                }

                int[] tag_ids = mAutoSpanManager.getSelectedTagIds();
                if (tag_ids != null)
                    intent.putExtra("key_tags", tag_ids);

                if(!descriptionText.getText().toString().isEmpty())
                    intent.putExtra(UploadExtraKeys.DESCRIPTION_KEY, descriptionText.getText().toString());
                else
                    intent.putExtra(UploadExtraKeys.DESCRIPTION_KEY, "Check out my latest creation on GlitchStar");

                intent.putExtra("key_date_created", "");
                intent.putExtra("key_description", descriptionText.getText().toString());
                intent.putExtra("key_title", titleText.getText().toString());
                intent.putExtra("key_video_duration", getIntent().getIntExtra(UploadExtraKeys.DURATION_KEY, 0));
                // Set before startService so that a back press straight after the click already
                // counts as cancelling.
                mIsUploading = true;

                startService(intent);

                progressBarLayout.setVisibility(View.VISIBLE);
                uploadText.setText(R.string.upload_init_msg);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSoftwareKeyboard();

        // Listener and receiver are re-attached on every resume. The filter matches only
        // broadcasts whose action equals this string.
        VideoUploader.setListener(this);
        if (broadcastReceiver == null)
            broadcastReceiver = new UploadBroadcastReceiver();
        IntentFilter filter = new IntentFilter("com.obnevex.vizmato");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver while paused, so the broadcast handled by
        // UploadBroadcastReceiver is received only while the screen is in front. The listener
        // stays set, so upload progress still reaches this activity while it is paused.
        if (broadcastReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        VideoUploader.setListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from VideoUploader once it is destroyed.
        VideoUploader.setListener(null);
    }

    /**
     * Returns RESULT_OK to the caller, with the string "Upload done" stored as the result's data
     * Uri, and closes the screen.
     */
    @Override
    public void onUploadComplete() {
        mIsUploading = false;
        Intent intent = new Intent();
        intent.setData(Uri.parse("Upload done"));
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void onProgress(final int progress) {
        // Throwing from inside the callback sends the IOException up to whichever code invoked
        // onProgress. This is how a cancel request actually stops the upload.
        if (mCancelUploading)
            throw sneakyThrow(new IOException("cancel uploading"));

        // runOnUiThread runs the view updates on the main thread, either at once or by posting
        // them when the caller is on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uploadText.setText(R.string.uploading_your_video);
                // progress is in hundredths of a percent (0 to 10000); the text and the bar
                // (max 100) both show whole percent.
                percentage.setText(getPercentageString(progress / 100));
                progressBar.setProgress(progress / 100);
            }
        });
    }

    /**
     * For example, 42 becomes "42 %".
     */
    private String getPercentageString(int percentage) {
        return percentage + " %";
    }

    @Override
    public void onProcessingProgress(final int progress) {
        if (mCancelUploading)
            throw sneakyThrow(new IOException("cancel uploading"));
        // Negative progress values are ignored and leave the display as it was.
        if (progress < 0)
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uploadText.setText(R.string.processing_your_video);
                percentage.setText(getPercentageString(progress));
                progressBar.setProgress(progress / 100);
            }
        });
    }

    /**
     * Shows 0 % as soon as the upload starts, before the first onProgress call.
     */
    @Override
    public void onUploadStarted() {
        if (mCancelUploading)
            throw sneakyThrow(new IOException("cancel uploading"));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uploadText.setText(R.string.uploading_your_video);
                percentage.setText("0 %");
            }
        });
    }


    /**
     * Called both for real failures and after a cancel request, because the cancel works by making
     * a callback throw. The toast is shown only for the first case. In both cases the caller
     * receives RESULT_CANCELED, with the reason stored as the data Uri.
     */
    @Override
    public void onError(String reason) {
        Log.e(TAG, "onError: " + reason);
        mIsUploading = false;
        if (!mCancelUploading) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AAPopularUploadTitleActivity.this, R.string.upload_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }
        Intent intent = new Intent();
        intent.setData(Uri.parse(reason));
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Any focus change on either text field, whether gaining or losing focus, hides the tag pool
     * and its toggle. Touching the tag list shows them again.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        mAutoSpanManager.setToggleVisible(false);
        mPoolBase.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                break;
            case 3:
                // Result of the intent started by UploadBroadcastReceiver
                if (resultCode != RESULT_OK) {
                    chooseAccount();
                }
                break;
        }
    }

    /**
     * Persist the chosen account name to the default shared preferences
     */
    private void saveAccount() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putString("AccountKey", mChosenAccountName).apply();
    }

    private void chooseAccount() {
    }

    /**
     * Throws the given exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Expects the broadcast to carry another Intent as a Parcelable extra under the same string as
     * the action. That Intent is started for result, and its outcome arrives in onActivityResult
     * with request code 3.
     */
    private class UploadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.obnevex.vizmato")) {
                Intent temp = intent.getParcelableExtra("com.obnevex.vizmato");
                startActivityForResult(temp, 3);
            }
        }

    }

}
