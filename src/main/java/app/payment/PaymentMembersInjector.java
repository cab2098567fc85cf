package app.payment;

import ru.zenrenix.taxophone.api.payment.PaymentGateService;

/**
 * Sets the fields of PaymentTarget that the app graph injects.
 */
public final class PaymentMembersInjector {
  private PaymentMembersInjector() {
  }

  public static void injectPaymentGateApi(PaymentTarget target, PaymentGateService value) {
    target.paymentGateService = value;
  }
}
