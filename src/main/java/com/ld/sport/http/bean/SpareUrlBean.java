package com.ld.sport.http.bean;

import java.util.ArrayList;
import java.util.List;

/** A line list (GET .../getLine/app/0): the API base URLs to probe. */
public class SpareUrlBean {
    private List<SpareUrlLineBean> lines = new ArrayList<>();

    public List<SpareUrlLineBean> getLines() {
        return lines;
    }

    /** One line (base URL without trailing slash). */
    public static class SpareUrlLineBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
