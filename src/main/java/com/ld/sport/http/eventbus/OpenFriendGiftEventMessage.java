package com.ld.sport.http.eventbus;

/** EventBus event: asks the invite screen to open the friend gift page. */
public class OpenFriendGiftEventMessage {
}
