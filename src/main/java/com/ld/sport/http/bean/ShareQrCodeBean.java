package com.ld.sport.http.bean;

/** A share poster (route + picture) or a share action (name + icon) of the share sheets. */
public class ShareQrCodeBean {
    private String name;
    private int resId;
    private String route;
    private String type;
    private String imgUrl;
    private boolean checked;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getResId() { return resId; }
    public void setResId(int resId) { this.resId = resId; }
    public String getRoute() { return route; }
    public void setRoute(String route) { this.route = route; }
    /** Share platform "1".."7" (qq, wechat, whatsapp, telegram, facebook, twitter, zalo). */
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public boolean getChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
