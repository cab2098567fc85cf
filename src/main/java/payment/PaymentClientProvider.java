/*
 * Builds the OkHttp client builder for the payment API. A single getTimeout value, in
 * milliseconds, sets the connect, write and read timeouts. The builder retries on connection
 * failure and adds three interceptors.
 */
package payment;

import okhttp3.OkHttpClient;

import headers.HeadersInterceptor;

import interceptors.RequestInterceptor;

import java.util.concurrent.TimeUnit;

import network.ClientBuilderProvider;

import tagging.TagInterceptor;

public class PaymentClientProvider extends ClientBuilderProvider {
  @Override
  public OkHttpClient.Builder buildPaymentClient() {
    long timeoutMs = getTimeout();

    OkHttpClient.Builder paymentClient = new OkHttpClient.Builder();
    paymentClient.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
    paymentClient.writeTimeout(timeoutMs, TimeUnit.MILLISECONDS);
    paymentClient.readTimeout(timeoutMs, TimeUnit.MILLISECONDS);
    paymentClient.retryOnConnectionFailure(true);
    // Interceptors run in the order added: request, then headers, then the "PAYMENT_API" tag.
    paymentClient.addInterceptor(new RequestInterceptor());
    paymentClient.addInterceptor(new HeadersInterceptor());
    paymentClient.addInterceptor(new TagInterceptor("PAYMENT_API"));
    return paymentClient;
  }
}
