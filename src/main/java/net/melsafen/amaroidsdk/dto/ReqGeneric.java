/*
 * Holds the fields that identify the app in a request, as plain getter and setter pairs with no
 * checks on any value. The session request that TrackingTest reads carries keys with these names,
 * such as amaroidId, packageName, tag1 and tag3.
 */
package net.melsafen.amaroidsdk.dto;

/**
 * Fields that identify the app in a request. Every field is a boxed type, so an unset value stays
 * null.
 */
public class ReqGeneric {
    /**
     * Kept as a string although the manifest holds the id as an int; TrackingTest puts 4242 there
     * and reads back the text 4242.
     */
    private String amaroidId;
    private String packageName;
    private String appVersion;
    private Integer appVersionCode;
    private String tag1;
    private String tag2;
    private String tag3;

    public String getAmaroidId() {
        return amaroidId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public Integer getAppVersionCode() {
        return appVersionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTag1() {
        return tag1;
    }

    public String getTag2() {
        return tag2;
    }

    public String getTag3() {
        return tag3;
    }

    public void setAmaroidId(String amaroidId) {
        this.amaroidId = amaroidId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppVersionCode(Integer appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTag1(String tag1) {
        this.tag1 = tag1;
    }

    public void setTag2(String tag2) {
        this.tag2 = tag2;
    }

    public void setTag3(String tag3) {
        this.tag3 = tag3;
    }
}
