package com.ld.sport.http.bean;

import com.ld.sport.http.Beans;
import java.util.List;

/** A third-party deposit channel with its limits, amounts, decimals and banks. */
public class ThreeDepositBean {
    /** Channel id, sent with the order. */
    public String id;
    /** Deposit type (tab) the channel belongs to. */
    public String depositType;
    public String bankName;
    public String showName;
    public String icon;
    /** Decimal places of amounts. */
    public String toFixed;
    public String gatherMin;
    public String gatherMax;
    public List<Beans.VndBankBean> vndBank;
    public String websiteUrl;
    public String preferential;
    public String fixAmount;
    public String quickAmount;
}
