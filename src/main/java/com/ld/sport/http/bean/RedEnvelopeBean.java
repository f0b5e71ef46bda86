package com.ld.sport.http.bean;

/** The red envelope on offer (or just received): amount, game, VIP cut and status. */
public class RedEnvelopeBean {
    public String amount;
    public String gameName;
    public String cut;
    /** "0" none left, "1" can be received, "2" received. */
    public String status;
}
