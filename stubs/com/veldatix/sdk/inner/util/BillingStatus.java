package com.veldatix.sdk.inner.util;

/**
 * Stand-in for Google's in-app billing helper: the outcome of a billing operation.
 */
public class BillingStatus {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    private final int response;
    private final String message;

    public BillingStatus(int response, String message) {
        this.response = response;
        // The message is kept as given, while Google's IabResult appends the response's
        // description to it.
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingStatus: " + message + " (" + response + ")";
    }
}
