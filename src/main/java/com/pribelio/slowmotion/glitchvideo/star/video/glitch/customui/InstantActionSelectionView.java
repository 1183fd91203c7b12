/*
 * A FrameLayout that holds two mode buttons at the same x and a "more" view, and places an
 * attached RecyclerView and an overlay next to them. Only the button of the selected mode is
 * opaque. Tapping either button cross-fades them and plays the InstantActionRecyclerView exit
 * animation. Its end callback then flips selectedMode, notifies every ModeListener and posts the
 * entry animation. Positions come from dimension resources in the constructor, are mirrored across
 * the screen width when GlitchStarUtils.isLanguageFirst() is true, and are reapplied for rotations
 * 90 and 270. selectedMode and isExpanded are static, so every instance shares them and each
 * construction resets them.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;

public class InstantActionSelectionView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "InstantActionSelectionView";

    /**
     * onModeChanged fires on every setSelectedMode call and once right after registration.
     */
    public interface ModeListener {

        public void onModeChanged(final int mode);
        public void onOverlayRecyclerOverlay();
    }

    public interface SelectionModeCallback {
    }

    /**
     * Duplicates are not checked; listeners are notified in the order they were added.
     */
    private ArrayList<ModeListener> modeListeners = new ArrayList<ModeListener>();

    private RecyclerView recyclerView;
    private View recyclerOverlay;

    /**
     * Mode 0 shows the video button and mode 1 the audio button; any other value leaves button
     * alpha as it is.
     */
    private static int selectedMode = 0;
    /**
     * Chooses the branch in animateLayout; selectMode clears it.
     */
    private static boolean isExpanded = false;

    private ImageButton videoFxButton;
    private ImageButton audioFxButton;
    private View moreOptionsButton;

    /**
     * Three evenly spaced button slots, the expanded ones starting after the more button and the
     * collapsed ones after the mode button.
     */
    private float[] expandedXPositions;
    private float[] collapsedXPositions;

    /**
     * Angle in degrees; 90 and 270 use the landscape offsets.
     */
    private int rotation = 0;

    /**
     * x of the more button in portrait, and the base for listX.
     */
    private float overlayX;
    /**
     * x shared by both mode buttons while not expanded.
     */
    private float rtlButtonX;
    private float listX;
    private float listXLand;

    private float buttonTopY;
    private float buttonBottomY;

    private float moreButtonTopY;
    private float moreButtonBottomY;
    private float moreButtonX;

    /**
     * Milliseconds for the first fade-in; it must be set before the runnable posted by
     * setRecyclerView runs.
     */
    private int fadeDuration = 500;

    public InstantActionSelectionView(Context context) {
        this(context, null);
    }

    public InstantActionSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        selectedMode = 0;
        isExpanded = false;

        final int marginLeft = (int) getResources().getDimension(R.dimen.ia_margin_left);
        final int buttonWidth = (int) getResources().getDimension(R.dimen.ia_button_width);
        final int marginBetweenItems = (int) getResources().getDimension(R.dimen.ia_item_margin_normal);
        final int marginBetweenFirstItem = (int) getResources().getDimension(R.dimen.ia_item_margin_first_start);
        final int modeImageSize = (int) getResources().getDimension(R.dimen.ia_mode_image_size);
        final int moreOptionWidth = (int) getResources().getDimension(R.dimen.ia_more_option_width);
        final int moreOptionHeight = (int) getResources().getDimension(R.dimen.ia_more_option_height);

        // Truncated to a whole pixel, then kept as a float.
        final float moreOptionMarginLeft = (int) getResources().getDimension(R.dimen.ia_more_option_margin_left);

        int startPositionAudioIcon = (marginLeft+buttonWidth+marginBetweenFirstItem);

        // Centers the image inside the button width; a 60 px button with a 40 px image gives 10.
        float modeImageInset = (buttonWidth - modeImageSize)/2.0f;
        float moreOptionInset = (buttonWidth - moreOptionWidth)/2.0f;

        final int listMargin = (int) getResources().getDimension(R.dimen.ia_item_margin_start);

        overlayX = (int) (marginLeft+buttonWidth+moreOptionMarginLeft);

        final int screenWidth = GlitchStarUtils.getDisplayMetrics(getContext()).widthPixels;

        // Mirrors the x across the screen width.
        if(GlitchStarUtils.isLanguageFirst()) overlayX = screenWidth-overlayX;

        final float topMargin = (int) getResources().getDimension(R.dimen.ia_margin_top);
        final float topMarginLand = (int) getResources().getDimension(R.dimen.ia_margin_top_land);

        buttonTopY = topMargin + modeImageInset;
        // The bottom variant uses the landscape top margin.
        buttonBottomY = topMarginLand + modeImageInset;

        moreButtonTopY = topMargin + (buttonWidth - moreOptionHeight)/2.0f;
        moreButtonBottomY = topMarginLand + buttonWidth + moreOptionMarginLeft - ((moreOptionHeight-moreOptionWidth)/2.0f);
        moreButtonX = marginLeft + moreOptionInset;
        if(GlitchStarUtils.isLanguageFirst()) moreButtonX = screenWidth-moreButtonX;

        // Based on the overlay position after the optional right-to-left mirroring
        int startPositionVideoIcon = (int) (overlayX + moreOptionWidth + marginBetweenFirstItem);

        // Equals marginLeft plus the centering inset.
        rtlButtonX = marginLeft + (buttonWidth / 2.0f) - (modeImageSize/2.0f);
        listX = overlayX + moreOptionWidth + listMargin;
        listXLand = (int) getResources().getDimension(R.dimen.ia_list_margin_start_land);
        if(GlitchStarUtils.isLanguageFirst()){
            // Also subtracts the image size so the mirrored image covers the same span.
            rtlButtonX = screenWidth - rtlButtonX - modeImageSize;

            // In the mirrored layout, the list starts at the left edge.
            listX = 0;
            listXLand = 0;
        }

        videoFxButton = new ImageButton(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(modeImageSize, modeImageSize);
        videoFxButton.setBackgroundResource(R.drawable.videofx_icon_new);
        addView(videoFxButton, params);
        videoFxButton.setOnClickListener(this);
        videoFxButton.setAlpha(1.0f);

        // Slots are start, start+size+margin and start+2*(size+margin), using shifts for the
        // doubling; start 100, size 40 and margin 10 give 100, 150 and 200.
        expandedXPositions = new float[]{
                (float) startPositionVideoIcon,
                startPositionVideoIcon + modeImageSize + marginBetweenItems,
                startPositionVideoIcon + (modeImageSize << 1) +(marginBetweenItems << 1)
        };

        collapsedXPositions = new float[]{
                (float) startPositionAudioIcon,
                startPositionAudioIcon + modeImageSize + marginBetweenItems,
                startPositionAudioIcon + (modeImageSize << 1) + (marginBetweenItems << 1)
        };

        if(GlitchStarUtils.isLanguageFirst()){
            for(int i=0;i<expandedXPositions.length;i++){
                final float t = expandedXPositions[i];
                // Mirrors each slot: x' = screenWidth - x - size.
                expandedXPositions[i] = screenWidth - t - modeImageSize;
            }

            for(int i=0;i<collapsedXPositions.length;i++){
                final float t = collapsedXPositions[i];
                collapsedXPositions[i] = screenWidth - t - modeImageSize;
            }
        }



        audioFxButton = new ImageButton(context);
        params = new FrameLayout.LayoutParams(modeImageSize, modeImageSize);
        audioFxButton.setBackgroundResource(R.drawable.audiofx_icon_new);
        addView(audioFxButton, params);
        audioFxButton.setOnClickListener(this);
        audioFxButton.setAlpha(1.0f);

        moreOptionsButton = new View(context);
        params = new FrameLayout.LayoutParams(moreOptionWidth, moreOptionHeight);
        moreOptionsButton.setBackground(GlitchStarUtils.getDrawableCompat(context, R.drawable.more_button, context.getResources()));
        addView(moreOptionsButton, params);

        // Both buttons share one x; alpha decides which one shows.
        videoFxButton.setX(rtlButtonX);
        audioFxButton.setX(rtlButtonX);

        updateButtonAlpha();

        // Posted because the 270° branch needs view heights, which are zero before layout.
        post(new Runnable() {
            @Override
            public void run() {
                updatePositions();
            }
        });
    }

    public void setInitFadeDuration(final int duration){
        fadeDuration = duration;
    }

    @Override
    public void onClick(View v) {

        // Both buttons toggle the mode in the same way.
        if(v.equals(videoFxButton)){

            toggleMode();

        } else if(v.equals(audioFxButton)){
            toggleMode();
        }
    }

    /**
     * Changes the mode at once, notifying listeners without the item animation, then animates the
     * collapsed layout over 500 ms.
     */
    public void selectMode(final int mode){


        setSelectedMode(mode);
        isExpanded = false;
        animateLayout(true);
    }

    /**
     * Listeners are notified even when the mode is unchanged.
     */
    public void setSelectedMode(final int mode){
        selectedMode = mode;

        updateButtonAlpha();

        for(ModeListener listener : modeListeners){
            listener.onModeChanged(selectedMode);
        }
    }

    public static int getSelectedMode(){
        return selectedMode;
    }

    public void notifyOverlayTapped(){

        for(ModeListener listener : modeListeners){
            listener.onOverlayRecyclerOverlay();
        }
    }

    /**
     * A tap on the overlay goes to every ModeListener. The posted update copies the list x, so
     * recyclerView must be set before it runs.
     */
    public void setRecyclerViewOverlay(View overlay){
        recyclerOverlay = overlay;
        recyclerOverlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyOverlayTapped();
            }
        });

        recyclerOverlay.post(updateOverlayPosition);
    }

    public void setEnableRecyclerViewOverlay(final boolean enabled){
        if(recyclerOverlay != null) {

            if(enabled){
                recyclerOverlay.setVisibility(VISIBLE);
                recyclerOverlay.post(updateOverlayPosition);
            } else {
                recyclerOverlay.setVisibility(GONE);
            }
        }
    }

    /**
     * Acts only on a change; each child is rotated in place and its y is recomputed.
     */
    public void setAngle(final int angle){
        if(rotation != angle){
            rotation = angle;
            videoFxButton.setRotation(angle);
            audioFxButton.setRotation(angle);
            moreOptionsButton.setRotation(angle);

            updatePositions();
        }
    }

    /**
     * At 270° the offsets are measured from the bottom, y = height - offset - childHeight,
     * mirroring the 90° layout vertically; any other angle uses the portrait values.
     */
    private void updatePositions(){
        if(rotation == 90) {
            videoFxButton.setY(buttonBottomY);
            audioFxButton.setY(buttonBottomY);

            moreOptionsButton.setY(moreButtonBottomY);
            moreOptionsButton.setX(moreButtonX);
        } else if(rotation == 270){
            videoFxButton.setY(getHeight()-buttonBottomY-videoFxButton.getHeight());
            audioFxButton.setY(getHeight()-buttonBottomY-audioFxButton.getHeight());

            moreOptionsButton.setY(getHeight()-moreButtonBottomY-moreOptionsButton.getHeight());
            moreOptionsButton.setX(moreButtonX);

        } else {
            videoFxButton.setY(buttonTopY);
            audioFxButton.setY(buttonTopY);

            moreOptionsButton.setX(overlayX);
            moreOptionsButton.setY(moreButtonTopY);
        }
    }

    public void setRecyclerView(RecyclerView recycler){

        this.recyclerView = recycler;

        // Posted so that x is applied after layout; both the list and this view then fade to full
        // alpha.
        this.recyclerView.post(new Runnable() {
            @Override
            public void run() {


                if(rotation == 90 || rotation == 270) {
                    recyclerView.setX(listXLand);
                } else {
                    recyclerView.setX(listX);
                }

                recyclerView.animate().alpha(1.0f).setDuration(fadeDuration).start();
                InstantActionSelectionView.this.animate().alpha(1.0f).setDuration(fadeDuration).start();
            }
        });
    }

    /**
     * Returns unless the list is an InstantActionRecyclerView. newMode only drives the cross-fade;
     * selectedMode changes in animationEndCallback, which works out the same flip. The callback
     * can be set after animateItemsIn because the end action reads the field only when it runs.
     */
    private void toggleMode(){

        if(!(recyclerView instanceof InstantActionRecyclerView)) return;

        final int newMode = (selectedMode == 1 ? 0 : 1);


        if(newMode == 0){
            audioFxButton.animate().alpha(0.0f).setDuration(250).start();
            videoFxButton.animate().alpha(1.0f).setDuration(250).start();
        } else {
            audioFxButton.animate().alpha(1.0f).setDuration(250).start();
            videoFxButton.animate().alpha(0.0f).setDuration(250).start();
        }

        InstantActionRecyclerView ia = (InstantActionRecyclerView) recyclerView;
        ia.animateItemsIn(false);
        ia.setAnimationCallback(animationEndCallback);
    }
    /**
     * Flips the mode, which notifies listeners; for InstantActionRecyclerView this resets it to
     * page 0. The entry animation is then posted so it runs after the new items are laid out.
     */
    private Dismissable animationEndCallback = new Dismissable() {
        @Override
        public void dismiss() {
            final int newMode = (selectedMode == 1 ? 0 : 1);
            setSelectedMode(newMode);

            if(recyclerView instanceof InstantActionRecyclerView) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        ((InstantActionRecyclerView) recyclerView).animateItemsIn(true);
                    }
                });
            }

        }
    };

    /**
     * Duration is 500 ms when smooth and 0 otherwise. Expanded hides the more button and moves the
     * buttons to collapsed slots in landscape and expanded slots otherwise. It also moves the list
     * and overlay to their own width plus listX plus 1. Collapsed brings everything back to
     * rtlButtonX and listX or listXLand.
     */
    private void animateLayout(final boolean smooth){
        int duration = (smooth ? 500 : 0);

        if(isExpanded){
            moreOptionsButton.animate().setDuration(duration).alpha(0.0f).start();
            if(rotation == 90 || rotation == 270) {
                videoFxButton.animate().setDuration(duration).x(collapsedXPositions[0]).start();
                audioFxButton.animate().setDuration(duration).x(collapsedXPositions[1]).start();
            } else {
                videoFxButton.animate().setDuration(duration).x(expandedXPositions[0]).start();
                audioFxButton.animate().setDuration(duration).x(expandedXPositions[1]).start();
            }

            if(recyclerView != null) {

                if(rotation == 90 || rotation == 270) {
                    recyclerView.animate().setDuration(duration).x(recyclerView.getWidth() + listXLand + 1).start();

                    if (recyclerOverlay != null)
                        recyclerOverlay.animate().setDuration(duration).x(recyclerView.getWidth() + listXLand + 1).start();
                } else {
                    recyclerView.animate().setDuration(duration).x(recyclerView.getWidth() + listX + 1).start();

                    if (recyclerOverlay != null)
                        recyclerOverlay.animate().setDuration(duration).x(recyclerView.getWidth() + listX + 1).start();
                }
            }

        } else {
            moreOptionsButton.animate().setDuration(duration).alpha(1.0f).start();
            videoFxButton.animate().setDuration(duration).x(rtlButtonX).start();
            audioFxButton.animate().setDuration(duration).x(rtlButtonX).start();

            if(recyclerView != null){

                if(rotation == 90 || rotation == 270) {
                    recyclerView.animate().setDuration(duration).x(listXLand).start();

                    if(recyclerOverlay != null) recyclerOverlay.animate().setDuration(duration).x(listXLand).start();
                } else {
                    recyclerView.animate().setDuration(duration).x(listX).start();

                    if(recyclerOverlay != null) recyclerOverlay.animate().setDuration(duration).x(listX).start();
                }
            }
        }


    }

    /**
     * Applies the current state without animation.
     */
    public void refreshLayout(){


        updateButtonAlpha();
        animateLayout(false);
    }

    private void updateButtonAlpha(){

        if(selectedMode == 0){
            audioFxButton.setAlpha(0.0f);
            videoFxButton.setAlpha(1.0f);
        } else if(selectedMode == 1){
            videoFxButton.setAlpha(0.0f);
            audioFxButton.setAlpha(1.0f);
        }

        requestLayout();
    }

    /**
     * Sends the current mode to the new listener at once.
     */
    public void addModeListener(ModeListener listener){
        modeListeners.add(listener);
        listener.onModeChanged(selectedMode);
    }

    public void setSelectionModeCallback(final SelectionModeCallback cb){

    }

    /**
     * Requires both recyclerOverlay and recyclerView to be set.
     */
    private Runnable updateOverlayPosition = new Runnable() {
        @Override
        public void run() {
            recyclerOverlay.setX(recyclerView.getX());
        }
    };

}
