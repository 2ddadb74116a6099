// Stand-in for the version-check library's UIData: holds the download url.
package com.allenliu.versionchecklib.v2.builder;

public class UIData {
    String downloadUrl;

    public static UIData create() {
        return new UIData();
    }

    public UIData setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }
}
