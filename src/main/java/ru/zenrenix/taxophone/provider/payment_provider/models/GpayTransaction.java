package ru.zenrenix.taxophone.provider.payment_provider.models;

/**
 * A Google Pay transaction for an order; EMPTY_TRAN stands for an order paid another way.
 */
public class GpayTransaction {
    public static final GpayTransaction EMPTY_TRAN = new GpayTransaction(null);

    private final String token;

    public GpayTransaction(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
