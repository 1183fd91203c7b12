/*
 * Declares, on top of ClipController, the calls a player host offers its editing fragments. These
 * cover playback control (play, pause, toggle, restart, seek), edits to the timeline's cut
 * segments, tracks and text overlays, animators for screen transitions, and screen and preview
 * sizes. All behaviour lives in the implementing class. The parameter types tie the calls
 * together: CutSegment lists are read and handed back, and Track and TextData lists travel in
 * pairs.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.animation.Animator;
import android.view.View;

import com.obnevex.multimedia.timeline.CutSegment;
import com.obnevex.multimedia.timeline.Timeline;
import com.obnevex.multimedia.timeline.TextData;
import com.obnevex.multimedia.timeline.Track;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAEditActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.playback.ClipController;

import java.util.ArrayList;
import java.util.HashMap;

public interface DZPlayerCallback extends ClipController {

    void onCutSegment(boolean state);

    boolean isPaused();

    AAEditActivity.GIF_EDIT_MODE getGifEditMode();

    void refreshFrame();

    Timeline getMovie();

    void changeToGifPreviewMode();

    Animator getExportCloseAnimator(int mode);

    void updateCutSegment(ArrayList<CutSegment> cutArray);

    /**
     * Returns the same CutSegment list type that updateCutSegment and checkChangeInClip take, so a
     * caller can read segments, edit them and compare or apply them.
     */
    ArrayList<CutSegment> getDuplicateCutTracks();

    void updateOverlay();

    Animator getGifTextKeyboardOpen();

    Animator getGifTextCloseAnimator();

    void updateActiveFlavour();

    ArrayList<Track> getDuplicateTracks();

    void updateCurrentTextEffect();

    boolean isGIFEditing();

    void selectTextFilter(int index, TextData textData);

    void removeFilter(int index);

    void exportVideo();

    boolean checkChangeInClip(ArrayList<CutSegment> cutArray);

    void playPlayer();

    boolean isPlaying();

    void pausePlayer();

    void togglePlayer();

    void restartPlayer();

    void removeCurrentText();

    boolean isCurrentModeIsGIF();

    int getPreviewHeight();

    void playGifPlayer();

    void pauseGifPlayer();

    long getCurrentTimestamp();

    void deleteTextLastOpenSegment();

    void removeLastText();

    void updateTextOverlay(boolean state, long currentTimeStamp);

    /**
     * Track and TextData lists arrive together. getDuplicateTracks and getTextDataArray return the
     * same two types.
     */
    void updateTextTracks(ArrayList<Track> track, ArrayList<TextData> textData);

    void closeOpenVideoEffect();

    void closeOpenAudioEffect();

    void closeOpenTextEffect(TextData textData);

    void closeOpenCut();

    void setMixFactor(int currentProgress);

    void setClipMode(boolean enable);

    void updateTextSelected(boolean state);

    void showFab(boolean forceHideFab, boolean shouldAnimateOnFabHide);
    void removeAllText();

    ArrayList<Animator> getParentAnimator();

    void onOverlayClicked();

    void setDrawText(boolean drawText);

    void selectFilter(HashMap<String, Object> filter);

    void removeCurrentFilter();

    /**
     * Timeline positions are long values here, in previewVideoFrame and updateTextOverlay, and
     * from getCurrentTimestamp.
     */
    void seekTo(long progress);

    void onAnimationFinished();

    ArrayList<TextData> getTextDataArray();

    Animator getObjectAnimatorForRecyclerView(float currentDimen);

    int getScreenHeight();

    int getScreenWidth();

    void onFragmentCreated();

    void onModeChanged(int mode);

    /**
     * Takes visibility, a product name, a vertical position, an untyped filter descriptor and a
     * flag to force the prompt hidden.
     */
    void showPurchaseCTA(boolean toBeSeen, String productName, float yPosition, Object filterInfo, boolean forceHideCTA);

    void finishCurrentMode();

    ArrayList<Animator> getTimelineControllerSlideupAnimation();

    float getPlayerTopMargin();

    float getPlayerTop();

    void resizePreviewHeight(int playerHeight);

    void showClipPPButton(boolean show);

    void onKeyboardToggled(boolean isKeyboardShowing);

    void runOnUIThread(Runnable mRunnable);

    void addClipsFromLibrary();

    void previewVideoFrame(long clickedPos, boolean state);

    View getGLSurfaceView();
}
