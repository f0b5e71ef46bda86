package com.ld.sport.http.bean;

import java.util.ArrayList;
import java.util.List;

/** Lucky roulette rules and chances (total, used) and its draw records. */
public class LuckyRuleBean {
    public String limitAmount;
    public String maxTimes;
    public int total;
    public int used;
    public List<RecordDTO> record = new ArrayList<>();

    /** One draw record. */
    public static class RecordDTO {
        public String account;
        public String remark;
        public String time;
    }
}
