package com.dorvenor.marathispeech;

/**
 * One promoted app of the notification feed. The feed fills the last four constructor
 * arguments with "" and nothing reads them, so they are not kept.
 */
public class AdModel {

    private String appName;
    private String appIconUrl;
    private String appBanner;
    private String appPkg;
    private String appDesc;

    public AdModel(String appName, String appIconUrl, String appBanner, String appPkg, String appDesc,
                   String appRate, String appSize, String appDownload, String appCategory) {
        this.appName = appName;
        this.appIconUrl = appIconUrl;
        this.appBanner = appBanner;
        this.appPkg = appPkg;
        this.appDesc = appDesc;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public String getAppBanner() {
        return appBanner;
    }

    public String getAppPkg() {
        return appPkg;
    }

    public String getAppDesc() {
        return appDesc;
    }
}
