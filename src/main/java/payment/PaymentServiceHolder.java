/*
 * Creates the Retrofit payment gateway service. The constructor runs a Dagger component whose
 * ClientModule wraps a PaymentClientProvider. getPaymentGateService builds a fresh Retrofit
 * instance on each call and returns null while httpClient is unset.
 */
package payment;

import okhttp3.OkHttpClient;

import injection.DaggerPaymentComponent;

import modules.ClientModule;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.api.payment.PaymentGateService;

public class PaymentServiceHolder {

  /**
   * Package-private so that PaymentServiceInjector in the same package can assign it.
   */
  OkHttpClient.Builder httpClient;

  public PaymentServiceHolder() {
    initDependencies();
  }

  private String buildBaseUrl() {
    // Retrofit requires the base URL to end with '/', so the format closes with one after the API
    // version.
    return String.format("%1$s/api/%2$s/",
      TaxophoneApplication.instance().getString(R.string.payment_server),
      TaxophoneApplication.instance().getString(R.string.payment_server_api_version));
  }

  private void initDependencies() {
    DaggerPaymentComponent.builder()
      .clientModule(new ClientModule(new PaymentClientProvider())).build()
      .inject(this);
  }

  public PaymentGateService getPaymentGateService(){
    if(httpClient != null){
      final Retrofit retrofit = new Retrofit.Builder()
        .client(httpClient.build())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(buildBaseUrl())
        .build();
      return retrofit.create(PaymentGateService.class);
    }
    return null;
  }
}
