/*
 * Contract for injecting a PaymentServiceHolder that the caller hands in.
 */
package app.di;

import payment.PaymentServiceHolder;

public interface BundleInjector {
  void inject(PaymentServiceHolder activity);
}
