package com.example.ad_lib.sdk.models;

import com.example.ad_lib.sdk.enums.ErrorType;

/** A billing error: its kind, the store's response code, and the store's debug message. */
public final class BillingResponse {
    private final ErrorType errorType;
    private final int responseCode;
    private final String debugMessage;

    public BillingResponse(ErrorType errorType, int responseCode, String debugMessage) {
        this.errorType = errorType;
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
