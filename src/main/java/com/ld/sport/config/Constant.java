package com.ld.sport.config;

/**
 * App-wide settings read by many screens: the H5 host from the site config, the wallet currency,
 * the UI language code and the display time zone. App restores language and time zone at start.
 */
public class Constant {
    /** H5 host; empty until the site config has loaded. */
    public static String LINE_URL = "";
    public static String CURRENCY_TYPE = "CNY";
    /** Language code, a key of LanguageUtil.languageMap. */
    public static String LANGUAGE = "en";
    /** Display time zone as a GMT offset id, e.g. "GMT+08:00". */
    public static String TimeZone = "GMT+08:00";
}
