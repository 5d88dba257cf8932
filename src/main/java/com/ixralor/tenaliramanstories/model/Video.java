/*
 * A Gson data holder for one video entry as it arrives in JSON, together with the category it
 * belongs to. Gson fills the private fields directly from the keys named in @SerializedName and
 * does not call the setters, so a key absent from the JSON leaves its field null. Every value, the
 * duration included, is kept as a String and never parsed.
 */
package com.ixralor.tenaliramanstories.model;

import com.google.gson.annotations.SerializedName;

public class Video {

    /**
     * Two separate identifiers arrive: video_id here and id in VideoPlayId below. This class keeps
     * both as given and does not relate them.
     */
    @SerializedName("video_id")
    private String VideoId;

    public String getVideoId() {
        return VideoId;
    }

    public void setVideoId(String videoId) {
        VideoId = videoId;
    }

    @SerializedName("video_title")
    private String VideoTitle;

    public String getVideoTitle() {
        return VideoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        VideoTitle = videoTitle;
    }

    @SerializedName("category_name")
    private String VideoCategory;

    public String getVideoCategory() {
        return VideoCategory;
    }

    public void setVideoCategory(String videoCategory) {
        VideoCategory = videoCategory;
    }

    @SerializedName("video_thumbnail_b")
    private String VideoImage;

    public String getVideoImage() {
        return VideoImage;
    }

    public void setVideoImage(String videoImage) {
        VideoImage = videoImage;
    }

    @SerializedName("video_type")
    private String VideoType;

    public String getVideoType() {
        return VideoType;
    }

    public void setVideoType(String videoType) {
        VideoType = videoType;
    }


    @SerializedName("video_url")
    private String VideoLink;

    public String getVideoLink() {
        return VideoLink;
    }

    public void setVideoLink(String videoLink) {
        VideoLink = videoLink;
    }


    /**
     * Stored exactly as the JSON string, so callers receive the duration unparsed.
     */
    @SerializedName("video_duration")
    private String VideoTime;

    public String getVideoTime() {
        return VideoTime;
    }

    public void setVideoTime(String videoTime) {
        VideoTime = videoTime;
    }

    @SerializedName("id")
    private String VideoPlayId;

    public String getVideoPlayId() {
        return VideoPlayId;
    }

    public void setVideoPlayId(String videoPlayId) {
        VideoPlayId = videoPlayId;
    }

    @SerializedName("video_description")
    private String VideoDesc;

    public String getVideoDesc() {
        return VideoDesc;
    }

    public void setVideoDesc(String videoDesc) {
        VideoDesc = videoDesc;
    }

    /**
     * These last three keys carry category data alongside the video, matching the cid,
     * categoryImage and categoryImageThumbnail fields of RealmCategory.
     */
    @SerializedName("cid")
    private String cid;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    @SerializedName("category_image")
    private String categoryImage;

    public String getCategoryImage() {
        return categoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    @SerializedName("category_image_thumb")
    private String categoryImageThumb;

    public String getCategoryImageThumb() {
        return categoryImageThumb;
    }

    public void setCategoryImageThumb(String categoryImageThumb) {
        this.categoryImageThumb = categoryImageThumb;
    }
}
