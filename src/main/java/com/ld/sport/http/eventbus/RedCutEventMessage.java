package com.ld.sport.http.eventbus;

/** EventBus event: the red envelope's change (badge text); null or empty hides the badge. */
public class RedCutEventMessage {
    public final String cut;

    public RedCutEventMessage(String cut) {
        this.cut = cut;
    }
}
