package ru.zenrenix.taxophone.api.payment;

/**
 * Retrofit interface of the payment gate; the app calls none of its endpoints yet.
 */
public interface PaymentGateService {
}
