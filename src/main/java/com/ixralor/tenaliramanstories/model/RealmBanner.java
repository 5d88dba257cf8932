/*
 * A Realm record holding the same four banner strings that Banner reads from JSON, keyed by id,
 * plus a nextRefreshTime stamp.
 */
package com.ixralor.tenaliramanstories.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class RealmBanner extends RealmObject {
    /**
     * Primary key: Realm allows at most one stored banner per id.
     */
    @PrimaryKey
    private String id;
    @Required
    private String bannerName;
    @Required
    private String bannerImage;
    @Required
    private String showAd;
    /**
     * A primitive long with default 0 that needs no annotation because it cannot be null.
     */
    private long nextRefreshTime;

    public RealmBanner() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBannerName() {
        return bannerName;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public String getShowAd() {
        return showAd;
    }

    public void setShowAd(String showAd) {
        this.showAd = showAd;
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }

    public long getNextRefreshTime() {
        return nextRefreshTime;
    }

    public void setNextRefreshTime(long nextRefreshTime) {
        this.nextRefreshTime = nextRefreshTime;
    }
}
