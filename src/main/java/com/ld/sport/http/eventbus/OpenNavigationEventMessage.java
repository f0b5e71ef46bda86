package com.ld.sport.http.eventbus;

/** EventBus event: the navigation menu opened (isClose false) or closed (isClose true). */
public class OpenNavigationEventMessage {
    public final boolean isClose;

    public OpenNavigationEventMessage(boolean isClose) {
        this.isClose = isClose;
    }
}
