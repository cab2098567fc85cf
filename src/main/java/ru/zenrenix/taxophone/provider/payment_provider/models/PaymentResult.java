package ru.zenrenix.taxophone.provider.payment_provider.models;

/**
 * The outcome of a payment of an order: paid, or refused with the bank's message.
 */
public class PaymentResult {
    private final boolean paid;
    private final String message;

    public PaymentResult(boolean paid, String message) {
        this.paid = paid;
        this.message = message;
    }

    public boolean isPaid() {
        return paid;
    }

    public String getMessage() {
        return message;
    }
}
