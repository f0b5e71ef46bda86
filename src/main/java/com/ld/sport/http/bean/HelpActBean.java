package com.ld.sport.http.bean;

import java.util.List;

/** Rescue-bonus (help act) promotion: the matches it covers. */
public class HelpActBean {
    public List<MatchListDTO> matchList;

    /** One covered match. */
    public static class MatchListDTO {
        public String matchTime;
        public String matchName;
        public String masterName;
        public String guestName;
    }
}
