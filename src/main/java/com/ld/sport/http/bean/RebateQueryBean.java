package com.ld.sport.http.bean;

/** Self-help rebate of one venue: valid bet, rate, claimable and claimed amounts. */
public class RebateQueryBean {
    public String venueCode;
    public String shortName;
    public String validAmount;
    public String rebate;
    public String rebateAmount;
    public String receiveValidAmount;
}
