package com.ld.sport.http.bean;

import java.util.ArrayList;

/** Deposit coupons the user can attach to a deposit (GET /deposit/coupons). */
public class ConnenctRechageBean {
    public ArrayList<ConnenctRechageBeanListBean> list;

    /** One coupon. */
    public static class ConnenctRechageBeanListBean {
        public String id;
        public String showText;
    }
}
