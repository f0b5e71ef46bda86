package com.ld.sport.http.bean;

/** One prize slot of the lucky roulette wheel. */
public class LuckyBean {
    public String id;
    public String name;
    /** Icon URL, may be empty. */
    public String icon;
}
