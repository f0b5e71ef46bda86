package com.ld.sport.http.core;

/** A refusal of the backend: its code, message and extra errorMessage (e.g. 530's new amount). */
public class ApiException extends RuntimeException {
    public final int code;
    public final String errorMessage;

    public ApiException(int code, String message, String errorMessage) {
        super(message);
        this.code = code;
        this.errorMessage = errorMessage;
    }
}
