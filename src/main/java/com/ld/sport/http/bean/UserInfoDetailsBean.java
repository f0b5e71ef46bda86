package com.ld.sport.http.bean;

/** The logged-in user (login answer carries the token). */
public class UserInfoDetailsBean {
    public String token;
    public String account;
    public String nickName;
    public String trueName;
    /** 1-based index into Constants.img_array. */
    public int avatar;
    public String inviteCode;
    public String createTime;
    public String currentTime;
    /** "1" = auto rebate on, "2" = off. */
    public String isAutoBask;
    public boolean isUpdatePW;
    public boolean isBindPhone;
}
