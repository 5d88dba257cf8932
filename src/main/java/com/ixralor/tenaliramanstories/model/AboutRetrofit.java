package com.ixralor.tenaliramanstories.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wrapper for a response whose about list sits under the "VIMEO_APP" key.
 */
public class AboutRetrofit {
    /**
     * Null, not an empty list, when the response has no "VIMEO_APP" key.
     */
    @SerializedName("VIMEO_APP")
    private List<About> about;

    public List<About> getAbout() {
        return about;
    }
}
