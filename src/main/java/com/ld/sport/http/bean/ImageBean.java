package com.ld.sport.http.bean;

/** An image tile: type 1 = the add tile, otherwise an image at sourceUrl. */
public class ImageBean {
    public int type;
    public String sourceUrl;
}
