/*
 * A Realm record for one video, keyed by a lowercased id, with title, image and link strings, an
 * optional category, a favourite flag and a nextRefreshTime stamp.
 */
package com.ixralor.tenaliramanstories.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class RealmVideo extends RealmObject {

    @PrimaryKey
    private String id;

    @Required
    private String VideoTitle;

    private String VideoCategory;

    @Required
    private String VideoImage;

    @Required
    private String VideoLink;

    /**
     * Defaults to false on a new object, and as a primitive it is never null.
     */
    private boolean isFavourite;
    private long nextRefreshTime;

    public RealmVideo() {
    }

    public String getVideoTitle() {
        return VideoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        VideoTitle = videoTitle;
    }

    public String getVideoCategory() {
        return VideoCategory;
    }

    public void setVideoCategory(String videoCategory) {
        VideoCategory = videoCategory;
    }

    public String getVideoImage() {
        return VideoImage;
    }

    public void setVideoImage(String videoImage) {
        VideoImage = videoImage;
    }

    public String getVideoLink() {
        return VideoLink;
    }

    public void setVideoLink(String videoLink) {
        VideoLink = videoLink;
    }

    public String getId() {
        return id;
    }

    /**
     * The id is lowercased before it is stored, so "AbC" and "abc" become the same primary key; a
     * null id throws NullPointerException from toLowerCase.
     */
    public void setId(String id) {
        this.id = id.toLowerCase();
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean favourite) {
        isFavourite = favourite;
    }

    public long getNextRefreshTime() {
        return nextRefreshTime;
    }

    public void setNextRefreshTime(long nextRefreshTime) {
        this.nextRefreshTime = nextRefreshTime;
    }

}
