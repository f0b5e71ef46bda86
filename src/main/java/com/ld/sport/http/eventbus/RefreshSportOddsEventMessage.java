package com.ld.sport.http.eventbus;

/** EventBus event: posted when the odds display settings changed. */
public class RefreshSportOddsEventMessage {
}
