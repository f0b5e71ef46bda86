package com.ld.sport.http.bean;

import java.util.List;

/** Records of a button-template promotion (its record href). */
public class ButtonTemplatebean {
    public List<ListDTO> list;

    /** One record row. */
    public static class ListDTO {
        public String time;
        public String amount;
        public String remark;
    }
}
