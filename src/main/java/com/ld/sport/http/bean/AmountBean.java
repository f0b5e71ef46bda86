package com.ld.sport.http.bean;

/** One quick-amount button of a recharge channel: its amount and its checked / clickable state. */
public class AmountBean {
    public String amount;
    public boolean isChecked;
    public boolean isClickable;
}
