/*
 * Holds one game's details as the ad server sends them: icon, id, name, download address, package,
 * size, version, file name and description. Each field has only a setter in this class.
 */
package com.bridetra.alone.ssp.ad;

/**
 * A game that the ad server describes: name, icon, package, version and download.
 */
public class GameInfo {
    private String icon;
    private String gameId;
    private String name;
    private String downUrl;
    private String packageName;
    private long size;
    /**
     * Here versionCode and versionName are both strings, unlike the int versionCode that AppInfo
     * reads from PackageInfo.
     */
    private String versionCode;
    private String versionName;
    private String fileName;
    private String gameDesc;

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setGameDesc(String gameDesc) {
        this.gameDesc = gameDesc;
    }
}
