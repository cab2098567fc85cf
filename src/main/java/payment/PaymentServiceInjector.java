package payment;

import fa.b0_2;

public final class PaymentServiceInjector {

  /**
   * Writes the package-private field directly, so this class must stay in the payment package.
   */
  public static void setHttpClient(PaymentServiceHolder paymentServiceHolder,
                                   b0_2.a_2 builder) {
    paymentServiceHolder.httpClient = builder;
  }
}
