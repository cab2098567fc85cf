package app.di.modules;

import javax.inject.Provider;
import ru.zenrenix.taxophone.api.payment.PaymentGateService;

/**
 * The payment gate API that YandexModule holds; null when it has none, as a nullable binding.
 */
public final class PaymentGateService_Factory implements Provider<PaymentGateService> {
  private final YandexModule module;

  private PaymentGateService_Factory(YandexModule module) {
    this.module = module;
  }

  public static PaymentGateService_Factory create(YandexModule module) {
    return new PaymentGateService_Factory(module);
  }

  @Override
  public PaymentGateService get() {
    return module.getService();
  }
}
