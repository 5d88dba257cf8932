package com.ixralor.tenaliramanstories.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one category entry; it reads the same keys that Video uses for its category
 * fields.
 */
public class Category {

    /**
     * The id is read as a string under "cid", so lookups must compare strings, not numbers.
     */
    @SerializedName("cid")
    private String catId;

    public String getCatId() {
        return catId;
    }

    @SerializedName("category_name")
    private String catName;

    public String getCatName() {
        return catName;
    }

    @SerializedName("category_image")
    private String catImage;

    public String getCatImage() {
        return catImage;
    }

    /**
     * The full image and the thumbnail come from separate keys, and either may be null when its
     * key is missing.
     */
    @SerializedName("category_image_thumb")
    private String catImageThumbnail;

    public String getCatImageThumbnail() {
        return catImageThumbnail;
    }
}
