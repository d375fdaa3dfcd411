/*
 * Plain bean for one release; it has only accessors, so nothing checks that the package location
 * or the names are present.
 */
package com.beldanor.appv2.model;

/**
 * The latest app version on the server; apkName and appName are set by the app.
 */
public class AppVersion {
    /**
     * A primitive int, so a missing number reads as 0, whereas the String fields stay null when
     * unset.
     */
    private int versionNo;      //版本号
    private String versionName; //版本名称
    private String pkg;         //安装包地址
    private String apkName;     //安装包文件名
    private String appName;     //应用名称

    public int getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(int versionNo) {
        this.versionNo = versionNo;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
