/*
 * Runs the screen for editing text over a video player. It builds a sliding toolbar, a row of
 * color swatches, three alignment buttons and a horizontal font list, and passes each choice to a
 * RenderTextView, which draws, moves and edits the text. A DZPlayerCallback, taken from the host
 * activity in onAttach, supplies player geometry, runs work on the UI thread and owns the list of
 * TextData items. The fragment reports selection, deletion, seek and playback changes back through
 * that callback. The last font, color and alignment indices live in shared preferences and are
 * replayed as silent clicks when a new text starts. Leaving the screen either restores backed-up
 * text tracks or exports every TextData with a rendered bitmap.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnevex.multimedia.timeline.TextData;
import com.obnevex.multimedia.timeline.Track;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.text.FontLoader;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.text.OverlayTextView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.text.RenderTextView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.StateDrawables;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.EffectResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the DZTextModeHelper the host drives: the host calls selectedText, updateSeek,
 * setPlaying, onSizeUpdated and onTouchPreview, and the fragment answers through mPlayerCallback.
 * It is also the click target for most buttons and the confirm target of the discard dialog.
 */
public class DZTextFragment extends Fragment implements View.OnClickListener, RenderTextView.TextChangeListener, DZTextModeHelper, DialogUtils.PositiveClickListener {

    /**
     * Font list index used when no font index is stored in preferences; clickDefaultFont also
     * targets adapter position 1.
     */
    public static final int DEFAULT_FONT_POSITION = 1;

    /**
     * Swatch index into R.array.text_colors used when no color is stored; clickColor treats it as
     * a child index of mColorPicker, so it must stay below the array length.
     */
    public static final int DEFAULT_COLOR_POSITION = 9;
    /**
     * Alignment indices follow clickAlignment and onClick: 0 is left, 1 is center, 2 is right.
     */
    public static final int DEFAULT_ALIGNMENT_POSITION = 1; // Center

    private final static String TAG = "DZTextFragment";
    private final static boolean VERBOSE = false;

    private RenderTextView mRenderTextView;
    private FrameLayout mButtonHolder;
    private FrameLayout mButtonHolderTouch;
    private ImageButton mScaleRotateText;

    private Toolbar mToolbar;

    private View mTextEditingOverlay;

    private RelativeLayout mSelection;
    private RelativeLayout mModeItems;
    private ImageButton mAlignment;
    private ImageButton mFontStyles;
    private ImageButton mColorPickerMode;

    private RelativeLayout mAlignItems;
    private RelativeLayout mFontStyleItems;
    private LinearLayout mColorPicker;

    private ImageButton mAlignLeft;
    private ImageButton mAlignCenter;
    private ImageButton mAlignRight;

    /**
     * TextData of the text being edited. It is replaced by selectedText, updateSeek and
     * setTextData, and is nulled when the keyboard closes on empty text, on effect conflicts and
     * at end of stream.
     */
    private TextData mCurrentTextData;
    /**
     * Deep copies of the host's TextData list, taken in onPermissionsGranted. When the user
     * discards, onPositiveClicked hands them back with mBackupTrackSegments; they stay null when
     * there was no text to back up.
     */
    private ArrayList<TextData> mBackupTextData;
    private ArrayList<Track> mBackupTrackSegments;
    private View mDefaultColorView;

    /**
     * Player size in pixels, written by onSizeUpdated. New TextData records it as total width and
     * height, and RenderTextView uses it as its layout size and maximum bounds.
     */
    private int mPlayerHeight;
    private int mPlayerWidth;

    private ImageButton mPlayPauseButton;

    private GestureDetector mGestureDetector;

    private RecyclerView mFontsRecyclerView;
    private FontStyleBitmapAdapter mFontStyleAdapter;

    /**
     * Typefaces appended by the worker thread in loadFonts. A position in this list is the same
     * number as the font adapter position and the stored font preference index.
     */
    private ArrayList<Typeface> mFonts = new ArrayList<>();
    /**
     * The same list object the adapter displays. Preview bitmaps are appended to it only on the UI
     * thread in loadBitmaps, so the adapter sees them after notifyDataSetChanged.
     */
    private ArrayList<Bitmap> mFontBitmaps = new ArrayList<>();

    private DZPlayerCallback mPlayerCallback;

    /**
     * Set only by the done button and reset in onCreateView; onPositiveClicked uses it to choose
     * between exporting and restoring the backup.
     */
    private boolean mSaveEffects = false;
    /**
     * Raised on the UI thread once all fonts are loaded; the next onRotation consumes it to copy
     * the visual holder's rotation onto the touch holder once.
     */
    private boolean mInit = false;

    /**
     * Set by the host through setPausing. While true, the play/pause button ignores clicks and
     * updateUI shows the paused state even when playing is reported.
     */
    private boolean mStatePausing = false;
    private SharedPreferences mSharedPreferences;
    /**
     * Posted after each text position change so both holders re-measure once their new layout
     * params and coordinates are in place; it is a no-op after the views are released.
     */
    private Runnable mButtonHolderUpdate = new Runnable() {
        @Override
        public void run() {
            if(mButtonHolderTouch != null) {
                mButtonHolderTouch.requestLayout();
                mButtonHolderTouch.invalidate();
            }

            if(mButtonHolder != null) {
                mButtonHolder.requestLayout();
                mButtonHolder.invalidate();
            }
        }
    };


    /**
     * Animators the host plays when the fragment enters (start) or leaves (end): the toolbar
     * slides along y and the play/pause button scales between 0 and 1, each over 200 ms.
     */
    private ArrayList<Animator> mStartAnimators = new ArrayList<>();
    private ArrayList<Animator> mEndAnimators = new ArrayList<>();

    /**
     * -1 until onCreateView reads the stored indices; the adapter uses mCurrentFontPosition to
     * tint the selected row.
     */
    private int mCurrentFontPosition = -1;
    private int mCurrentColorPosition = -1;
    private int mCurrentAlignmentPosition = -1;
    /**
     * Set by delete, the keyboard done button and deletedText; onBackPressed shows the discard
     * dialog only when it is true and otherwise exits directly.
     */
    private boolean mModified = false;

    /**
     * Refreshed by updateAnalyticsData each time text data is applied; textMoved compares the
     * color against the swatches.
     */
    private int mAnalyticsCurrentColor = -1;
    private int mAnalyticsFontPosition = -1;

    public int getCurrentFontPosition() {
        return mCurrentFontPosition;
    }

    public int getCurrentColorPosition() {
        return mCurrentColorPosition;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text, container, false);

        // Enters full screen while the text screen is shown; the keyboard listener leaves it while
        // typing and re-enters it afterwards.
        fullScreenMode(true);

        mSharedPreferences = GlitchStarUtils.getPreferences(getContext());

        mCurrentFontPosition = mSharedPreferences.getInt("VIZMATO_TEXT_FONT_INDEX",DEFAULT_FONT_POSITION);
        mCurrentColorPosition = mSharedPreferences.getInt("VIZMATO_TEXT_COLOR_INDEX",DEFAULT_COLOR_POSITION);
        mCurrentAlignmentPosition = mSharedPreferences.getInt("VIZMATO_TEXT_ALIGNMENT_INDEX", DEFAULT_ALIGNMENT_POSITION);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);

        setupViews(view);
        setupToolbar(view);

        // A fresh view always starts on the discard path until the done button is pressed.
        mSaveEffects = false;

        if (mPlayerCallback != null) {
            mPlayerCallback.onFragmentCreated();
            mPlayerCallback.refreshFrame();
        }
        return view;
    }

    /**
     * Starts the toolbar one toolbar height above its place. It builds two 200 ms animators that
     * are played later by the host: one slides the toolbar down to y = 0, and one slides it back
     * up.
     */
    private void setupToolbar(View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar_text);
        ImageButton backButton = (ImageButton) view.findViewById(R.id.back_button_text);
        // Lets the back arrow flip in right-to-left layouts.
        backButton.getDrawable().setAutoMirrored(true);
        backButton.setOnClickListener(this);

        mToolbar.setY(-getResources().getDimension(R.dimen.toolbar_height));
        ObjectAnimator anim = ObjectAnimator.ofFloat(mToolbar, "y", 0);
        anim.setDuration(200);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // After the slide-in ends, the host is told the entry animation is over and asked
                // to refresh its text overlay with (false, -1); this needs mPlayerCallback to be
                // set by then.
                mPlayerCallback.onAnimationFinished();
                mPlayerCallback.updateTextOverlay(false, -1);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        mStartAnimators.add(anim);
        anim = ObjectAnimator.ofFloat(mToolbar, "y", -getResources().getDimension(R.dimen.toolbar_height));
        anim.setDuration(200);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        mEndAnimators.add(anim);
    }

    private void setupViews(View view) {
        // Builds the play/pause button, registers its entry and exit scale animators, applies the
        // library typeface to the toolbar title, creates the tap detector, and then builds all
        // text controls.
        mPlayPauseButton = (ImageButton) view.findViewById(R.id.play_pause_text);
        mPlayPauseButton.setImageDrawable(StateDrawables.createStateDrawable(getContext(), R.drawable.pause_icon_text, R.drawable.pause_icon_text, R.drawable.play_icon_text));
        mPlayPauseButton.setSelected(true);
        mPlayPauseButton.setOnClickListener(this);

        // The button starts collapsed so the start animators can grow it from 0 to 1 on both axes.
        mPlayPauseButton.setScaleX(0.0f);
        mPlayPauseButton.setScaleY(0.0f);
        ObjectAnimator anim = ObjectAnimator.ofFloat(mPlayPauseButton, "scaleX", 0.0f);
        anim.setDuration(200);
        mEndAnimators.add(anim);
        anim = ObjectAnimator.ofFloat(mPlayPauseButton, "scaleY", 0.0f);
        anim.setDuration(200);
        mEndAnimators.add(anim);
        anim = ObjectAnimator.ofFloat(mPlayPauseButton, "scaleX", 1.0f);
        anim.setDuration(200);
        mStartAnimators.add(anim);
        anim = ObjectAnimator.ofFloat(mPlayPauseButton, "scaleY", 1.0f);
        anim.setDuration(200);
        mStartAnimators.add(anim);

        TextView editText = ((TextView) view.findViewById(R.id.toolbar_text_textview));
        editText.setTypeface(AADazzleApplication.getLibraryTypeface());

        // SingleTapConfirm reports true on single tap up, which is how onTouchPreview tells a tap
        // from a drag.
        mGestureDetector = new GestureDetector(getContext(), new SingleTapConfirm());

        setupText(view);
    }


    /**
     * Selects a swatch by child index by running its own click listener, so the color, the
     * preference and the raised swatch all update together. An index outside the children makes
     * getChildAt return null.
     */
    private void clickColor(int position) {
        View childAt = mColorPicker.getChildAt(position);
        silentClick(childAt);
    }

    /**
     * Maps 0, 1 and 2 to the left, center and right buttons and clicks that button. Any other
     * value leaves alignment unchanged.
     */
    private void clickAlignment(int position) {
        ImageButton view = null;

        switch (position) {
            case 0:
                view = mAlignLeft;
                break;

            case 1:
                view = mAlignCenter;
                break;

            case 2:
                view = mAlignRight;
                break;
        }

        if (view != null) {
            silentClick(view);
        }
    }

    /**
     * Runs after the RecyclerView's next layout pass so the row may already be bound. If a holder
     * exists for the position, its click sets the font, the index and the highlight.
     */
    private void clickFont(int position) {
        mFontsRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder viewHolder = mFontsRecyclerView.findViewHolderForAdapterPosition(position);
                if (viewHolder != null) {
                    View itemView = viewHolder.itemView;
                    silentClick(itemView);
                } else {
                    // When the row is not bound, only the font index is pushed to RenderTextView,
                    // and only once enough fonts are loaded to include the position.
                    if (mRenderTextView != null  && mFonts.size() > position) {
                        if(position > mFonts.size()) {
                            mRenderTextView.setFont(mFonts.get(position));
                        }
                        mRenderTextView.setFontIndex(position);
                    }
                }
            }
        });

    }

    /**
     * Wires RenderTextView to the player geometry and all editing controls. Font loading starts
     * here, before the adapter exists; the adapter is then built over the same mFontBitmaps list
     * that the loader later fills on the UI thread.
     */
    private void setupText(View view) {
        int topMargin;

        mRenderTextView = (RenderTextView) view.findViewById(R.id.render_text);
        mTextEditingOverlay = view.findViewById(R.id.text_editing_overlay);
        // Needs mPlayerCallback, which onAttach sets before the view is created.
        mRenderTextView.setBaseY(mPlayerCallback.getPlayerTop() + mPlayerCallback.getPlayerTopMargin(), mPlayerCallback.getPlayerTop());
        mSelection = (RelativeLayout) view.findViewById(R.id.main_selection);
        mModeItems = (RelativeLayout) view.findViewById(R.id.mode_items);

        loadFonts();

        mAlignItems = (RelativeLayout) view.findViewById(R.id.align_items);
        mFontStyleItems = (RelativeLayout) view.findViewById(R.id.font_style_items);
        mColorPicker = (LinearLayout) view.findViewById(R.id.color_picker);

        final int[] colors = getResources().getIntArray(R.array.text_colors);

        final int itemsHeight = (int) getResources().getDimension(R.dimen.text_mode_items_height);
        final int barHeight = (int) getResources().getDimension(R.dimen.text_mode_bar_height);
        final int itemsPopup = (int) getResources().getDimension(R.dimen.text_mode_color_picker_items_popup);
        // Centers each swatch vertically in the bar; for example, a 48 px bar and 32 px swatches
        // give a top margin of 24 - 16 = 8 px.
        topMargin = barHeight / 2 - itemsHeight / 2;

        for (int i = 0; i < colors.length; i++) {
            // Zero width with weight 1 makes every swatch share the picker width equally.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, itemsHeight, 1);
            params.setMargins(0, topMargin, 0, 0);
            View child = new View(getContext());
            child.setBackgroundColor(colors[i]);
            child.setClickable(true);

            final int finalI = i;
            child.setOnClickListener(new View.OnClickListener() {
                private int position = finalI;

                @Override
                public void onClick(View v) {
                    // The color comes from the captured array, so the swatch index and the stored
                    // color index always refer to the same entry.
                    mRenderTextView.setColor(colors[position]);

                    mCurrentColorPosition = position;
                    updatePreferences("VIZMATO_TEXT_COLOR_INDEX", mCurrentColorPosition);

                    // Raise the clicked color swatch above the others
                    View swatch;
                    // With topMargin 8 and itemsPopup 6, the clicked swatch gets margin 2 and sits
                    // 6 px higher; every other swatch is reset to 8.
                    for (int ii = 0; ii < mColorPicker.getChildCount(); ii++) {
                        swatch = mColorPicker.getChildAt(ii);
                        LinearLayout.LayoutParams swatchParams = (LinearLayout.LayoutParams) swatch.getLayoutParams();
                        if (swatch.equals(v)) {
                            swatchParams.setMargins(0, topMargin - itemsPopup, 0, 0);
                        } else
                            swatchParams.setMargins(0, topMargin, 0, 0);
                        swatch.setLayoutParams(swatchParams);
                    }
                }
            });

            child.setLayoutParams(params);
            mColorPicker.addView(child);
        }

        mAlignment = (ImageButton) view.findViewById(R.id.mode_alignment);
        mAlignment.setOnClickListener(this);

        mFontStyles = (ImageButton) view.findViewById(R.id.mode_font_styles);
        mFontStyles.setOnClickListener(this);

        mColorPickerMode = (ImageButton) view.findViewById(R.id.mode_color_picker);
        mColorPickerMode.setOnClickListener(this);

        View done_keyboard = view.findViewById(R.id.done_keyboard_text);
        done_keyboard.setOnClickListener(this);

        View done = view.findViewById(R.id.done_button_text);
        done.setOnClickListener(this);

        mAlignLeft = (ImageButton) view.findViewById(R.id.align_left);
        mAlignLeft.setOnClickListener(this);

        mAlignCenter = (ImageButton) view.findViewById(R.id.align_center);
        mAlignCenter.setOnClickListener(this);

        mAlignRight = (ImageButton) view.findViewById(R.id.align_right);
        mAlignRight.setOnClickListener(this);

        mRenderTextView.setTextCallback(new OverlayTextView.TextCallback() {
            @Override
            public void updateEditing() {
                mCurrentAlignmentPosition = mRenderTextView.getAlignment();
                updatePreferences("VIZMATO_TEXT_ALIGNMENT_INDEX", mCurrentAlignmentPosition);
                // The click runs onClick, which saves the same alignment again and passes it back
                // to setAlignment unchanged.
                clickAlignment(mCurrentAlignmentPosition);

                int textColor = mRenderTextView.getTextColor();
                // Each swatch whose color equals the text color is clicked. If colors repeat in
                // the array, the last match ends up raised; if none matches, the picker keeps its
                // previous selection.
                for (int ii = 0; ii < mColorPicker.getChildCount(); ii++) {
                    View child = mColorPicker.getChildAt(ii);
                    int color = ((ColorDrawable) child.getBackground()).getColor();
                    if (color == textColor) {
                        silentClick(child);
                    }
                }

                mColorPicker.invalidate();

                // The old row is notified before the index changes and the new row after it, so
                // the old row loses the pink tint and the new one gains it.
                mFontStyleAdapter.notifyItemChanged(mCurrentFontPosition);
                mCurrentFontPosition = mRenderTextView.getFontIndex();
                updatePreferences("VIZMATO_TEXT_FONT_INDEX", mCurrentFontPosition);
                mFontStyleAdapter.notifyItemChanged(mCurrentFontPosition);

                mFontsRecyclerView.invalidate();
            }

            @Override
            public void finishedUpdateLayout() {
                mRenderTextView.notifyPositionChanged();
                mRenderTextView.notifyRotationChanged();
            }

            @Override
            public Typeface getFont(int position) {
                // Clamps to the last loaded font. With five fonts loaded, position 7 returns index
                // 4; before any font has loaded it returns Typeface.DEFAULT.
                return mFonts.size() > 0 ? mFonts.get(Math.min(position, mFonts.size() - 1)) : Typeface.DEFAULT;
            }
        });

        mRenderTextView.setKeyboardEvents(new RenderTextView.KeyboardListener() {
            @Override
            public void onKeyboardOpened() {
                // While typing, the overlay is shown, the host is told, full screen is left so the
                // keyboard fits, the mode tabs replace the toolbar, and the handles and play
                // button are hidden.
                mTextEditingOverlay.setVisibility(View.VISIBLE);
                mPlayerCallback.onKeyboardToggled(true);
                fullScreenMode(false);
                displayModes(true);
                displayButtonHolder(false);
                mPlayPauseButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onKeyboardClosed() {

                mTextEditingOverlay.setVisibility(View.GONE);
                mPlayerCallback.onKeyboardToggled(false);
                fullScreenMode(true);
                // Closing the keyboard on empty text drops that text: the host removes the last
                // text, the selection is cleared, and the play button is restored to full size so
                // it shows again.
                if (mRenderTextView != null && mRenderTextView.getText() != null && mRenderTextView.getText().equals("")) {
                    mRenderTextView.setVisibility(View.INVISIBLE);
                    mPlayerCallback.removeLastText();
                    mCurrentTextData = null;
                    mPlayPauseButton.setScaleX(1.0f);
                    mPlayPauseButton.setScaleY(1.0f);
                    mPlayPauseButton.setAlpha(1.0f);
                    mPlayPauseButton.setVisibility(View.VISIBLE);
                    updateTextSelected(false);
                } else {
                    // Non-empty text resumes playback once typing ends.
                    mPlayerCallback.playPlayer();
                }
                displayModes(false);
                displayButtonHolder(false);
            }
        });

        mRenderTextView.setTextChangeEvents(this);

        mFontsRecyclerView = (RecyclerView) view.findViewById(R.id.font_style_items_recycler_view);
        // The adapter shares mFontBitmaps, so rows appear only after loadBitmaps appends to it and
        // notifies.
        mFontStyleAdapter = new FontStyleBitmapAdapter(mFontBitmaps);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false);
        mFontsRecyclerView.setLayoutManager(layoutManager);
        mFontsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mFontsRecyclerView.setAdapter(mFontStyleAdapter);

        mButtonHolder = (FrameLayout) view.findViewById(R.id.button_holder);
        ImageButton delete = (ImageButton) view.findViewById(R.id.delete_text);
        delete.setOnClickListener(this);
        mScaleRotateText = (ImageButton) view.findViewById(R.id.scale_rotate_text);
        mButtonHolderTouch = (FrameLayout) view.findViewById(R.id.button_holder_touch);
        ImageButton scaleRotateTouch = (ImageButton) view.findViewById(R.id.scale_rotate_text_touch);

        // Rotates the text by the angle of the touch around the button holder's center
        scaleRotateTouch.setOnTouchListener(new View.OnTouchListener() {
            private final static String TAG = "RotationHandling";
            private float centerX;
            private float centerY;
            private double initialAngle = 0;

            // Subtracts the current rotation from the touch angle so dragging continues from where
            // the text is. For example, text at 30° touched at 90° gives initialAngle 60°, and
            // moving to 120° then sets 60°.
            private void startTouch(float x, float y) {
                mScaleRotateText.setSelected(true);
                Rect rect = new Rect();
                mButtonHolder.getGlobalVisibleRect(rect);
                centerX = rect.exactCenterX();
                centerY = rect.exactCenterY();
                float rotation = (float) Math.toRadians(mRenderTextView.getTextRotation());
                initialAngle = Math.atan2(y - centerY, x - centerX) - rotation;
            }

            private void moveTouch(float x, float y) {

                try {
                    double endAngle = Math.atan2(y - centerY, x - centerX);
                    // Java % keeps the sign, so the two checks fold the result into -180..180; for
                    // example, -200 becomes 160 and 190 becomes -170.
                    float degrees = (float) Math.toDegrees(-(initialAngle - endAngle)) % 360f;
                    if (degrees < -180.f) degrees += 360.0f;
                    if (degrees > 180.f) degrees -= 360.0f;
                    mRenderTextView.setTextRotation(degrees);
                } catch (Exception e) {
                }
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Only move-type events reach moveTouch; a down records the starting angle and
                    // an up syncs the touch area to the drawn holder.
                    getActivity();

                    startTouch(event.getRawX(), event.getRawY());
                    mScaleRotateText.setSelected(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mScaleRotateText.setSelected(false);
                    // Copies the visual holder's rotation onto the touch holder so its hit area
                    // turns with the text.
                    mButtonHolderTouch.setRotation(mButtonHolder.getRotation());
                } else {
                    moveTouch(event.getRawX(), event.getRawY());
                }
                return true;
            }
        });

        // Padding added around the text on every side to size the handle frames.
        final int margin = (int) getResources().getDimension(R.dimen.text_mode_wrapper_view_padding);

        mRenderTextView.setPositionEvents(new RenderTextView.PositionListener() {
            @Override
            public void onNewPosition(float x, float y, float width, float height) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mButtonHolder.getLayoutParams();
                params.width = (int) width + margin * 2;
                params.height = (int) height + margin * 2;
                mButtonHolder.setLayoutParams(params);


                x -= margin;
                y -= margin;

                if (x < 0) x = 0;
                if (y < 0) y = 0;

                mButtonHolder.setX(x);
                mButtonHolder.setY(y);

                mButtonHolderTouch.setLayoutParams(params);
                mButtonHolderTouch.setX(x);
                mButtonHolderTouch.setY(y);
                // Posted so the re-layout runs after the new params and coordinates have been
                // applied.
                mButtonHolderTouch.post(mButtonHolderUpdate);

                mButtonHolder.getParent().requestLayout();
                ((View) mButtonHolder.getParent()).invalidate();
            }

            @Override
            public void onRotation(float rotation) {
                mButtonHolder.setRotation(rotation);
                mButtonHolder.requestLayout();
                mButtonHolder.invalidate();
                if (mInit) {
                    mInit = false;
                    mButtonHolderTouch.setRotation(mButtonHolder.getRotation());
                }
            }

            @Override
            public void onVisible(boolean visible) {
                if (visible) {
                    displayButtonHolder(true);
                } else {
                    displayButtonHolder(false);
                }
            }
        });

        // Opens the font tab by default. The text stays hidden and the handles stay off until a
        // text is selected.
        silentClick(mFontStyles);
        mRenderTextView.requestLayout();
        mRenderTextView.setVisibility(View.INVISIBLE);
        displayButtonHolder(false);

    }

    /**
     * Caches the applied font index and color; a NullPointerException here is ignored so calls
     * after the view is released do nothing.
     */
    private void updateAnalyticsData() {
        try {
            mAnalyticsFontPosition = mRenderTextView.getFontIndex();
            mAnalyticsCurrentColor = mRenderTextView.getTextColor();
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Taps adapter position 1, the same value as DEFAULT_FONT_POSITION, after layout, if that row
     * is bound.
     */
    private void clickDefaultFont() {
        mFontsRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder viewHolder = mFontsRecyclerView.findViewHolderForAdapterPosition(1);
                if (viewHolder != null) {
                    View itemView = viewHolder.itemView;
                    silentClick(itemView);
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        if (mToolbar != null) {
            mToolbar = null;
        }

        if (mPlayPauseButton != null) {
            mPlayPauseButton.setImageResource(android.R.color.transparent);
            mPlayPauseButton = null;
        }

        if (mFonts != null) {
            mFonts.clear();
            mFonts = null;
        }

        if (mFontBitmaps != null) {
            // clearBitmap already clears and nulls mFontBitmaps; the adapter then clears its
            // reference to the same list.
            clearBitmap();
            mFontStyleAdapter.onDestroy();
            mFontBitmaps = null;
        }

        if (mRenderTextView != null) {
            mRenderTextView.detachLayoutListener();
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

        if (mSelection != null) {
            mSelection = null;
        }

        if (mModeItems != null) {
            mModeItems = null;
        }

        if (mAlignment != null) {
            mAlignment = null;
        }

        if (mFontStyles != null) {
            mFontStyles.setImageResource(android.R.color.transparent);
            mFontStyles = null;
        }

        if (mColorPickerMode != null) {
            mColorPickerMode.setImageResource(android.R.color.transparent);
            mColorPickerMode = null;
        }

        if (mAlignItems != null) {
            mAlignItems = null;
        }

        if (mFontStyleItems != null) {
            mFontStyleItems = null;
        }

        if (mColorPicker != null) {
            mColorPicker = null;
        }

        if (mAlignLeft != null) {
            mAlignLeft.setImageResource(android.R.color.transparent);
            mAlignLeft = null;
        }

        if (mAlignCenter != null) {
            mAlignCenter.setImageResource(android.R.color.transparent);
            mAlignCenter = null;
        }

        if (mAlignRight != null) {
            mAlignRight.setImageResource(android.R.color.transparent);
            mAlignRight = null;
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
    public void selectedText(boolean repeat) {
        if (repeat) {
            updateTextSelected(false);
            mCurrentTextData = null;
            mRenderTextView.hideDrawLines();
            applyTextData(mCurrentTextData);
        } else {
            // Load default values in current text
            updateTextSelected(true);
            mCurrentTextData = new TextData();

            clickColor(mCurrentColorPosition);
            // The font click is posted, so it may land after the TextData below is filled; the
            // font index saved in it comes from mCurrentFontPosition rather than from the view.
            clickFont(mCurrentFontPosition);
            clickAlignment(mCurrentAlignmentPosition);

            // Commit and refresh so width, height and offsets read below reflect the replayed
            // style.
            mRenderTextView.commitText();
            mRenderTextView.refreshText();

            mCurrentTextData.setColor(mRenderTextView.getTextColor());
            mCurrentTextData.setTextWidth(mRenderTextView.getTextWidth());
            mCurrentTextData.setTextHeight(mRenderTextView.getTextHeight());
            mCurrentTextData.setText(mRenderTextView.getText());
            mCurrentTextData.setFont(mCurrentFontPosition);
            mCurrentTextData.setFontSize(mRenderTextView.getTextSize());
            mCurrentTextData.setTotalWidth(mPlayerWidth);
            mCurrentTextData.setTotalHeight(mPlayerHeight);
            mCurrentTextData.setX((float) mRenderTextView.getXOffset());
            mCurrentTextData.setY(mRenderTextView.getYOffset());
            mCurrentTextData.setOpacity(mRenderTextView.getAlignment());
            mCurrentTextData.setRotation(0.0f); // Start unrotated

            // A new text starts unrotated, so both handle frames are reset to match.
            mButtonHolder.setRotation(0);
            mButtonHolderTouch.setRotation(0);
            applyTextData(mCurrentTextData);

            mRenderTextView.setEditing(true);
            mPlayerCallback.selectTextFilter(201, mCurrentTextData);
        }

        // Only a newly created text is made visible here; focus is requested in both cases.
        if (!repeat)
            mRenderTextView.setVisibility(View.VISIBLE);

        mRenderTextView.focusText();
    }

    @Override
    public void deletedText() {
        onModified();
        mButtonHolder.setVisibility(View.INVISIBLE);
        mButtonHolderTouch.setVisibility(View.INVISIBLE);
        mRenderTextView.setVisibility(View.INVISIBLE);
        mRenderTextView.setTextData(null);
        mRenderTextView.commitText();
        mRenderTextView.refreshText();
        mRenderTextView.focusText();
        mRenderTextView.setDrawLines(false);
    }

    @Override
    public void displayButtonHolder(boolean visible) {
        if (mRenderTextView != null) {
            if (visible && !mRenderTextView.isEditing()) {
                mButtonHolder.setVisibility(View.VISIBLE);
                mButtonHolderTouch.setVisibility(View.VISIBLE);
            } else {
                mButtonHolder.setVisibility(View.INVISIBLE);
                mButtonHolderTouch.setVisibility(View.INVISIBLE);
            }

            mRenderTextView.setDrawLines(visible);
        }
    }

    @Override
    public void setTextActivated(boolean activated) {
        mRenderTextView.setTextActivated(activated);
    }

    @Override
    public void updateSeek(final boolean showText, TextData textData) {
        mPlayerCallback.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (showText) {
                    if (mRenderTextView != null) {
                        mRenderTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mRenderTextView != null) {
                        mRenderTextView.setVisibility(View.INVISIBLE);
                    }

                    displayButtonHolder(false);
                }
            }
        });

        if (showText) {
            if (textData != null) {
                mCurrentTextData = textData;
            }
        } else {
            mCurrentTextData = textData;
        }

        applyTextData(mCurrentTextData);
        // Keeps the touch area aligned with the text rotation after a seek.
        mButtonHolderTouch.setRotation(mRenderTextView.getTextRotation());
    }

    /**
     * All data changes go through here so the analytics fields always match what the view shows.
     */
    private void applyTextData(TextData data) {
        if (mRenderTextView != null) {
            mRenderTextView.setTextData(data);
        }
        updateAnalyticsData();
    }

    @Override
    public boolean onTouchPreview(MotionEvent motionEvent) {
        if (!mRenderTextView.isEditing()) {
            if (mGestureDetector.onTouchEvent(motionEvent)) {
                if (mRenderTextView.isEditorActive()) {
                    displayButtonHolder(false);
                } else {
                    mPlayerCallback.togglePlayer();
                }

                return true;
            } else if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                if (mRenderTextView.isEditorActive()) {
                    displayButtonHolder(false);
                }
            }

            return true;
        } else {
            return mRenderTextView.onTouchEvent(motionEvent);
        }
    }

    @Override
    public ArrayList<Animator> getStartAnimators() {
        return mStartAnimators;
    }

    @Override
    public ArrayList<Animator> getEndAnimators() {
        return mEndAnimators;
    }

    @Override
    public void release() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void showCloseDialog() {
        // A positive answer in the dialog calls onPositiveClicked on this fragment.
        DialogUtils.showDiscardChangesDialog(getActivity(), R.string.discard_changes_text, this);
    }

    @Override
    public void setTextData(TextData data) {
        mCurrentTextData = data;
    }

    @Override
    public TextData getTextData() {
        return mCurrentTextData;
    }

    @Override
    public void onPositiveClicked() {
        if (!mSaveEffects) {
            mPlayerCallback.removeLastText();
            if (mBackupTextData != null) {
                mPlayerCallback.setDrawText(true);
                mPlayerCallback.updateTextTracks(mBackupTrackSegments, mBackupTextData);
            } else {
                mPlayerCallback.setDrawText(false);
                mPlayerCallback.removeAllText();
            }

            mRenderTextView.setVisibility(View.GONE);
            finishText();

        } else {
            mPlayerCallback.setDrawText(true);
            mPlayerCallback.closeOpenTextEffect(mCurrentTextData);
            exportText();
        }
    }

    @Override
    public void onModified() {
        mModified = true;
    }

    @Override
    public void textMoved() {
        for (int i = 0; i < mColorPicker.getChildCount(); i++) {
            int color = ((ColorDrawable) mColorPicker.getChildAt(i).getBackground()).getColor();
            if (color == mAnalyticsCurrentColor) {
                break;
            }
        }

        getActivity();
    }

    @Override
    public void textScaled() {
        getActivity();
    }

    /**
     * Recycles every bitmap not yet recycled, then clears the list and nulls the field, so it can
     * run only once per view.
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
     * Mutes the click sound for programmatic clicks; performClick runs the listener before sound
     * is turned back on.
     */
    private void silentClick(View view) {
        view.setSoundEffectsEnabled(false);
        view.performClick();
        view.setSoundEffectsEnabled(true);
    }

    /**
     * Swaps the full-screen and force-not-full-screen window flags so only one is set at a time;
     * nothing happens while detached.
     */
    private void fullScreenMode(boolean fullScreenReq) {
        if (getActivity() != null) {
            if (fullScreenReq) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Returns the angle from the second vector to the first in degrees, folded into -180..180. For
     * example, (0, 1) at 90° and (1, 0) at 0° give 90.
     */
    private float angleBetweenLines(float fX, float fY, float sX, float sY) {
        float angle1 = (float) Math.atan2(fY, fX);
        float angle2 = (float) Math.atan2(sY, sX);

        float angle = ((float) Math.toDegrees(angle1 - angle2)) % 360;
        if (angle < -180.f) angle += 360.0f;
        if (angle > 180.f) angle -= 360.0f;

        return angle;
    }

    /**
     * angle1 is in degrees. The second angle is atan2(sX, fX), so the order of arguments matters;
     * angle1 = 45 with fX = 1 and sX = 0 gives 45 - 0 = 45.
     */
    private float angleBetweenLines(float angle1, float fX, float sX) {
        angle1 = (float) Math.toRadians(angle1);
        float angle2 = (float) Math.atan2(sX, fX);

        float angle = ((float) Math.toDegrees(angle1 - angle2)) % 360;
        if (angle < -180.f) angle += 360.0f;
        if (angle > 180.f) angle -= 360.0f;

        return angle;
    }

    /**
     * Fonts load on a worker thread while the UI may already be asking for them through getFont. A
     * NullPointerException, or the IllegalStateException of getResources once detached, silently
     * ends the load, and any fonts added before it remain. mInit is
     * set on the UI thread before the preview bitmaps are drawn.
     */
    private void loadFonts() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FontLoader fontLoader = new FontLoader(getContext());
                    for (String fontName : fontLoader.getFontNames()) {
                        // One typeface per name in the loader's order; that order fixes the font
                        // indices stored in preferences and in TextData.
                        mFonts.add(fontLoader.loadTypeface(fontName));
                    }

                    mPlayerCallback.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mInit = true;
                        }
                    });

                    // Preview bitmaps are drawn on this same worker thread, after every font is
                    // loaded.
                    loadBitmaps((int) getResources().getDimension(R.dimen.text_mode_font_style_items_text_size));
                } catch (NullPointerException | IllegalStateException e) {
                }
            }
        });
        thread.start();
    }

    /**
     * Draws "Abc" in black with each font, centered horizontally. The bitmap is the text bounds
     * wide and bounds height plus half the font spacing tall, with the baseline at bounds height
     * plus a quarter spacing. For example, bounds 60x20 with spacing 28 give a 60x34 bitmap drawn
     * at (30, 27).
     */
    private void loadBitmaps(float textSize) {
        TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        Rect bounds = new Rect();
        mTextPaint.setTextSize(textSize);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        final ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (Typeface font : mFonts) {
            mTextPaint.setTypeface(font);
            int fontHeight = (int) mTextPaint.getFontSpacing();
            mTextPaint.getTextBounds("Abc", 0, "Abc".length(), bounds);

            Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height() + fontHeight / 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            canvas.drawText("Abc", bounds.width() / 2, bounds.height() + (fontHeight / 4), mTextPaint);
            bitmaps.add(bitmap);
        }

        // Bitmaps reach the shared list only on the UI thread; if the view was released meanwhile,
        // they are recycled instead.
        mPlayerCallback.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mFontBitmaps != null && mFontStyleAdapter != null) {
                    mFontBitmaps.addAll(bitmaps);
                    mFontStyleAdapter.notifyDataSetChanged();
                } else {
                    for (Bitmap bitmap : bitmaps) {
                        bitmap.recycle();
                    }
                }
            }
        });
    }

    /**
     * Swaps the toolbar and the mode panels; it does nothing once the toolbar reference is
     * released.
     */
    private void displayModes(boolean visible) {
        if (mToolbar != null) {
            if (visible) {
                mToolbar.setVisibility(View.GONE);
                mSelection.setVisibility(View.VISIBLE);
                mModeItems.setVisibility(View.VISIBLE);
            } else {
                mToolbar.setVisibility(View.VISIBLE);
                mSelection.setVisibility(View.GONE);
                mModeItems.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The three mode tabs are mutually exclusive: each selects itself and shows its own panel
        // while hiding the other two.
        switch (view.getId()) {
            case R.id.back_button_text:
                onBackPressed();
                break;
            case R.id.delete_text:
                onModified();
                mButtonHolder.setVisibility(View.INVISIBLE);
                mButtonHolderTouch.setVisibility(View.INVISIBLE);
                mRenderTextView.setVisibility(View.INVISIBLE);
                mPlayerCallback.removeCurrentText();
                mRenderTextView.setDrawLines(false);
                break;
            case R.id.play_pause_text:
                // Taps are ignored while the host reports a pause in progress.
                if (!mStatePausing) {
                    mPlayerCallback.togglePlayer();
                }
                break;
            case R.id.mode_alignment:
                view.setSelected(true);
                mFontStyles.setSelected(false);
                mColorPickerMode.setSelected(false);
                mAlignment.setSelected(true);
                mAlignItems.setVisibility(View.VISIBLE);
                mFontStyleItems.setVisibility(View.INVISIBLE);
                mColorPicker.setVisibility(View.INVISIBLE);
                break;
            case R.id.mode_font_styles:
                view.setSelected(true);
                mAlignment.setSelected(false);
                mColorPickerMode.setSelected(false);
                mAlignItems.setVisibility(View.INVISIBLE);
                mFontStyleItems.setVisibility(View.VISIBLE);
                mColorPicker.setVisibility(View.INVISIBLE);
                break;
            case R.id.mode_color_picker:
                view.setSelected(true);
                mAlignment.setSelected(false);
                mFontStyles.setSelected(false);
                mAlignItems.setVisibility(View.INVISIBLE);
                mFontStyleItems.setVisibility(View.INVISIBLE);
                mColorPicker.setVisibility(View.VISIBLE);
                break;
            case R.id.align_left:
                // Each alignment button saves its index, selects itself, deselects the other two
                // and applies the same index to the text.
                mCurrentAlignmentPosition = 0;
                updatePreferences("VIZMATO_TEXT_ALIGNMENT_INDEX", mCurrentAlignmentPosition);
                view.setSelected(true);
                mAlignCenter.setSelected(false);
                mAlignRight.setSelected(false);
                mRenderTextView.setAlignment(0);
                break;
            case R.id.align_center:
                mCurrentAlignmentPosition = 1;
                updatePreferences("VIZMATO_TEXT_ALIGNMENT_INDEX", mCurrentAlignmentPosition);
                view.setSelected(true);
                mAlignLeft.setSelected(false);
                mAlignRight.setSelected(false);
                mRenderTextView.setAlignment(1);
                break;
            case R.id.align_right:
                mCurrentAlignmentPosition = 2;
                updatePreferences("VIZMATO_TEXT_ALIGNMENT_INDEX", mCurrentAlignmentPosition);
                view.setSelected(true);
                mAlignLeft.setSelected(false);
                mAlignCenter.setSelected(false);
                mRenderTextView.setAlignment(2);
                break;
            case R.id.done_keyboard_text:
                onModified();
                mRenderTextView.setEditing(false);
                break;
            case R.id.done_button_text:
                // Marks the session as saved before taking the export path.
                mSaveEffects = true;
                getContext();
                onPositiveClicked();
                break;
        }
    }

    /**
     * apply() writes the preference in the background without waiting.
     */
    private void updatePreferences(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    @Override
    public void onBackPressed() {
        displayButtonHolder(false);
        mPlayerCallback.pausePlayer();
        if (mModified) {
            showCloseDialog();
        } else {
            onPositiveClicked();
        }
    }

    private void finishText() {
        mPlayerCallback.finishCurrentMode();
    }

    /**
     * Loads each host TextData into RenderTextView in turn and saves its rendered bitmap under the
     * text path. It computes bounds from the stored position plus layout size with the stored
     * rotation, and writes back the GL start point and exported size. RenderTextView is left
     * holding the last item.
     */
    private void exportText() {
        ArrayList<TextData> arrayList = mPlayerCallback.getTextDataArray();
        for (TextData data : arrayList) {
            mRenderTextView.setTextData(data);
            data.saveBitmap(mRenderTextView.getTextBitmap(), EffectResources.getTextPath());

            RectF textBounds = new RectF(data.getX(), data.getY(), data.getX() + mRenderTextView.getLayoutWidth(), data.getY() + mRenderTextView.getLayoutHeight());
            mRenderTextView.updateBounds(textBounds, data.getRotation());

            data.setGlPointX(mRenderTextView.getStartX());
            data.setGlPointY(mRenderTextView.getStartY());
            data.setTextWidth(mRenderTextView.getExportedWidth());
            data.setTextHeight(mRenderTextView.getExportedHeight());
            data.setCalloutEnabled(true);
        }

        finishText();
    }

    @Override
    public void setPlaying(boolean playing) {
        if (mRenderTextView != null) {
            mRenderTextView.setPlaying(playing);
        }

        updateUI(playing);

        if (playing) {
            displayButtonHolder(false);
        }
    }

    @Override
    public void onSizeUpdated(int width, int height) {
        mPlayerWidth = width;
        mPlayerHeight = height;

        mPlayerCallback.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mRenderTextView != null) {
                    mRenderTextView.setLayoutSize(mPlayerWidth, mPlayerHeight, 0);
                    mRenderTextView.setMaximumHeight(mPlayerHeight);
                    mRenderTextView.setMaximumWidth(mPlayerWidth);
                }
            }
        });
    }

    @Override
    public void setPlayerCallback(DZPlayerCallback playerCallback) {
        mPlayerCallback = playerCallback;
    }

    @Override
    public void onPermissionsGranted() {
        ArrayList<TextData> arrayList = mPlayerCallback.getTextDataArray();
        if (arrayList.size() > 0) {
            mBackupTextData = new ArrayList<>();
            mBackupTrackSegments = mPlayerCallback.getDuplicateTracks();
        }

        for (TextData textData : arrayList) {
            TextData copy = new TextData(textData);
            mBackupTextData.add(copy);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mPlayerCallback = (DZPlayerCallback)getActivity();
    }

    private static class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

    @Override
    public void onEffectConflict() {
        updateTextSelected(false);
        setTextData(null);
    }

    @Override
    public void onEosReached() {
        mPlayerCallback.seekTo(0);
        updateTextSelected(false);
        setTextData(null);
    }

    @Override
    public void setPausing(boolean pausing) {
        mStatePausing = pausing;
    }

    /**
     * Cancels any running button animation first. When playing and not pausing, the button
     * flashes: it grows from 0 to 1.5 while fading over 500 ms, then is hidden and reset to full
     * size. Otherwise it shows paused, growing from 0 to 1 and from half to full alpha. Nothing
     * happens while typing.
     */
    private void updateUI(boolean state) {
        mPlayPauseButton.animate().cancel();

        if (!mRenderTextView.isEditing()) {
            if (state && !mStatePausing) {
                mPlayPauseButton.setSelected(false);
                mPlayPauseButton.setVisibility(View.VISIBLE);
                mPlayPauseButton.setAlpha(1.0f);
                mPlayPauseButton.setScaleX(0);
                mPlayPauseButton.setScaleY(0);

                mPlayPauseButton.animate().alpha(0.0f).scaleX(1.5f).scaleY(1.5f).setDuration(500).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayPauseButton != null) {
                            mPlayPauseButton.setVisibility(View.GONE);
                            mPlayPauseButton.setAlpha(1.0f);
                            mPlayPauseButton.setScaleX(1.0f);
                            mPlayPauseButton.setScaleY(1.0f);
                        }
                    }
                }).start();

            } else {
                mPlayPauseButton.setSelected(true);
                mPlayPauseButton.setVisibility(View.VISIBLE);
                mPlayPauseButton.setAlpha(0.5f);
                mPlayPauseButton.setScaleX(0);
                mPlayPauseButton.setScaleY(0);
                mPlayPauseButton.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(500).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                    }
                }).start();
            }
        }
    }

    private void updateTextSelected(boolean selected) {
        mPlayerCallback.updateTextSelected(selected);
    }

    /**
     * Shows one preview bitmap per loaded font. The row at mCurrentFontPosition is tinted pink and
     * the others black. The first and last rows use half the first-padding dimension on each side
     * and the others half the item padding; for example, a 24 px dimension gives 12 px per side.
     */
    private class FontStyleBitmapAdapter extends RecyclerView.Adapter<FontStyleBitmapAdapter.FontStyleViewHolder> {

        private List<Bitmap> mBitmapFonts;
        /**
         * Becomes true on touch down and false on any move, so onTouch treats only a still finger
         * as a tap.
         */
        private boolean mShouldClick = false;

        private int mItemsMarginStart;
        private int mFirstItemMarginStart;
        private int mClickedColor;

        private final static boolean VERBOSE = false;

        FontStyleBitmapAdapter(List<Bitmap> bitmapFonts) {
            mBitmapFonts = bitmapFonts;

            mFirstItemMarginStart = ((int) getResources().getDimension(R.dimen.text_mode_font_style_first_padding_start)) / 2;
            mItemsMarginStart = ((int) getResources().getDimension(R.dimen.text_mode_font_style_items_padding_start)) / 2;
            mClickedColor = ContextCompat.getColor(getContext(), R.color.app_accent_pink);
        }

        class FontStyleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {

            ImageView imageView;
            LinearLayout mTextViewHolder;

            FontStyleViewHolder(View itemView) {
                super(itemView);

                imageView = (ImageView) itemView.findViewById(R.id.font_style_image_view);
                mTextViewHolder = (LinearLayout) itemView.findViewById(R.id.text_view_holder);
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mShouldClick = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mShouldClick = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mShouldClick) {
                            int position = getLayoutPosition();
                            mRenderTextView.setFont(mFonts.get(position));
                            if (mCurrentFontPosition > -1)
                                notifyItemChanged(mCurrentFontPosition);
                            mCurrentFontPosition = position;
                            updatePreferences("VIZMATO_TEXT_FONT_INDEX", mCurrentFontPosition);
                            notifyItemChanged(mCurrentFontPosition);
                        }
                        break;
                }
                return true;
            }

            @Override
            public void onClick(View v) {
                int position = getLayoutPosition();
                mRenderTextView.setFont(mFonts.get(position));
                mRenderTextView.setFontIndex(position);
                if (mCurrentFontPosition > -1)
                    notifyItemChanged(mCurrentFontPosition);
                mCurrentFontPosition = position;
                updatePreferences("VIZMATO_TEXT_FONT_INDEX", mCurrentFontPosition);
                notifyItemChanged(mCurrentFontPosition);
            }
        }

        @Override
        public FontStyleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.text_font_styles_recycler_item, parent, false);
            FontStyleViewHolder viewHolder = new FontStyleViewHolder(v);
            // Only the click listener is installed on the row; selection runs through onClick.
            v.setOnClickListener(viewHolder);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(FontStyleViewHolder holder, int position) {
            holder.imageView.setImageBitmap(mBitmapFonts.get(position));

            if (position == mCurrentFontPosition) {
                holder.imageView.setColorFilter(mClickedColor);
            } else {
                holder.imageView.setColorFilter(Color.BLACK);
            }

            if (position == 0) {
                holder.mTextViewHolder.setPadding(mFirstItemMarginStart, 0, mFirstItemMarginStart, 0);
            } else if (position == mBitmapFonts.size() - 1) {
                holder.mTextViewHolder.setPadding(mFirstItemMarginStart, 0, mFirstItemMarginStart, 0);
            } else {
                holder.mTextViewHolder.setPadding(mItemsMarginStart, 0, mItemsMarginStart, 0);
            }
        }

        @Override
        public int getItemCount() {
            return mBitmapFonts.size();
        }

        /**
         * Clears the shared list and drops the reference; getItemCount cannot be called after
         * this.
         */
        public void onDestroy() {
            mBitmapFonts.clear();
            mBitmapFonts = null;
        }
    }
}
