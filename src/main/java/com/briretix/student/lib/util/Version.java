/*
 * Immutable holder of update details; each field is set once by the constructor and only read
 * afterwards. Being Serializable, the whole object can go into an Intent or Bundle.
 */
package com.briretix.student.lib.util;

import java.io.Serializable;

// A newer app version announced by the server, shown by UpdateActivity
public class Version implements Serializable {
    private String appName;
    private String updateContent;
    private String apkPhone;
    private String minVer;

    /**
     * Values are stored as given, nulls included.
     */
    public Version(String appName, String updateContent, String apkPhone, String minVer) {
        this.appName = appName;
        this.updateContent = updateContent;
        this.apkPhone = apkPhone;
        this.minVer = minVer;
    }

    public String getAppName() {
        return appName;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public String getApkPhone() {
        return apkPhone;
    }

    public String getMinVer() {
        return minVer;
    }
}
