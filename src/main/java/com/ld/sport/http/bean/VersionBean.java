package com.ld.sport.http.bean;

/** Latest app version (GET /app/version). */
public class VersionBean {
    public int versionCode;
    public String versionName;
    public String url;
    public String content;
}
