/*
 * Runs an on-screen text editor over a GIF player: the user types into a GifRenderTextView, picks
 * a font or callout style and a color, drags and rotates the text, and trims when it shows.
 * Results go to the hosting activity through DZPlayerCallback. onAttach takes the activity as that
 * callback, and onCreateView builds the views and starts LoadFonts. When LoadFonts finishes, it
 * either restores the first existing text entry or starts a new one with the keyboard open. While
 * editing, render-view listener callbacks keep two overlay frames (visible handles and a touch
 * layer) matched to the text box, and the mode buttons swap which tool panel shows. Leaving goes
 * through applyTextData, which either commits the text as a filter over the trimmed range and
 * exports bitmaps, or restores the snapshot taken in onPermissionsGranted, and then finishes the
 * mode.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnevex.multimedia.timeline.Track;
import com.obnevex.multimedia.timeline.TextData;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.TextColorAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.TextStyleManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.VideoTimelineListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.TextColorListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.text.GifRenderTextView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.text.GifFontLoader;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.trim.TimeRangeManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.StateDrawables;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.Callout;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.EffectResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Text mode fragment for GIFs.
 */
public class DZGifTextFragment extends Fragment implements View.OnClickListener, VideoTimelineListener, TextColorListener, GifRenderTextView.TextChangeListener, DZTextModeHelper {

    public static final int DEFAULT_FONT_POSITION = 1;
    public static final int DEFAULT_COLOR_POSITION = 0;
    /**
     * Fallback alignment index when none is stored; 1 is the value the center-alignment button
     * stores, 0 is left and 2 is right.
     */
    public static final int DEFAULT_ALIGNMENT_POSITION = 1;
    /**
     * Asset subfolder that getFont puts in front of a file name, giving paths such as
     * "gif_text_fonts/name.ttf".
     */
    private static final String GIF_TEXT_DIRECTORY = "gif_text_fonts";
    private static final String TAG = "DZGifTextFragment";
    /**
     * Gates the verbose log calls across the class and its listeners.
     */
    private static final boolean VERBOSE = true;
    private TextColorAdapter mColorAdapter;
    private int[] mGenericColor;
    /**
     * Two palettes read from resources; colors points at whichever one is active, and every color
     * index passed to clickColor refers to that active array.
     */
    private int[] mCalloutColor;
    private int[] colors;
    private ImageView mCircleCenterImageView;
    private DZPlayerCallback mPlayerCallback;
    private GifRenderTextView mRenderTextView;
    private View mTextEditingOverlay;
    private RecyclerView mColorPickerRecyclerView, mFontsRecyclerView;
    /**
     * Filled on the LoadFonts worker thread, read by FontStyleViewHolder.onTouch, and cleared and
     * nulled in onDestroyView.
     */
    private ArrayList<Typeface> mFonts = new ArrayList<>();
    /**
     * The same list instance is handed to FontStyleBitmapAdapter, and loadBitmaps appends previews
     * to it while holding its lock.
     */
    private ArrayList<Bitmap> mFontBitmaps = new ArrayList<>();
    private FontStyleBitmapAdapter mFontStyleAdapter;
    private ImageButton mFontStyles, mColorPickerMode, mKeyboardMode, mScrubber;
    private RelativeLayout mFontStyleItems, mColorItems, mModeItems, mScrubberLayout;
    private ImageButton mScaleRotateText;
    /**
     * mButtonHolder draws the delete and rotate handles around the text, and mButtonHolderTouch
     * copies its size, position and rotation so touches land on the same area.
     */
    private FrameLayout mButtonHolder, mButtonHolderTouch;
    private TextData mCurrentTextData;
    private DZGifTimeControllerFragment mGifTimeLineFragment;
    private Handler mCoachMarkHandler;
    private Runnable mCoachMarkRunnable;
    /**
     * Set on the UI thread once fonts are loaded; onRotation uses it once to copy the visible
     * frame's rotation onto the touch frame.
     */
    private boolean mInit = false;
    private boolean mStatePausing = false;
    /**
     * Chooses the branch in applyTextData: true commits the text, false reverts to the snapshot.
     * Only the done button sets it to true.
     */
    private boolean mSaveEffects = false;
    /**
     * -1 means unset; setupText copies the movie's first start and end when text already exists,
     * and the timeline callbacks overwrite them.
     */
    private long mStartTime = -1, mEndTime = -1;
    private boolean mIsKeyboardOpen = false;
    /**
     * True when LoadFonts found text already on the movie, so the editor opened on existing text
     * instead of a new one.
     */
    private boolean mHadText = false;
    /**
     * Posted after each reposition so both frames get another layout and redraw pass once the new
     * position and size are set.
     */
    private Runnable mButtonHolderUpdate = new Runnable() {
        @Override
        public void run() {
            if (mButtonHolderTouch != null) {
                mButtonHolderTouch.requestLayout();
                mButtonHolderTouch.invalidate();
            }
            if (mButtonHolder != null) {
                mButtonHolder.requestLayout();
                mButtonHolder.invalidate();
            }
        }
    };
    private View mDefaultColorView;
    private ArrayList<Animator> mStartAnimators = new ArrayList<>();
    private ArrayList<Animator> mEndAnimators = new ArrayList<>();
    private int mCurrentFontPosition = 0;
    private int mCurrentColorPosition = 0;
    /**
     * Starts at -1 and is replaced in onCreateView by the stored alignment or
     * DEFAULT_ALIGNMENT_POSITION.
     */
    private int mCurrentAlignmentPosition = -1;
    private int mAnalyticsCurrentColor = -1;
    private int mAnalyticsFontPosition = -1;
    private String videoSource = null;
    private String editSource = null;
    private boolean mIsColorSelected = false;
    /**
     * When true, the next onTextColorSelection skips applying the color and then clears the flag.
     * The font handler sets it before clickColor so that programmatic click only moves the palette
     * highlight.
     */
    private boolean mLock = false;
    private SharedPreferences mSharedPreferences;
    /**
     * Set by any timeline drag or trim change.
     */
    private boolean mTextPositionAdjusted = false;
    private int mPlayerHeight, mPlayerWidth;
    private TextView mStartTimeTextView, mEndTimeTextView;
    /**
     * Used only to clamp the trim time labels; mTextMargin keeps them off the screen edges.
     */
    private int mScreenWidth = -1;
    private int mTextMargin = -1;
    private RelativeLayout mSelection;
    /**
     * Deep copies of the player's text entries and track segments taken in onPermissionsGranted.
     * They stay null when there was no text, which makes the revert path clear everything.
     */
    private ArrayList<TextData> mBackupTextData;
    private ArrayList<Track> mBackupTrackSegments;
    private TextStyleManager mCalloutData;
    /**
     * Decides whether closing the keyboard on empty text also leaves the mode: the keyboard button
     * sets it to true, and the font, trim and color buttons set it to false.
     */
    private boolean gotoPreviousScreenState = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dzgif_text, container, false);
        gotoPreviousScreenState = true;
        // Hides the status bar while the editor shows; the keyboard listener switches this off and
        // on.
        fullScreenMode(true);
        mSharedPreferences = GlitchStarUtils.getPreferences(getContext());
        // Restores the last alignment the user picked, which onClick stores under the same key.
        mCurrentAlignmentPosition = mSharedPreferences.getInt("VIZMATO_TEXT_ALIGNMENT_INDEX", DEFAULT_ALIGNMENT_POSITION);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes system decoration areas, so mScreenWidth is the full physical
        // display width in pixels.
        wm.getDefaultDisplay().getRealMetrics(metrics);

        mScreenWidth = metrics.widthPixels;
        mTextMargin = (int) getResources().getDimension(R.dimen.settings_line_margin);

        // setupViews and setupText dereference mPlayerCallback without a check, so onAttach must
        // already have stored the activity before this runs.
        setupViews(rootView);
        setupToolbar(rootView);
        // Every new view starts in revert mode until the done button is pressed.
        mSaveEffects = false;
        if (mPlayerCallback != null) {
            mPlayerCallback.onFragmentCreated();
            mPlayerCallback.refreshFrame();

        }
        editSource = AADazzleApplication.getmEditSource();
        videoSource = AADazzleApplication.getMovie().categoryOf("Vizmato");
        return rootView;
    }

    /**
     * Starts a fresh text entry. It marks text as selected in the player, creates new TextData,
     * applies the current color index, and resets the text size. It then copies the render view's
     * measured size, text, offsets and the player size into the data before binding it back to the
     * view.
     */
    private void setUpViewOnKeyboardOpen() {
        updateTextSelected(true);
        if (VERBOSE) Log.v(TAG, "Create New Text!");
        mCurrentTextData = new TextData();
        clickColor(mCurrentColorPosition);
        mRenderTextView.setTextSize(getResources().getDimension(R.dimen.text_mode_default_text_size));
        // Editing is ended first, and the width, height, text and offsets read below come from the
        // render view afterwards.
        mRenderTextView.endEdit();
        mCurrentTextData.setColor(mRenderTextView.getTextColor());
        mCurrentTextData.setTextWidth(mRenderTextView.getTextWidth());
        mCurrentTextData.setTextHeight(mRenderTextView.getTextHeight());
        mCurrentTextData.setText(mRenderTextView.getText());
        mCurrentTextData.setFont(mCurrentFontPosition);
        mCurrentTextData.setTotalWidth(mPlayerWidth);
        mCurrentTextData.setTotalHeight(mPlayerHeight);
        mCurrentTextData.setX(mRenderTextView.getXOffset());
        mCurrentTextData.setY(mRenderTextView.getYOffset());
        mCurrentTextData.setOpacity(mRenderTextView.getAlignment());
        mCurrentTextData.setRotation(0.0f);

        // A new entry has zero rotation, so both overlay frames are reset to match it.
        mButtonHolder.setRotation(0);
        mButtonHolderTouch.setRotation(0);

        applyTextData(mCurrentTextData);

        mRenderTextView.setEditing(true);
        mRenderTextView.setVisibility(View.VISIBLE);
        // A new entry starts with no callout, the plain-text style.
        mRenderTextView.setCallout(null);

        // beginEdit is posted so it runs on a later pass of the UI thread queue, after the
        // visibility and data changes above. The null check covers onDestroyView running first.
        mRenderTextView.post(new Runnable() {
            @Override
            public void run() {
                if (mRenderTextView != null) {
                    mRenderTextView.beginEdit();
                }

            }
        });
    }

    /**
     * Wires the back button and tells the host its entry animation is finished; this also relies
     * on mPlayerCallback being set already.
     */
    private void setupToolbar(View rootView) {
        if (VERBOSE) Log.v(TAG, "Setup Toolbar");
        ImageButton backButton = rootView.findViewById(R.id.back_button_text);
        // Auto-mirroring flips the back arrow in right-to-left layouts.
        backButton.getDrawable().setAutoMirrored(true);
        backButton.setOnClickListener(this);
        mPlayerCallback.onAnimationFinished();
    }


    /**
     * Acts only when the keyboard button is selected: it leaves editing and shows the mode bar
     * again. Callers turn off editing and change button selection around this call.
     */
    private void updateUIKeyboardClose() {
        if (mKeyboardMode.isSelected()) {

            mRenderTextView.applyEditing(false, false);
            mModeItems.setVisibility(View.VISIBLE);
        }

    }

    private void setupViews(View rootView) {
        if (VERBOSE) Log.v(TAG, "Setup Views");
        // The detector is used only in onTouchPreview to tell single taps apart from other
        // touches.
        mGestureDetector = new GestureDetector(getContext(), new SingleTapConfirm());
        // Puts the shared trim range back to its default before any text is restored.
        TimeRangeManager.getInstance().initDefaultRange();
        mStartTimeTextView = rootView.findViewById(R.id.text_start);
        mEndTimeTextView = rootView.findViewById(R.id.text_end);
        mStartTimeTextView.setTypeface(AADazzleApplication.getLibraryTypeface());
        mEndTimeTextView.setTypeface(AADazzleApplication.getLibraryTypeface());
        setupText(rootView);
    }

    /**
     * Selects the color at position once the RecyclerView has finished its current pass. If that
     * item's holder exists, clicking its color view goes through the adapter to
     * onTextColorSelection. Otherwise the color is applied directly: for example, position 5
     * scrolled off screen sets colors[5] on the text and the circle and clears mLock.
     */
    private void clickColor(final int position) {

        mColorPickerRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (mColorPickerRecyclerView.findViewHolderForAdapterPosition(position) != null) {
                    ((TextColorAdapter.ColorViewHolder) mColorPickerRecyclerView.findViewHolderForAdapterPosition(position)).colorView.callOnClick();
                } else {
                    mLock = false;
                    mCurrentColorPosition = position;
                    if(mRenderTextView!=null)
                    {
                        mRenderTextView.setColor(colors[position]);
                    }
                    mCircleCenterImageView.setColorFilter(colors[position]);
                }
            }
        });
        // Written right away, before the posted runnable has run.
        updatePreferences("VIZMATO_GIF_TEXT_COLOR_INDEX", position);
    }

    /**
     * Selects a font the same way. An item that is laid out gets a silent click, which runs
     * FontStyleViewHolder.onClick, callout and color included. Otherwise only the typeface and
     * index are set.
     */
    private void clickFont(final int position) {

        mFontsRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder holder = mFontsRecyclerView.findViewHolderForAdapterPosition(position);
                Log.d(TAG, "run: " + holder);
                if (holder != null) {
                    silentClick(holder.itemView);
                } else {
                    if(mRenderTextView != null) {
                        mRenderTextView.setFont(mCalloutData.getStyle(position).getTypeface());
                        mRenderTextView.setFontIndex(position);
                    }
                }
            }
        });
    }

    /**
     * Sets up all components of the text editor.
     */


    private void setupText(View rootView) {
        // Builds the whole editor: palettes, style list, render view, mode buttons, the keyboard,
        // rotation and position listeners, and the font list. It leaves the text hidden until
        // LoadFonts decides between restoring and creating.
        mGenericColor = getContext().getResources().getIntArray(R.array.generic_colors);
        mCalloutColor = getContext().getResources().getIntArray(R.array.callout_colors);
        // The generic palette is active until a callout style or restored text switches it.
        colors = mGenericColor;
        mCalloutData = new TextStyleManager(getContext());
        mCircleCenterImageView = rootView.findViewById(R.id.circle_center);
        mRenderTextView = rootView.findViewById(R.id.render_text);
        mTextEditingOverlay = rootView.findViewById(R.id.text_editing_overlay);
        // Gives the render view the player's top edge as its vertical base.
        mRenderTextView.setBaseY(mPlayerCallback.getPlayerTop(), mPlayerCallback.getPlayerTop());
        mSelection = rootView.findViewById(R.id.main_selection);
        mModeItems = rootView.findViewById(R.id.mode_items);
        mSelection.setVisibility(View.VISIBLE);
        mModeItems.setVisibility(View.VISIBLE);

        // Fonts and preview bitmaps load off the UI thread; the text view stays hidden until
        // onPostExecute runs.
        new LoadFonts().execute();

        mScrubber = rootView.findViewById(R.id.mode_scrubber);
        mScrubber.setImageDrawable(StateDrawables.createStateDrawable(getContext(), R.drawable.icon_trim_normal, R.drawable.icon_trim_normal, R.drawable.icon_trim_pressed));
        mScrubber.setOnClickListener(this);

        mFontStyleItems = rootView.findViewById(R.id.font_style_items);
        mColorItems = rootView.findViewById(R.id.mode_color_items);
        mColorPickerRecyclerView = rootView.findViewById(R.id.gif_text_color_recycler_view);
        mScrubberLayout = rootView.findViewById(R.id.scrubber_layout);

        // The color adapter starts with mCurrentColorPosition, which is still 0 at this point.
        mColorAdapter = new TextColorAdapter(getContext(), mCurrentColorPosition);
        mColorAdapter.setListener(this);
        mColorPickerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mColorPickerRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mColorPickerRecyclerView.setAdapter(mColorAdapter);

        mFontStyles = rootView.findViewById(R.id.mode_font_styles);
        mFontStyles.setImageDrawable(StateDrawables.createStateDrawable(getContext(), R.drawable.icon_callout_normal, R.drawable.icon_callout_normal, R.drawable.icon_callout_pressed));
        mFontStyles.setOnClickListener(this);

        mColorPickerMode = rootView.findViewById(R.id.mode_color_picker);
        mColorPickerMode.setImageDrawable(StateDrawables.createStateDrawable(getContext(), R.drawable.icon_colorwheel_normal, R.drawable.icon_colorwheel_normal, R.drawable.icon_colorwheel_pressed));
        mColorPickerMode.setOnClickListener(this);

        mKeyboardMode = rootView.findViewById(R.id.mode_keyboard);
        mKeyboardMode.setImageDrawable(StateDrawables.createStateDrawable(getContext(), R.drawable.icon_keyboard_normal, R.drawable.icon_keyboard_normal, R.drawable.icon_keyboard_pressed));
        mKeyboardMode.setOnClickListener(this);

        TextView doneSelection = rootView.findViewById(R.id.done_button_text);
        doneSelection.setTypeface(AADazzleApplication.getLibraryTypeface());
        doneSelection.setOnClickListener(this);

        // Keeps the UI in step with the soft keyboard. Opening shows the overlay, leaves
        // full-screen, swaps the mode bar for the selection, hides the handles and marks only the
        // keyboard button selected.
        mRenderTextView.setKeyboardEvents(new GifRenderTextView.KeyboardListener() {
            @Override
            public void onKeyboardOpened() {
                mIsKeyboardOpen = true;
                mTextEditingOverlay.setVisibility(View.VISIBLE);
                mPlayerCallback.onKeyboardToggled(true);
                fullScreenMode(false);
                displayModes(true);
                displayButtonHolder(false);
                mKeyboardMode.setSelected(true);
                mFontStyles.setSelected(false);
                mColorPickerMode.setSelected(false);
                mScrubber.setSelected(false);

            }

            @Override
            public void onKeyboardClosed() {
                mIsKeyboardOpen = false;
                Log.d(TAG, "onKeyboardClosed: " + mRenderTextView.getText());
                mTextEditingOverlay.setVisibility(View.GONE);
                mPlayerCallback.onKeyboardToggled(false);
                fullScreenMode(true);
                // Closing with empty text drops the entry from the player. If the user came from
                // the keyboard button, onBackPressed then commits or reverts. A null text takes
                // the other branch.
                if (mRenderTextView.getText() != null && mRenderTextView.getText().equals("")) {
                    mButtonHolder.setVisibility(View.INVISIBLE);
                    mButtonHolderTouch.setVisibility(View.INVISIBLE);
                    mRenderTextView.setVisibility(View.INVISIBLE);
                    mPlayerCallback.removeCurrentText();
                    mRenderTextView.setDrawLines(false);
                    mRenderTextView.setText("");
                    if (gotoPreviousScreenState) {
                        onBackPressed();
                    }

                } else {
                    // Non-empty text returns to the mode bar with handles shown, makes the render
                    // view report its position again to place the frames, and starts the host's
                    // keyboard animator.
                    displayModes(false);
                    displayButtonHolder(true);
                    mRenderTextView.notifyPositionChanged();
                    mPlayerCallback.getGifTextKeyboardOpen().start();
                }
            }
        });
        mRenderTextView.setTextChangeEvents(this);
        mFontsRecyclerView = rootView.findViewById(R.id.font_style_items_recycler_view);
        // The adapter shares mFontBitmaps, so previews added later by loadBitmaps appear in the
        // same list.
        mFontStyleAdapter = new FontStyleBitmapAdapter(mFontBitmaps);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mFontsRecyclerView.setLayoutManager(linearLayoutManager);
        mFontsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mFontsRecyclerView.setAdapter(mFontStyleAdapter);

        mButtonHolder = rootView.findViewById(R.id.button_holder);

        ImageButton deleteButton = rootView.findViewById(R.id.delete_text);
        deleteButton.setOnClickListener(this);

        mScaleRotateText = rootView.findViewById(R.id.scale_rotate_text);
        mButtonHolderTouch = rootView.findViewById(R.id.button_holder_touch);
        ImageButton rotateButton = rootView.findViewById(R.id.scale_rotate_text_touch);
        // Rotates the text by dragging the rotate handle around the centre of the visible frame.
        // Raw screen coordinates are used so the angle does not depend on the rotating view's own
        // transform.
        rotateButton.setOnTouchListener(new View.OnTouchListener() {

            private static final String TAG = "RotationHandling";
            private float centerX, centerY;
            private double initialAngle = 0;


            // Stores the finger angle minus the current text rotation so the first move does not
            // jump. For example, with text at 30° and the finger at 90° from the centre,
            // initialAngle is 60°; moving the finger to 100° gives a text angle of 40°.
            private void startTouch(float x, float y) {
                mScaleRotateText.setSelected(true);
                Rect textViewBounds = new Rect();
                mButtonHolder.getGlobalVisibleRect(textViewBounds);

                centerX = textViewBounds.exactCenterX();
                centerY = textViewBounds.exactCenterY();

                float textRotation = (float) Math.toRadians(mRenderTextView.getTextRotation());
                double angle = Math.atan2(y - centerY, x - centerX);
                initialAngle = angle - textRotation;

            }

            private void moveTouch(float x, float y) {
                double angle = Math.atan2(y - centerY, x - centerX);
                angle -= initialAngle;
                // Java's % keeps the sign, so the result lies in (-360, 360), and the two checks
                // fold it into [-180, 180]. For example, -200 becomes 160 and 190 becomes -170.
                float textViewAngle = (float) Math.toDegrees(angle) % 360;

                if (textViewAngle < -180)
                    textViewAngle += 360;
                if (textViewAngle > 180)
                    textViewAngle -= 360;

                if (VERBOSE) Log.v(TAG, "Rotation Angle:" + textViewAngle);
                mRenderTextView.setTextRotation(textViewAngle);
            }

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // DOWN starts a rotation, and UP copies the final rotation onto the touch frame.
                // Every other action, including CANCEL, is treated as a move. Returning true keeps
                // the whole gesture on this button.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    getActivity();
                    startTouch(motionEvent.getRawX(), motionEvent.getRawY());
                    mScaleRotateText.setSelected(true);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    mScaleRotateText.setSelected(false);
                    mButtonHolderTouch.setRotation(mButtonHolder.getRotation());
                } else {
                    moveTouch(motionEvent.getRawX(), motionEvent.getRawY());
                }
                return true;
            }
        });

        // Padding added on every side of the text box for the handle frames.
        final int margin = (int) getResources().getDimension(R.dimen.text_mode_wrapper_view_padding);
        mRenderTextView.setPositionEvents(new GifRenderTextView.PositionListener() {
            @Override
            public void onNewPosition(float x, float y, float width, float height) {
                if (VERBOSE)
                    Log.v(TAG, "New Pos, x:" + x + " y:" + y + " W:" + width + " H:" + height);
                // Sizes both frames to the text box plus the margin on each side and places them
                // at its top-left minus the margin, clamped at 0. For example, a 200×80 box at (5,
                // 50) with a margin of 10 gives a 220×100 frame at (0, 40).
                RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) mButtonHolder.getLayoutParams();
                parms.width = (int) width + (2 * margin);
                parms.height = (int) height + (2 * margin);

                mButtonHolder.setLayoutParams(parms);

                float start_x = x - margin;
                float start_y = y - margin;
                if (start_x < 0) {
                    start_x = 0;
                }
                if (start_y < 0) {
                    start_y = 0;
                }
                mButtonHolder.setX(start_x);
                mButtonHolder.setY(start_y);

                // Both frames share one LayoutParams object, so they always have the same size.
                mButtonHolderTouch.setLayoutParams(parms);
                mButtonHolderTouch.setX(start_x);
                mButtonHolderTouch.setY(start_y);

                // The posted runnable repeats layout and redraw after this pass, and the parent is
                // asked to lay out now as well.
                mButtonHolderTouch.post(mButtonHolderUpdate);

                ((View) mButtonHolder.getParent()).requestLayout();
                ((View) mButtonHolder.getParent()).invalidate();
            }

            @Override
            public void onRotation(float angle) {
                if (VERBOSE) Log.v(TAG, "Rotation Angle:" + angle);

                mButtonHolder.setRotation(angle);
                mButtonHolder.requestLayout();
                mButtonHolder.invalidate();
                if (mInit) {
                    mInit = false;
                    mButtonHolderTouch.setRotation(mButtonHolder.getRotation());
                }

                if (Math.abs(mButtonHolderTouch.getRotation() - mButtonHolder.getRotation()) > 0.1) {
                    mButtonHolderTouch.setRotation(mButtonHolder.getRotation());
                }
            }

            @Override
            public void onVisible(boolean isVisible) {
                if (isVisible) {
                    displayButtonHolder(true);
                } else {
                    displayButtonHolder(false);
                }
            }
        });

        // With existing text, the font-style panel opens first. The silent click also stops the
        // coach-mark timer from being scheduled, because that branch checks whether sound effects
        // are on.
        if (mPlayerCallback != null) {
            if (mPlayerCallback.getTextDataArray().size() != 0) {
                silentClick(mFontStyles);
            }
        }

        mRenderTextView.requestLayout();

        // Hidden until LoadFonts either restores text or creates new text.
        mRenderTextView.setVisibility(View.INVISIBLE);
        displayButtonHolder(false);

        // Existing text starts with the movie's first start and end times as the trim times.
        if (mPlayerCallback.getTextDataArray().size() != 0) {
            mStartTime = mPlayerCallback.getMovie().getFirstStart();
            mEndTime = mPlayerCallback.getMovie().getFirstEnd();

        }
    }

    /**
     * Copies the render view's current font index and color into the two tracking fields.
     */
    private void updateAnalyticsData() {
        mAnalyticsFontPosition = mRenderTextView.getFontIndex();
        mAnalyticsCurrentColor = mRenderTextView.getTextColor();
    }

    /**
     * Stops the pending coach mark, starts the host's close animator and drops the callback, then
     * releases fonts, the timeline fragment, preview bitmaps and view references before the
     * superclass tears down the view.
     */
    @Override
    public void onDestroyView() {
        fullScreenMode(true);
        if (mCoachMarkHandler != null && mCoachMarkRunnable != null) {
            mCoachMarkHandler.removeCallbacks(mCoachMarkRunnable);
            mCoachMarkHandler = null;
            mCoachMarkRunnable = null;
        }
        CoachMarkManager.getInstance().dismissMark("GifTextTrim");
        if (mPlayerCallback != null) {
            mPlayerCallback.getGifTextCloseAnimator().start();
            mPlayerCallback = null;
        }
        if (mFonts != null) {
            mFonts.clear();
            mFonts = null;
        }
        if (mGifTimeLineFragment != null)
        {
            // The child timeline fragment's onDestroy is called directly and its reference
            // dropped, so a later trim click would create a new one.
            mGifTimeLineFragment.onDestroy();
            mGifTimeLineFragment = null;
        }
        if (mFontBitmaps != null) {
            // The adapter's list is the same instance as mFontBitmaps, so the adapter clears it
            // before clearBitmap iterates it.
            mFontStyleAdapter.onDestroy();
            clearBitmap();
            mFontBitmaps = null;
        }
        if (mRenderTextView != null) {
            mRenderTextView.setKeyboardEvents(null);
            mRenderTextView = null;
        }
        if (mScaleRotateText != null) {
            mScaleRotateText.setImageResource(android.R.color.transparent);
            mScaleRotateText = null;
        }
        if (mButtonHolder != null) {
            mButtonHolder = null;
        }
        if (mButtonHolderTouch != null) {
            mButtonHolderTouch = null;
        }
        if (mSelection != null)
        {
            mSelection = null;
        }
        if (mModeItems != null)
        {
            mModeItems = null;
        }
        if (mFontStyles != null) {
            mFontStyles.setImageResource(android.R.color.transparent);
            mFontStyles = null;
        }
        if (mColorPickerMode != null) {
            mColorPickerMode.setImageResource(android.R.color.transparent);
            mColorPickerMode = null;
        }
        if (mFontStyleItems != null) {
            mFontStyleItems = null;
        }
        if (mCurrentTextData != null) {
            mCurrentTextData = null;
        }
        if (mBackupTextData != null) {
            mBackupTextData = null;
        }
        if (mBackupTrackSegments != null) {
            mBackupTrackSegments = null;
        }
        if (mDefaultColorView != null) {
            mDefaultColorView = null;
        }
        if (mButtonHolderUpdate != null) {
            mButtonHolderUpdate = null;
        }
        super.onDestroyView();
    }

    @Override
    public void deletedText() {
        mButtonHolder.setVisibility(View.INVISIBLE);
        mButtonHolderTouch.setVisibility(View.INVISIBLE);
        mRenderTextView.setVisibility(View.INVISIBLE);
        mRenderTextView.setTextData(null);
        mRenderTextView.endEdit();
        mRenderTextView.beginEdit();
        mRenderTextView.setDrawLines(false);
    }

    @Override
    public void onModified() {
    }

    @Override
    public void textMoved() {
        // Logs the move with the font index captured by updateAnalyticsData; the color is always
        // logged as 0.
        Log.v(TAG, "textMoved, color:" + 0 + ", font:" + mAnalyticsFontPosition);
    }

    @Override
    public void textScaled() {
        //Not Used
    }

    @Override
    public void selectedText(boolean isSelected) {

    }

    @Override
    public void pauseGifPlayer() {

    }

    public void pausePlayer() {
    }

    @Override
    public void playGifPlayer() {

    }

    public void playPlayer() {
    }

    @Override
    public void onTimeLineDrag(int x) {
        // Any drag of the timeline counts as a trim adjustment.
        mTextPositionAdjusted = true;
    }

    @Override
    public void touchActive(boolean isTouching) {
    }

    @Override
    public void onStartTimeChanged(long newStartTime) {
        // A negative start is clamped to 0, and the player seeks there so the preview shows the
        // new first frame.
        mTextPositionAdjusted = true;
        if (newStartTime < 0) {
            newStartTime = 0;
        }
        mStartTime = newStartTime;

        mPlayerCallback.seekTo(mStartTime);
    }

    @Override
    public void startLocation(int x) {
        // Centres the start label under x but never left of mTextMargin. For example, x = 30 with
        // an 80-pixel label gives -10, which becomes the margin.
        int newLocation = x - (mStartTimeTextView.getWidth() / 2);
        if (newLocation < mTextMargin) {
            newLocation = mTextMargin;
        }

        mStartTimeTextView.setX(newLocation);
    }

    @Override
    public void updateSeek(boolean seekDirection, TextData textData) {

    }

    @Override
    public void endLocation(int x) {
        // The label's right edge is x plus half its width; past the screen it snaps to the screen
        // width minus the margin. For example, on a 1080-pixel screen with a 100-pixel label, x =
        // 1050 gives 1100, then 1060, so the label is placed at 960.
        int newLocation = x + (mEndTimeTextView.getWidth() / 2);
        if (newLocation > mScreenWidth) {
            newLocation = mScreenWidth - mTextMargin;
        }

        mEndTimeTextView.setX(newLocation - mEndTimeTextView.getWidth());
    }

    @Override
    public void onEndTimeChanged(long newEndTime) {
        // Unlike the start time, the end time is not clamped; the player seeks there to preview
        // the last frame.
        mTextPositionAdjusted = true;
        mEndTime = newEndTime;
        mPlayerCallback.seekTo(mEndTime);
    }

    @Override
    public void onTextColorSelection(int color) {
        // Skips the color once if mLock was set by the font handler, and always clears the lock
        // afterwards.
        if (!mLock) {
            mRenderTextView.setColor(color);
            mCircleCenterImageView.setColorFilter(color);
            mIsColorSelected = true;
        }
        mLock = false;
    }

    /**
     * Recycles each preview not already recycled, then empties the list and nulls the field, after
     * which loadBitmaps adds nothing.
     */
    private void clearBitmap() {
        for (Bitmap bitmap : mFontBitmaps) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        mFontBitmaps.clear();
        mFontBitmaps = null;
    }

    /**
     * Runs a click without the click sound. Handlers read isSoundEffectsEnabled to tell these
     * programmatic clicks apart from user taps.
     */
    private void silentClick(View v) {
        v.setSoundEffectsEnabled(false);
        v.performClick();
        v.setSoundEffectsEnabled(true);
    }


    private GestureDetector mGestureDetector;

    /**
     * Adds one of FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN and clears the other so the two
     * never conflict. It does nothing when the fragment is not attached.
     */
    private void fullScreenMode(boolean fullScreen) {
        if (getActivity() != null) {
            if (fullScreen) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }


    /**
     * Returns true only from onSingleTapUp, so GestureDetector.onTouchEvent in onTouchPreview
     * reports true for a completed single tap.
     */
    private static class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }


    /**
     * Loads a typeface from the app assets inside GIF_TEXT_DIRECTORY.
     */
    public Typeface getFont(String filename) {
        return Typeface.createFromAsset(getResources().getAssets(), GIF_TEXT_DIRECTORY + "/" + filename);
    }

    /**
     * Renders "Abc" in black in each loaded font as a preview. Each bitmap is as wide as the text
     * bounds and as tall as the bounds plus half the font spacing, with the baseline a quarter of
     * the spacing below the bounds height. For example, 90×40 bounds with spacing 48 give a 90×64
     * bitmap and baseline 52.
     */
    private void loadBitmaps(float textSize) {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        Rect textSizeRect = new Rect();
        String text = "Abc";
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Bitmap textBitmap;
        List<Bitmap> bitmapFonts = new ArrayList<>();
        for (Typeface font : mFonts) {
            textPaint.setTypeface(font);

            int fontSpacing = (int) textPaint.getFontSpacing();

            textPaint.getTextBounds(text, 0, text.length(), textSizeRect);
            // Zero-width bounds would make createBitmap throw, which LoadFonts catches, so later
            // fonts get no preview.
            textBitmap = Bitmap.createBitmap(textSizeRect.width(), textSizeRect.height() + fontSpacing / 2, Bitmap.Config.ARGB_8888);

            Canvas textCanvas = new Canvas(textBitmap);
            textCanvas.drawText(text, textSizeRect.width() / 2, textSizeRect.height() + fontSpacing / 4, textPaint);
            bitmapFonts.add(textBitmap);

        }

        // Previews are built in a local list and appended in one locked step, and they are skipped
        // if the list was released meanwhile.
        if (mFontBitmaps != null) {
            synchronized (mFontBitmaps) {
                mFontBitmaps.addAll(bitmapFonts);
            }
        }
    }

    /**
     * true hides the mode bar and shows the selection; false only brings the mode bar back and
     * leaves the selection as it is.
     */
    private void displayModes(boolean show) {
        if (show) {

            mModeItems.setVisibility(View.GONE);
            mSelection.setVisibility(View.VISIBLE);
        } else {
            mModeItems.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showCloseDialog() {
        //Not Used
    }

    /**
     * Handles text mode clicks in the onClick handler. As new text modes are added add them to the switch case
     * statement.
     *
     * @param view the view that was clicked.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.back_button_text:
                // Back goes through the same commit-or-revert path as onBackPressed.
                onBackPressed();
                break;
            case R.id.done_button_text:
                // With the keyboard closed, done ends editing and commits. With it open, done
                // shows the trim coach mark and silently switches to the font panel, which ends
                // editing.
                if (!mIsKeyboardOpen) {
                    mRenderTextView.setEditing(false);
                    updateUIKeyboardClose();
                    mSaveEffects = true;
                    applyTextData();
                } else {
                    CoachMarkManager.getInstance().show("GifTextTrim", getContext());
                    silentClick(mFontStyles);
                    mIsKeyboardOpen = false;

                }

                break;
            case R.id.delete_text:
                // Removes the current text from the player, empties the view and puts the trim
                // range back to default.
                mButtonHolder.setVisibility(View.INVISIBLE);
                mButtonHolderTouch.setVisibility(View.INVISIBLE);
                mRenderTextView.setVisibility(View.INVISIBLE);
                mPlayerCallback.removeCurrentText();
                mRenderTextView.setDrawLines(false);
                mRenderTextView.setText("");
                TimeRangeManager.getInstance().resetRange();
                break;
            case R.id.mode_keyboard:
                gotoPreviousScreenState = true;
                // Because the clicked view is selected before the check, a click from the keyboard
                // button always takes the editing branch: guides are hidden and typing resumes.
                if (mRenderTextView.getVisibility() != View.VISIBLE)
                    mRenderTextView.setVisibility(View.VISIBLE);
                view.setSelected(true);
                mFontStyles.setSelected(false);
                mColorPickerMode.setSelected(false);
                mScrubber.setSelected(false);
                if (!mKeyboardMode.isSelected()) {
                    mRenderTextView.setEditing(false);
                    mModeItems.setVisibility(View.VISIBLE);
                } else {
                    mRenderTextView.hideGuides();
                    mRenderTextView.setEditing(true);
                }

                break;
            case R.id.mode_font_styles:
                gotoPreviousScreenState = false;
                // The branch is entered only for a user tap, which leaves the sound enabled.
                if(view.isSoundEffectsEnabled()) {
                    getContext();
                    int trimmedDuration = (int) mPlayerCallback.getMovie().getDuration() / 1000000;
                }
                // For a user tap while the stored coach-mark count is below 1, the trim hint is
                // scheduled 3000 ms later, replacing any earlier pending hint; onPause and
                // onDestroyView cancel it.
                if (mSharedPreferences.getInt("GifTextTrim", 0) < 1 && mFontStyles.isSoundEffectsEnabled()) {
                    if (mCoachMarkHandler != null && mCoachMarkRunnable != null) {
                        mCoachMarkHandler.removeCallbacks(mCoachMarkRunnable);
                    }
                    mCoachMarkHandler = new Handler();

                    mCoachMarkRunnable = new Runnable() {
                        @Override
                        public void run() {
                            CoachMarkManager.getInstance().show("GifTextTrim", getContext());
                            mCoachMarkHandler = null;
                        }
                    };
                    mCoachMarkHandler.postDelayed(mCoachMarkRunnable, 3000);
                }
                // Leaves editing and shows only the font list among the three panels.
                mRenderTextView.setEditing(false);
                updateUIKeyboardClose();
                view.setSelected(true);
                mColorPickerMode.setSelected(false);
                mKeyboardMode.setSelected(false);
                mScrubber.setSelected(false);
                mFontStyleItems.setVisibility(View.VISIBLE);
                mColorItems.setVisibility(View.INVISIBLE);
                mScrubberLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.mode_scrubber:
                gotoPreviousScreenState = false;
                getContext();
                int trimmedDuration = (int) mPlayerCallback.getMovie().getDuration() / 1000000;
                mRenderTextView.setEditing(false);
                updateUIKeyboardClose();
                view.setSelected(true);
                mFontStyles.setSelected(false);
                mColorPickerMode.setSelected(false);
                mKeyboardMode.setSelected(false);
                mScrubberLayout.setVisibility(View.VISIBLE);
                mFontStyleItems.setVisibility(View.INVISIBLE);
                mColorItems.setVisibility(View.INVISIBLE);
                // The timeline fragment is created once, placed in the scrubber container with
                // this fragment as its callback, and reused on later clicks.
                if (mGifTimeLineFragment == null) {
                    mGifTimeLineFragment = new DZGifTimeControllerFragment();
                    mGifTimeLineFragment.setmCallback(this);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.scrubber, mGifTimeLineFragment);
                    fragmentTransaction.commit();

                }
                break;
            case R.id.mode_color_picker:
                gotoPreviousScreenState = false;
                getContext();
                int duration = (int) mPlayerCallback.getMovie().getDuration() / 1000000;
                // Leaves editing and shows only the color list among the three panels.
                mRenderTextView.setEditing(false);
                updateUIKeyboardClose();
                view.setSelected(true);
                mKeyboardMode.setSelected(false);
                mFontStyles.setSelected(false);
                mScrubber.setSelected(false);
                mFontStyleItems.setVisibility(View.INVISIBLE);
                mColorItems.setVisibility(View.VISIBLE);
                mScrubberLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.align_center:
                // Each alignment button stores its index (0 left, 1 center, 2 right) and applies
                // it to the render view.
                mCurrentAlignmentPosition = 1;
                updatePreferences("VIZMATO_TEXT_ALIGNMENT_INDEX", mCurrentAlignmentPosition);
                view.setSelected(true);
                mRenderTextView.setAlignment(1);
                break;
            case R.id.align_left:
                mCurrentAlignmentPosition = 0;
                updatePreferences("VIZMATO_TEXT_ALIGNMENT_INDEX", mCurrentAlignmentPosition);
                view.setSelected(true);
                mRenderTextView.setAlignment(0);
                break;
            case R.id.align_right:
                mCurrentAlignmentPosition = 2;
                updatePreferences("VIZMATO_TEXT_ALIGNMENT_INDEX", mCurrentAlignmentPosition);
                view.setSelected(true);
                mRenderTextView.setAlignment(2);
                break;
        }
    }

    private void updatePreferences(String key, int value) {
        // apply writes the value asynchronously without blocking the UI thread.
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    @Override
    public void setTextActivated(boolean isActive) {
        mRenderTextView.setTextActivated(isActive);
    }

    @Override
    public void onBackPressed() {
        // Hides the handles and pauses. With the keyboard closed this commits or reverts depending
        // on mSaveEffects, which is false unless done was pressed; with it open it only closes
        // editing.
        displayButtonHolder(false);
        mPlayerCallback.pausePlayer();
        if (!mIsKeyboardOpen) {
            mRenderTextView.setEditing(false);
            applyTextData();
        } else {
            updateUIKeyboardClose();
        }

    }

    private void finishText() {
        mPlayerCallback.finishCurrentMode();
    }

    /**
     * Bakes each text entry for output. It draws the entry in the render view and saves the
     * bitmap, computes its screen box from the stored position, size, rotation and origin, then
     * writes the resulting start point and exported size back into the entry. Entries with a
     * callout also get a callout render box.
     */
    private void exportText() {
        for (TextData textData : mPlayerCallback.getTextDataArray()) {
            if (VERBOSE) Log.v(TAG, "TextData, Export!");
            mRenderTextView.setTextData(textData);
            textData.saveBitmap(mRenderTextView.exportBitmap(), EffectResources.getTextPath());

            // The box uses the stored width and height, which are replaced with the exported size
            // a few lines later.
            final RectF renderRect = new RectF(textData.getX(), textData.getY(), textData.getX() + textData.getTextWidth(), textData.getY() + textData.getTextHeight());

            mRenderTextView.updateAutoBox(renderRect, textData.getRotation(), textData.getOriginX(), textData.getOriginY());

            textData.setGlPointX(mRenderTextView.getStartX());
            textData.setGlPointY(mRenderTextView.getStartY());

            textData.setTextWidth(mRenderTextView.getExportedWidth());
            textData.setTextHeight(mRenderTextView.getExportedHeight());

            if (textData.hasCallout()) {
                final RectF calloutRect = new RectF(textData.getGlOffsetX(), textData.getGlOffsetY(), textData.getGlOffsetX() + textData.getCalloutWidth(), textData.getGlOffsetY() + textData.getCalloutHeight());

                mRenderTextView.updateRenderBox(calloutRect, textData.getRotation());

                textData.setRenderRect(mRenderTextView.getCalloutRenderRect());

            }
            // Set for every entry, with or without a callout, once its export is done.
            textData.setCalloutEnabled(true);
            if (VERBOSE) Log.v(TAG, "TextData, Export Fin!");
        }
        // The mode closes only after every entry has been exported.
        finishText();
    }

    @Override
    public void setPlaying(boolean play) {
        if (mRenderTextView != null) {
            mRenderTextView.setPlaying(play);
        }
        // Handles are hidden during playback but not shown again when it stops.
        if (play) {
            displayButtonHolder(false);
        }
    }

    @Override
    public void setTextData(TextData data) {
        mCurrentTextData = data;
    }

    @Override
    public TextData getTextData() {
        return mCurrentTextData;
    }

    /**
     * Binds data to the render view and refreshes the tracked font and color.
     */
    private void applyTextData(TextData textData) {
        mRenderTextView.setTextData(textData);
        updateAnalyticsData();
    }


    /**
     * Commit path: every text filter is removed and, if the text is visible and non-empty,
     * re-added over the trim range; then all entries are exported. Revert path: the last text is
     * removed and the snapshot is restored, or all text is cleared when there is none. Both paths
     * end in finishText.
     */
    public void applyTextData() {
        if (mSaveEffects) {
            if (mPlayerCallback != null) {
                mPlayerCallback.removeAllText();

                if (mRenderTextView.getVisibility() == View.VISIBLE) {

                    if (mCurrentTextData != null && mCurrentTextData.getText().length() > 0) {
                        mPlayerCallback.setClipMode(false);
                        // Add the text filter from the trim start to the trim end.
                        mPlayerCallback.seekTo(TimeRangeManager.getInstance().getStartTime());
                        // The numbers 201 and 200 are passed as given to the player's filter
                        // selection; the second call passes no data.
                        mPlayerCallback.selectTextFilter(201, mCurrentTextData);
                        mPlayerCallback.seekTo(TimeRangeManager.getInstance().getEndTime());
                        mPlayerCallback.selectTextFilter(200, null);
                        // Seeking back to 0 leaves the preview at the start of the GIF.
                        mPlayerCallback.seekTo(0);

                        if (mCurrentTextData != null) {
                            // The color is formatted as unsigned hex, so opaque red 0xFFFF0000
                            // becomes "#ffff0000".
                            String color = String.format("#%x", mCurrentTextData.getColor());
                            if (!mHadText) {
                                getContext();
                                int textLength = mCurrentTextData.getText().length();
                                String font = mCalloutData.getStyle(mCurrentFontPosition).getFontType().toString();
                                int trimPosition = (int) mStartTime / 1000000;
                                int trimmedDuration = (int) mPlayerCallback.getMovie().getDuration() / 1000000;
                            }
                            if (mTextPositionAdjusted) {
                                getContext();
                                int textLength = mCurrentTextData.getText().length();
                                String font = mCalloutData.getStyle(mCurrentFontPosition).getFontType().toString();
                                int trimPosition = (int) mStartTime / 1000000;
                                int trimmedDuration = (int) mPlayerCallback.getMovie().getDuration() / 1000000;
                            }
                        }
                        // Drawing is switched on only when text was actually added; exportText
                        // below still runs on whatever entries the player holds.
                        mPlayerCallback.setDrawText(true);
                    }
                }
            }
            exportText();
        } else {
            // Leaving without done drops the text added in this session.
            mPlayerCallback.removeLastText();
            if (mBackupTextData != null) {
                mPlayerCallback.setDrawText(true);
                if (VERBOSE) Log.v(TAG, "Update with Backup!:" + mBackupTrackSegments);
                mPlayerCallback.updateTextTracks(mBackupTrackSegments, mBackupTextData);
            } else {
                mPlayerCallback.setDrawText(false);
                mPlayerCallback.removeAllText();
            }

            mRenderTextView.setVisibility(View.GONE);

            finishText();
        }

    }

    @Override
    public void onEffectConflict() {
        // A conflicting effect deselects the text in the player.
        updateTextSelected(false);
    }

    @Override
    public void onEosReached() {
        // At the end of playback the player rewinds to 0 and the text is deselected.
        mPlayerCallback.seekTo(0);
        updateTextSelected(false);
    }

    @Override
    public void onSizeUpdated(int w, int h) {
        // The size is stored at once, and the render view's bounds are updated through
        // runOnUIThread. The null check covers a destroyed view.
        mPlayerWidth = w;
        mPlayerHeight = h;
        mPlayerCallback.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (VERBOSE) Log.v(TAG, "Updated Size:" + mPlayerWidth + " " + mPlayerHeight);
                if (mRenderTextView != null) {
                    mRenderTextView.setLayoutSize(mPlayerWidth, mPlayerHeight, 0);
                    mRenderTextView.setMaximumHeight(mPlayerHeight);
                    mRenderTextView.setMaximumWidth(mPlayerWidth);
                }
            }
        });

    }

    @Override
    public void setPlayerCallback(DZPlayerCallback callback) {
        mPlayerCallback = callback;
        if (VERBOSE) Log.v(TAG, "Callback!");
    }

    @Override
    public void onPermissionsGranted() {
        // Takes deep copies through the TextData copy constructor, plus duplicated tracks, only
        // when text exists. With an empty list the snapshot stays null and the loop does not run.
        ArrayList<TextData> textData = mPlayerCallback.getTextDataArray();
        if (textData.size() > 0) {
            mBackupTextData = new ArrayList<>();
            mBackupTrackSegments = mPlayerCallback.getDuplicateTracks();
        }
        for (TextData data : textData) {
            TextData newData = new TextData(data);
            mBackupTextData.add(newData);
        }
        if (VERBOSE) Log.v(TAG, "Backup:" + mBackupTrackSegments + " " + mBackupTextData);
    }

    @Override
    public void release() {
        Log.w(TAG, "Release");
        // Removes this fragment from its activity; nothing happens when it is detached.
        if (getActivity() != null)
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void setPausing(boolean isPausing) {
        mStatePausing = isPausing;
    }

    private void updateTextSelected(boolean isSelected) {
        mPlayerCallback.updateTextSelected(isSelected);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (VERBOSE) Log.v(TAG, "Attached!");
        // The host activity must implement DZPlayerCallback, or this cast throws
        // ClassCastException.
        mPlayerCallback = (DZPlayerCallback) getActivity();
    }

    @Override
    public void onPause() {
        // Cancels a pending coach mark and dismisses a shown one, so the hint never appears after
        // the fragment pauses.
        if (mCoachMarkHandler != null && mCoachMarkRunnable != null) {
            mCoachMarkHandler.removeCallbacks(mCoachMarkRunnable);
            mCoachMarkHandler = null;
            mCoachMarkRunnable = null;
        }
        CoachMarkManager.getInstance().dismissMark("GifTextTrim");
        super.onPause();
    }

    /**
     * Loads the font typefaces and their preview bitmaps in the background.
     */
    private class LoadFonts extends AsyncTask<Void, Void, Void> {

        /**
         * Loads every font the loader lists on the worker thread, flags mInit on the UI thread,
         * then builds previews at the item text size truncated to whole pixels. Any exception is
         * swallowed, so partly filled lists stay and onPostExecute still runs.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                GifFontLoader styleLoader = new GifFontLoader(AADazzleApplication.getAppContext());
                String[] names = styleLoader.getFontNames();

                for (String name : names) {
                    Typeface font = styleLoader.loadTypeface(name);
                    mFonts.add(font);
                }
                if (mPlayerCallback != null) {
                    mPlayerCallback.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mInit = true;
                        }
                    });
                }

                float textSize = getResources().getDimension(R.dimen.text_mode_font_style_items_text_size);
                loadBitmaps((int) textSize);
            } catch (Exception ex) {
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mPlayerCallback != null) {
                if (mPlayerCallback.getTextDataArray().size() != 0) {
                    mHadText = true;
                    mCurrentTextData = mPlayerCallback.getTextDataArray().get(0);
                    String color = String.format("#%x", mCurrentTextData.getColor());
                    getContext();
                    int textLength = mCurrentTextData.getText().length();
                    String font = mCalloutData.getStyle(mCurrentFontPosition).getFontType().toString();
                    int trimPosition = (int) mStartTime / 1000000;
                    int trimmedDuration = (int) mPlayerCallback.getMovie().getDuration() / 1000000;


                    applyTextData(mCurrentTextData);
                    // A callout type of -1 selects the generic palette; any other value selects
                    // the callout palette.
                    if (mCurrentTextData.getCalloutType() == -1) {
                        mColorAdapter.setColors(mGenericColor);
                        colors = mGenericColor;
                    } else {
                        mColorAdapter.setColors(mCalloutColor);
                        colors = mCalloutColor;
                    }
                    mTextEditingOverlay.setVisibility(View.GONE);
                    mPlayerCallback.onKeyboardToggled(false);
                    fullScreenMode(true);
                    mRenderTextView.setVisibility(View.VISIBLE);
                    displayModes(false);
                    displayButtonHolder(true);
                    int savedColor = mCurrentTextData.getColor();
                    // Selects the first palette index equal to the saved color. With no match no
                    // index is clicked, but the circle still takes the saved color below.
                    for (int j = 0; j < colors.length; j++) {
                        if (savedColor == colors[j]) {
                            clickColor(j);
                            break;
                        }
                    }
                    mCircleCenterImageView.setColorFilter(savedColor);
                    mCurrentFontPosition = mCurrentTextData.getFont();
                    mRenderTextView.setFont(mCalloutData.getStyle(mCurrentFontPosition).getTypeface());
                    mSelection.setVisibility(View.VISIBLE);
                } else {
                    // New text starts in keyboard mode, and clickFont then applies
                    // mCurrentFontPosition once the font list is laid out.
                    setUpViewOnKeyboardOpen();
                    mFontStyles.setSelected(false);
                    mKeyboardMode.setSelected(true);
                    clickFont(mCurrentFontPosition);
                }
            }
        }
    }

    @Override
    public boolean onTouchPreview(MotionEvent motionEvent) {
        if (!mRenderTextView.isEditing()) {
            if (mGestureDetector.onTouchEvent(motionEvent)) {
                if (mRenderTextView.isRenderSelected()) {
                    displayButtonHolder(false);
                }
                else
                {
                    mPlayerCallback.togglePlayer();
                }
            } else {
                if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                    if (mRenderTextView.isRenderSelected()) {
                        displayButtonHolder(false);
                    }
                }
            }
            return true;
        } else {
            return mRenderTextView.onTouchEvent(motionEvent);
        }
    }

    @Override
    public void displayButtonHolder(boolean display) {
        if (mRenderTextView != null) {
            if (display && !mRenderTextView.isEditing()) {
                mButtonHolder.setVisibility(View.VISIBLE);
                mButtonHolderTouch.setVisibility(View.VISIBLE);
            } else {
                mButtonHolder.setVisibility(View.INVISIBLE);
                mButtonHolderTouch.setVisibility(View.INVISIBLE);
            }
            mRenderTextView.setDrawLines(display);
        }
    }

    @Override
    public ArrayList<Animator> getStartAnimators() {
        // Returns the live list rather than a copy.
        return mStartAnimators;
    }

    @Override
    public ArrayList<Animator> getEndAnimators() {
        return mEndAnimators;
    }

    /**
     * Lists the styles from mCalloutData as icons and highlights the item at mCurrentFontPosition.
     * A click applies that style's typeface, callout, palette and default color to the render
     * view.
     */
    private class FontStyleBitmapAdapter extends RecyclerView.Adapter<FontStyleBitmapAdapter.FontStyleViewHolder> {
        private static final boolean VERBOSE = true;
        private boolean mShouldClick = false;
        private List<Bitmap> mBitmapFonts;
        private ImageView mSelectedImage = null;
        private int mFirstItemMarginStart;
        private int mClickedColor;
        private ArrayList<TextStyleManager> mList = new ArrayList<>();

        FontStyleBitmapAdapter(List<Bitmap> bitmapFonts) {
            this.mBitmapFonts = bitmapFonts;
            mFirstItemMarginStart = (int) getResources().getDimension(R.dimen.fab_margin);
            mClickedColor = ContextCompat.getColor(getContext(), R.color.app_accent_pink);
        }


        @Override
        public FontStyleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gif_text_font_styles_recycler_item, parent, false);
            FontStyleViewHolder fontStyleViewHolder = new FontStyleViewHolder(v);
            v.setOnClickListener(fontStyleViewHolder);
            return fontStyleViewHolder;
        }


        @Override
        public void onBindViewHolder(FontStyleViewHolder holder, int position) {
            holder.imageView.setImageDrawable(mCalloutData.getStyle(position).getIcon());
            // Recycled holders are rebound here, so the highlight is set or cleared on every bind
            // and mSelectedImage tracks the view that shows the current font.
            if (mCurrentFontPosition == holder.getAdapterPosition()) {
                holder.imageView.setSelected(true);
                if (mSelectedImage != null) {
                    mSelectedImage.setSelected(false);
                    mSelectedImage = holder.imageView;
                }
                mSelectedImage = holder.imageView;
            } else {
                holder.imageView.setSelected(false);
            }
        }

        @Override
        public int getItemCount() {
            return mCalloutData.countStyles();
        }

        /**
         * Clears and drops the shared preview list; binding does not use it afterwards.
         */
        public void onDestroy() {
            mBitmapFonts.clear();
            mBitmapFonts = null;
        }

        class FontStyleViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnTouchListener {

            ImageView imageView;
            RelativeLayout mTextViewHolder;

            FontStyleViewHolder(View v) {
                super(v);
                imageView = (ImageView) v.findViewById(R.id.font_style_image_view);
                mTextViewHolder = (RelativeLayout) v.findViewById(R.id.text_view_holder);
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mShouldClick = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mShouldClick) {
                            int clickedPosition = getLayoutPosition();

                            Log.w(TAG, "Clicked:" + clickedPosition);
                            mRenderTextView.setFont(mFonts.get(clickedPosition));
                            if (mCurrentFontPosition > -1) {
                                FontStyleBitmapAdapter.this.notifyItemChanged(mCurrentFontPosition);
                            }
                            mCurrentFontPosition = clickedPosition;
                            updatePreferences("VIZMATO_GIF_TEXT_FONT_INDEX", mCurrentFontPosition);


                            Log.w(TAG, "Clicked:" + mCurrentFontPosition);
                            FontStyleBitmapAdapter.this.notifyItemChanged(mCurrentFontPosition);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mShouldClick = false;
                        break;
                    default:
                        break;
                }
                return true;
            }

            @Override
            public void onClick(View v) {
                int position = getLayoutPosition();

                mRenderTextView.setFont(mCalloutData.getStyle(position).getTypeface());
                mRenderTextView.setFontIndex(position);

                Callout callout = mCalloutData.getStyle(position).getCalloutType();
                if (callout != mRenderTextView.getCallout()) {
                    if (callout == null) {
                        mColorAdapter.setColors(mGenericColor);
                        colors = mGenericColor;
                    } else {
                        mColorAdapter.setColors(mCalloutColor);
                        colors = mCalloutColor;
                    }
                    mColorAdapter.notifyDataSetChanged();
                }
                mRenderTextView.setCallout(callout);

                // Moves the highlight only when a different item was highlighted before; the
                // rebind triggered below also refreshes it.
                if (mSelectedImage != null && mSelectedImage != imageView) {
                    mSelectedImage.setSelected(false);
                    imageView.setSelected(true);
                    mSelectedImage = imageView;
                }
                int color = mCalloutData.getStyle(position).getColor();
                mCircleCenterImageView.setColorFilter(color);
                mRenderTextView.setColor(color);
                int j = 0;
                for (j = 0; j < colors.length; j++) {
                    Log.d(TAG, "onClick: " + j);
                    if (color == colors[j]) {
                        Log.d(TAG, "onClick: " + j);
                        mLock = true;
                        clickColor(j);
                        break;
                    }
                }
                // No palette entry matched, so index 0 is clicked without the lock and its color
                // replaces the style's. For example, with an 8-color palette and no match, j
                // reaches 8 and colors[0] is applied.
                if (j == colors.length) {
                    clickColor(0);
                }


                mCurrentFontPosition = position;
                updatePreferences("VIZMATO_GIF_TEXT_FONT_INDEX", mCurrentFontPosition);

                FontStyleBitmapAdapter.this.notifyItemChanged(mCurrentFontPosition);

            }
        }
    }

}
