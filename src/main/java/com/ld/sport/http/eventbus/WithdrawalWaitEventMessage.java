package com.ld.sport.http.eventbus;

/** EventBus event: posted after a deposit order was created. */
public class WithdrawalWaitEventMessage {
}
