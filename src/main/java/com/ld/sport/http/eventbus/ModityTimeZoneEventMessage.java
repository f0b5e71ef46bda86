package com.ld.sport.http.eventbus;

/** EventBus event: posted after the user picked a time zone. */
public class ModityTimeZoneEventMessage {
}
