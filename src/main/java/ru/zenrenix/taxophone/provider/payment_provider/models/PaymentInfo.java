package ru.zenrenix.taxophone.provider.payment_provider.models;

/**
 * How the card of an order has to be authorised before the hold: by a test amount ("amount") or on the bank's
 * web form ("web_form", at the URL).
 */
public class PaymentInfo {
    private final String authType;
    private final String authUrl;
    private final boolean authRequired;

    public PaymentInfo(String authType, String authUrl, boolean authRequired) {
        this.authType = authType;
        this.authUrl = authUrl;
        this.authRequired = authRequired;
    }

    public String getAuthType() {
        return authType;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public boolean isAuthRequired() {
        return authRequired;
    }
}
