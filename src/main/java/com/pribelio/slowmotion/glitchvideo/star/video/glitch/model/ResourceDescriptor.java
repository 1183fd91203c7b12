package com.pribelio.slowmotion.glitchvideo.star.video.glitch.model;

/**
 * A plain bundle of public fields that names a resource by path, URL, id and source, tagged with a
 * ThumbnailGeneratorType; it has no behavior.
 */
class ResourceDescriptor {
    public ThumbnailGeneratorType type;
    public String localPath;
    public String name;
    public String url;
    public String thumbnailUrl;
    public String id;
    public String source;
    public String flag;
    public String extra;
}
