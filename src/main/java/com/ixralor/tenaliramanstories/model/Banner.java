/*
 * A Gson data holder for one banner: Gson matches each JSON key named in @SerializedName to the
 * private field under it, and the getters and setters only read and write those four strings.
 */
package com.ixralor.tenaliramanstories.model;

import com.google.gson.annotations.SerializedName;

public class Banner {

    @SerializedName("id")
    private String bannerid;

    public String getBannerid() {
        return bannerid;
    }

    public void setBannerid(String bannerid) {
        this.bannerid = bannerid;
    }

    @SerializedName("banner_name")
    private String bannerName;

    public String getBannerName() {
        return bannerName;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    @SerializedName("banner_image")
    private String bannerImage;

    public String getBannerImage() {
        return bannerImage;
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }

    /**
     * The JSON key banner_url is stored under the name showad, so its getter and setter use that
     * name too.
     */
    @SerializedName("banner_url")
    private String showad;

    public String getShowad() {
        return showad;
    }

    public void setShowad(String showad) {
        this.showad = showad;
    }

}
