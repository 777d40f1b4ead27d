package com.lorrivel;

/**
 * The outcome of a billing call: a response code (0 is OK) and a message. A result marked failed
 * stays a failure whatever its code.
 */
public class PurchaseResult {
    private final int response;
    private final String message;
    private boolean failed;

    public PurchaseResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0 && !failed;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public void markFailed() {
        failed = true;
    }

    @Override
    public String toString() {
        return "PurchaseResult: " + response + " " + message;
    }
}
