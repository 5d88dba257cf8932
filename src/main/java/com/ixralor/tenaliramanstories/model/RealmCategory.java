/*
 * A Realm record for one category, keyed by cid, with a name, a full image string and a thumbnail
 * image string, plus a nextRefreshTime stamp. Video receives the matching values from JSON under
 * cid, category_name, category_image and category_image_thumb.
 */
package com.ixralor.tenaliramanstories.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class RealmCategory extends RealmObject {

    /**
     * Primary key: Realm allows at most one stored category per cid.
     */
    @PrimaryKey
    private String cid;

    @Required
    private String categoryName;

    @Required
    private String categoryImage;

    @Required
    private String categoryImageThumbnail;

    /**
     * Left unannotated because a primitive long cannot be null; it is 0 until set.
     */
    private long nextRefreshTime;

    public RealmCategory() {
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public String getCategoryImageThumbnail() {
        return categoryImageThumbnail;
    }

    public void setCategoryImageThumbnail(String categoryImageThumbnail) {
        this.categoryImageThumbnail = categoryImageThumbnail;
    }

    public long getNextRefreshTime() {
        return nextRefreshTime;
    }

    public void setNextRefreshTime(long nextRefreshTime) {
        this.nextRefreshTime = nextRefreshTime;
    }

}
