package com.ld.sport.http.eventbus;

/** EventBus event: posted when the balance changed (red envelope, rebate claim). */
public class RefreshBlanceEventMessage {
}
