package com.ld.sport.http.eventbus;

/** EventBus event: asks the host to open e-sports. */
public class OpenESEventMessage {
}
