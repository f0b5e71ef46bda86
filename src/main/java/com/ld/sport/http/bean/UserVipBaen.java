package com.ld.sport.http.bean;

import java.util.ArrayList;
import java.util.List;

/** The user's VIP state: level, totals and all levels. */
public class UserVipBaen {
    public List<VipLevelBean> list = new ArrayList<>();
    /** 1-based position in list. */
    public int vipLevel;
    public String betAmount;
    public String depositAmount;
    public String monthBetAmount;
    public String relegationAmount;
    /** "1" = upgrading, otherwise keeping the level. */
    public String vipStatus;
    public String promotionTime;
    /** Pay days of the weekly and monthly gift cash. */
    public String weekDate;
    public String monthDate;

    /** One VIP level with its thresholds and rewards. */
    public static class VipLevelBean {
        public int vipLevel;
        public String vipName;
        public String betAmount;
        public String depositAmount;
        public String relegationAmount;
        public String drawCount;
        public String drawAmount;
        public String proAmount;
        public String monthAmount;
        public String weekAmount;
        public String signAmount;
    }
}
