/*
 * Mutable holder for one update offer: the caller fills title, description, status, link, force
 * flag and version code through setters, each of which stores its argument as given, without
 * checks.
 */
package com.video.star.updateapp;

/**
 * The update offer from the remote config's "updatev" entry (see ConfigFlurry).
 */
public class UpdatedModel {
    private String title;
    private String des;
    private int status;
    private String url;
    private boolean force;
    private int versionCode;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
