/*
 * A Realm record holding one set of contact and descriptive text, keyed by name. Realm persists
 * each field, and the setters only assign values; nothing here checks or formats them.
 */
package com.ixralor.tenaliramanstories.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class RealmAbout extends RealmObject {

    /**
     * name is the primary key, so Realm keeps at most one stored RealmAbout per distinct name.
     */
    @PrimaryKey
    private String name;

    @Required
    private String contact;
    @Required
    private String mail;
    @Required
    private String website;
    @Required
    private String description;
    @Required
    private String developedBy;
    @Required
    private String privacyPolicy;

    /**
     * A primitive long, so it can never be null and stays 0 on a new object until
     * setNextRefreshTime is called.
     */
    private long nextRefreshTime;

    /**
     * Realm needs a public no-argument constructor so it can create instances itself.
     */
    public RealmAbout() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDevelopedBy() {
        return developedBy;
    }

    public void setDevelopedBy(String developedBy) {
        this.developedBy = developedBy;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public long getNextRefreshTime() {
        return nextRefreshTime;
    }

    public void setNextRefreshTime(long nextRefreshTime) {
        this.nextRefreshTime = nextRefreshTime;
    }

}
