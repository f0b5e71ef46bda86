package com.ld.sport.http.bean;

/** Invite performance of one period: team, direct and agent amounts. */
public class PerformanceQueryBean {
    public String showName;
    public String teamAmount;
    public String childAmount;
    public String agentAmount;
}
