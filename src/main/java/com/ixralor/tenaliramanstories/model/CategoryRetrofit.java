package com.ixralor.tenaliramanstories.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wrapper for a response whose category list sits under the "VIMEO_APP" key.
 */
public class CategoryRetrofit {
    /**
     * Null, not an empty list, when the response has no "VIMEO_APP" key.
     */
    @SerializedName("VIMEO_APP")
    private List<Category> category;

    public List<Category> getCategory() {
        return category;
    }
}
