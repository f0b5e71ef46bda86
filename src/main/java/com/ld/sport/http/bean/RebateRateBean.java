package com.ld.sport.http.bean;

/** Invite commission rate of one level. */
public class RebateRateBean {
    public String level;
    public String brokerage;
    public String money;
}
