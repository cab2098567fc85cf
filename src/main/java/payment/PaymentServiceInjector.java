/*
 * Assigns a PaymentServiceHolder's package-private client builder from within the same package.
 */
package payment;

import okhttp3.OkHttpClient;

public final class PaymentServiceInjector {

  public static void setHttpClient(PaymentServiceHolder paymentServiceHolder,
                                   OkHttpClient.Builder builder) {
    paymentServiceHolder.httpClient = builder;
  }
}
