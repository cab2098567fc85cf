package ru.zenrenix.taxophone.provider.order_provider.internal;

/**
 * Errors of the order calls.
 */
public final class OrderApiErrors {
    private OrderApiErrors() {
    }

    /** The service could not call the client back: no phone is known to reach the crew through it. */
    public static class OrderPhoneMissingException extends Exception {
        public OrderPhoneMissingException(String message) {
            super(message);
        }
    }
}
