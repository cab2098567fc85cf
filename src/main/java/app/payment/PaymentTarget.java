package app.payment;

import ru.zenrenix.taxophone.api.payment.PaymentGateService;

/**
 * A consumer of the app graph; AppGraph.inject fills these fields.
 */
public class PaymentTarget {
    public PaymentGateService paymentGateService;
}
