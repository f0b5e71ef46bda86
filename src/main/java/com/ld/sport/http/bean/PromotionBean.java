package com.ld.sport.http.bean;

import java.util.List;

/** A promotion (list entry and detail): route, link, dates, pictures and bottom buttons. */
public class PromotionBean {
    /** Route key, e.g. "/helpAct", "/lucky-roulette", "/buttonTemplate". */
    public String routeUrl;
    public String id;
    /** "1" native, "2" web link (h5LinkUrl), "3" no action. */
    public String linkType;
    public String h5LinkUrl;
    public String title;
    public String show_start_time;
    public String show_end_time;
    public String activity_type;
    public String img_url;
    public String night_img_url;
    public String roulettePic;
    public String bottomPic;
    public String arrowheadPic;
    public String centerPic;
    public String backPic;
    public String backNightPic;
    public String h5_info_url;
    public String night_h5_info_url;
    public List<BtnBean> bottomBtnList;

    /** A bottom button of a button-template promotion; href is relative to the host URL. */
    public static class BtnBean {
        public String btnType;
        public String href;
        public String jumpType;
    }
}
