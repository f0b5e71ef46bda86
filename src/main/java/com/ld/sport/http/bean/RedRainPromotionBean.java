package com.ld.sport.http.bean;

import java.util.ArrayList;
import java.util.List;

/** Red rain schedule: its rounds. */
public class RedRainPromotionBean {
    public List<ListDTO> list = new ArrayList<>();

    /** One red rain round. */
    public static class ListDTO {
        public String startTime;
        public String redAmount;
        public String betAmount;
    }
}
