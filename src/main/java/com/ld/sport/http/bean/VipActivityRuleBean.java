package com.ld.sport.http.bean;

/** One VIP rule paragraph. */
public class VipActivityRuleBean {
    public String itemTitle;
    public String itemText;
}
