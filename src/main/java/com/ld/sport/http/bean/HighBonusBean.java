package com.ld.sport.http.bean;

/** One high-bonus tier: deposit, bonus amount, turnover multiple, needed turnover and first amount. */
public class HighBonusBean {
    public String depositAmount;
    public String amount;
    public String flowMultiple;
    public String needFlowingAmount;
    public String fristAmount;
}
