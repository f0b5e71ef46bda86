package com.ld.sport.http.bean;

/** A site message of the message centre. */
public class MessageBean {
    public String id;
    public String title;
    public String brief;
    /** HTML body. */
    public String content;
    public String createTime;
}
