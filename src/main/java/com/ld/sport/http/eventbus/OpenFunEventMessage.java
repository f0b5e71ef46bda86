package com.ld.sport.http.eventbus;

/** EventBus event: asks the host to open a function, given by its jump type. */
public class OpenFunEventMessage {
    public final String type;

    public OpenFunEventMessage(String type) {
        this.type = type;
    }
}
