package com.ld.sport.http.bean;

/** Business cooperation status of the user and the business contacts (GET /agent/cooperate). */
public class BusinessAgentBean {
    /** "1" = the user goes through the agent application flow. */
    public String isCooperate;
    /** "0"/"4" not applied, "1" under review, "3" rejected. */
    public String cooperateStatus;
    public String eMail;
    public String businessQq;
    public String businessSkype;
    public String telegarm;
    public String whatsapp;
}
