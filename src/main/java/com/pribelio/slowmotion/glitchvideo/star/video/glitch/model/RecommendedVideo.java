package com.pribelio.slowmotion.glitchvideo.star.video.glitch.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the recommended-video list the server sends (stored as JSON in AppPreferences).
 * The duration is the text shown on the card, e.g. "0:15".
 */
public class RecommendedVideo {

    @SerializedName("id")
    private String id;
    @SerializedName("video_id")
    private String videoId;
    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;
    @SerializedName("duration")
    private String duration;

    public String getId() {
        return id;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /** The video's location, which is its URL. */
    public String getPath() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getDuration() {
        return duration;
    }
}
