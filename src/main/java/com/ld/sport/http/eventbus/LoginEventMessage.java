package com.ld.sport.http.eventbus;

/** EventBus event: posted after login and logout. */
public class LoginEventMessage {
}
