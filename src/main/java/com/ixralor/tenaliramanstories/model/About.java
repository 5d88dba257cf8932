/*
 * Holds one about entry as read from JSON by Gson: each private field is filled by reflection from
 * the key named in its SerializedName annotation, and the getters only return those values.
 */
package com.ixralor.tenaliramanstories.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the about entry; description and privacy policy arrive as HTML.
 */
public class About {

    /**
     * No setters exist, so values come only from parsing; a key absent from the JSON leaves its
     * field null, and its getter then returns null.
     */
    @SerializedName("app_name")
    private String appName;

    public String getAppName() {
        return appName;
    }

    @SerializedName("app_contact")
    private String appContact;

    public String getAppContact() {
        return appContact;
    }

    @SerializedName("app_email")
    private String appEmail;

    public String getAppEmail() {
        return appEmail;
    }

    @SerializedName("app_website")
    private String appWebsite;

    public String getAppWebsite() {
        return appWebsite;
    }

    @SerializedName("app_description")
    private String appDescription;

    public String getAppDescription() {
        return appDescription;
    }

    @SerializedName("app_developed_by")
    private String appDevelopedBy;

    public String getAppDevelopedBy() {
        return appDevelopedBy;
    }

    @SerializedName("app_privacy_policy")
    private String appPrivacyPolicy;

    public String getAppPrivacyPolicy() {
        return appPrivacyPolicy;
    }
}
