/*
 * Holds one promoted app entry as built from remote config and read by MoreAppDialog and
 * RemotesMoreApp. Every field is set in the constructor and has a plain getter and setter.
 */
package com.video.star.moreapp;

public class MoreAppObject {

    /**
     * The package value passed to ToolsAll.checkInstalled and ToolsAll.launchToMarketAppPro.
     */
    private String pkm;
    private String linkIcon;
    private String des;
    private String linkBanner;
    private String name;
    private int priority;
    /**
     * Rating and download count are kept as strings so they can go straight into TextView.setText.
     */
    private String mNumberRate;
    private String mTotalDownload;
    /**
     * Argument order matters: priority is sixth, and numberRate and totalDownload go to the
     * m-prefixed fields.
     */
    public MoreAppObject(String pkm, String linkIcon, String des, String linkBanner, String name, int priority, String numberRate, String totalDownload) {
        this.pkm = pkm;
        this.linkIcon = linkIcon;
        this.des = des;
        this.linkBanner = linkBanner;
        this.name = name;
        this.priority = priority;
        this.mNumberRate = numberRate;
        this.mTotalDownload = totalDownload;
    }
    public String getPkm() {
        return pkm;
    }

    public void setPkm(String pkm) {
        this.pkm = pkm;
    }

    public String getLinkIcon() {
        return linkIcon;
    }

    public void setLinkIcon(String linkIcon) {
        this.linkIcon = linkIcon;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getLinkBanner() {
        return linkBanner;
    }

    public void setLinkBanner(String linkBanner) {
        this.linkBanner = linkBanner;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getmNumberRate() {
        return mNumberRate;
    }

    public void setmNumberRate(String mNumberRate) {
        this.mNumberRate = mNumberRate;
    }

    public String getmTotalDownload() {
        return mTotalDownload;
    }

    public void setmTotalDownload(String mTotalDownload) {
        this.mTotalDownload = mTotalDownload;
    }
}
