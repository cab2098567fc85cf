package payment;

import okhttp3.OkHttpClient;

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
  public OkHttpClient.Builder buildPaymentClient() {
    // Changing getTimeout() changes all three time settings below at once.
    long connectTimeoutMs = getTimeout();

    OkHttpClient.Builder bookingClient = new OkHttpClient.Builder();
    bookingClient.connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS);
    bookingClient.writeTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS);
    bookingClient.readTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS);
    bookingClient.retryOnConnectionFailure(true);
    // Interceptors are added in this order; the last one tags every call as PAYMENT_API.
    bookingClient.addInterceptor(new RequestInterceptor());
    bookingClient.addInterceptor(new HeadersInterceptor());
    bookingClient.addInterceptor(new TagInterceptor("PAYMENT_API"));
    return bookingClient;
  }
}
