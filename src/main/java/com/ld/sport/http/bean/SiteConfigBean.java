package com.ld.sport.http.bean;

/** Site settings (GET /site/config): logos, hosts, theme colour, decimals and feature flags. */
public class SiteConfigBean {
    public String logoUrl;
    public String nightLogoUrl;
    public String sponsorAvatar;
    public String redRainUrl;
    /** H5 host (Constant.LINE_URL). */
    public String h5Url;
    /** Main host the promotion hrefs are relative to (Constants.currenthostUrl). */
    public String hostUrl;
    public String overallColor;
    public String toFixed;
    public boolean isSponsor;
    public boolean isExchange;
    public String isShowTopic;
}
