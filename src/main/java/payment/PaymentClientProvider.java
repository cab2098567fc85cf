package payment;

import fa.b0_2;

import headers.HeadersInterceptor;

import interceptors.RequestInterceptor;

import java.util.concurrent.TimeUnit;

import network.ClientBuilderProvider;

import tagging.TagInterceptor;

/**
 * Gives the payment API its own client setup: one timeout for all three time settings and a fixed
 * interceptor chain.
 */
public class PaymentClientProvider extends ClientBuilderProvider {
  @Override
  public b0_2.a_2 buildPaymentClient() {
    // Changing getTimeout() changes all three time settings below at once.
    long timeoutMs = getTimeout();

    b0_2.a_2 paymentClient = new b0_2.a_2();
    paymentClient.c(timeoutMs, TimeUnit.MILLISECONDS);
    paymentClient.U(timeoutMs, TimeUnit.MILLISECONDS);
    paymentClient.I(timeoutMs, TimeUnit.MILLISECONDS);
    paymentClient.J(true);
    // Interceptors are added in this order; the last one tags every call as PAYMENT_API.
    paymentClient.a(new RequestInterceptor());
    paymentClient.a(new HeadersInterceptor());
    paymentClient.a(new TagInterceptor("PAYMENT_API"));
    return paymentClient;
  }
}
