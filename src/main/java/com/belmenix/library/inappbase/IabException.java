/*
 * Wraps a store PurchaseResult in a checked exception, using the result's message as the exception
 * message and keeping the result for callers.
 */
package com.belmenix.library.inappbase;

import com.lorrivel.PurchaseResult;

/**
 * A billing error, carrying the store's result.
 */
public class IabException extends Exception {
    private final PurchaseResult result;

    public IabException(PurchaseResult result) {
        super(result.getMessage());
        this.result = result;
    }

    public PurchaseResult getResult() {
        return result;
    }
}
