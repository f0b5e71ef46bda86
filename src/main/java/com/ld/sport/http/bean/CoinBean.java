package com.ld.sport.http.bean;

/** A wallet coin with its balance; also posted on EventBus when the user picks a coin. */
public class CoinBean {
    public String currencyType;
    public String balance;
    /** Icon URL. */
    public String icon;
}
