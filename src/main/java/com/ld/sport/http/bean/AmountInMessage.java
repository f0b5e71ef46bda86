package com.ld.sport.http.bean;

/** EventBus event: the user went to pay money in (posted by MeFragment). */
public class AmountInMessage {
}
