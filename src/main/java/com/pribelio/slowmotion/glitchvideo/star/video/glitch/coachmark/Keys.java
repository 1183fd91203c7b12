/*
 * Holds shared string constants, split by value into names prefixed with "identifier" and plain
 * names. Every field is public static but not final, so any code can reassign one and all later
 * readers see the new value; the compiler also won't inline these values, so each read fetches the
 * current field.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark;

public class Keys {
    public static String clipFabIdentifier = "identifierClipFab";
    public static String musicFabIdentifier = "identifierMusicFab";
    public static String filterFlavourIndicatorIdentifier = "identifierFilterFlavourIndicator";
    public static String musicButtonIdentifier = "identifierMusicButton";
    public static String startRecordingIdentifier = "identifierStartRecording";
    public static String screenResolutionIdentifier = "identifierScreenResolution";
    public static String stopRecordingIdentifier = "identifierStopRecording";
    /**
     * These two values differ only by the "identifier" prefix, and String comparison is exact, so
     * swapping one for the other gives a different name.
     */
    public static String coachMarkOverlayIdentifier = "identifierCoachMarkOverlay";
    public static String coachMarkOverlay = "coachMarkOverlay";
    public static String gifCoachMark = "GIF_coachMark";
    public static String musicSelection = "MusicSelection";
    public static String numOfVideoCreated = "numOfVideoCreated";
    /**
     * volumeBalanceKey and volumeBalance hold two different strings.
     */
    public static String volumeBalanceKey = "volumeBalanceKey";
    public static String spinnerMusicSelection = "spinnerMusicSelection";
    public static String volumeBalance = "volumeBalance";
    public static String noMusic = "noMusic";
    public static String musicStartPoint = "musicStartPoint";
    /**
     * These values end in lowercase "start" and "stop", unlike the field names, so code that
     * retypes the literal instead of reading the field must match that casing exactly.
     */
    public static String textEditorStart = "textEditorstart";
    public static String textEditorStop = "textEditorstop";
    public static String preLoadedVideoEnable = "preLoadedVideoEnable";
    public static String fabReverse = "fabReverse";
    public static String textReverse = "textReverse";
    public static String clipReverse = "clipReverse";
    public static String musicReverse = "musicReverse";
    /**
     * Unlike most values here, these begin with an uppercase letter.
     */
    public static String clipEditorStart = "ClipEditorStart";
    public static String clipEditorStop = "ClipEditorStop";
    public static String musicSelected = "musicSelected";
    public static String videoEditing = "VideoEditing";
    public static String textIndicatorStartIdentifier = "identifierTextIndicatorStart";
    public static String textIndicatorStopIdentifier = "identifierTextIndicatorStop";
    public static String helpButtonIdentifier = "identifierHelpButton";
    public static String clipEditorIdentifier = "identifierClipEditor";
    public static String textIndicatorStoryIdentifier = "identifierTextIndicatorStory";
    public static String fabIdentifier = "identifierFab";
    public static String reverseFabIdentifier = "identifierReverseFab";
    public static String textFabIdentifier = "identifierTextFab";


}
