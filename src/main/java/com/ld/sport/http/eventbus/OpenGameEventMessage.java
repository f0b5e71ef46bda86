package com.ld.sport.http.eventbus;

/** EventBus event: asks the host to open the games. */
public class OpenGameEventMessage {
}
