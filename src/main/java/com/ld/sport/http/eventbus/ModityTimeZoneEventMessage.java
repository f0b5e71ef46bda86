package com.ld.sport.http.eventbus;

/** EventBus event: posted after the user picked a time zone or a language. */
public class ModityTimeZoneEventMessage {
}
