package com.ld.sport.http.bean;

/** Request body of POST /member/update (the profile fields to change). */
public class PersonalInfoRequestBean {
    private String isAutoBask;

    /** "1" = auto rebate on, "2" = off. */
    public void setIsAutoBask(String isAutoBask) {
        this.isAutoBask = isAutoBask;
    }
}
