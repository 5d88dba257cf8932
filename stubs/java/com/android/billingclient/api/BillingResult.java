/*
 * Stand-in for Play Billing 3's com.android.billingclient.api.BillingResult: a response code.
 */
package com.android.billingclient.api;

/**
 * Unlike the library's BillingResult, this one carries no debug message.
 */
public class BillingResult {
    private final int responseCode;

    private BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private int responseCode;

        public Builder setResponseCode(int code) {
            responseCode = code;
            return this;
        }

        public BillingResult build() {
            return new BillingResult(responseCode);
        }
    }
}
