package com.ixralor.tenaliramanstories.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wrapper for a response whose banner list sits under the "VIMEO_APP" key.
 */
public class BannerRetrofit {
    /**
     * Null when the response lacks the "VIMEO_APP" key; the setter can replace the list after
     * parsing.
     */
    @SerializedName("VIMEO_APP")
    private List<Banner> banner;

    public List<Banner> getBanner() {
        return banner;
    }

    public void setBanner(List<Banner> banner) {
        this.banner = banner;
    }
}
