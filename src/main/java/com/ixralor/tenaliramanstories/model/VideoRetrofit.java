package com.ixralor.tenaliramanstories.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wrapper for a response whose videos list sits under the "VIMEO_APP" key.
 */
public class VideoRetrofit {
    /**
     * Null, not an empty list, when the response has no "VIMEO_APP" key.
     */
    @SerializedName("VIMEO_APP")
    private List<Video> videos;

    public List<Video> getVideos() {
        return videos;
    }
}
