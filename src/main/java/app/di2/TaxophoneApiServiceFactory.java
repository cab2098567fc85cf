package app.di2;

import ru.zenrenix.taxophone.api.zenrenix.TaxophoneApiService;

/**
 * One of two factories for TaxophoneApiService; this one reads TaxophoneApiServiceModule.
 */
public final class TaxophoneApiServiceFactory implements h9.a_2<TaxophoneApiService> {
  private final TaxophoneApiServiceModule module;

  public TaxophoneApiServiceFactory(TaxophoneApiServiceModule module) {
    this.module = module;
  }

  public static TaxophoneApiServiceFactory create(TaxophoneApiServiceModule module) {
    return new TaxophoneApiServiceFactory(module);
  }

  public static TaxophoneApiService provideTaxophoneApiService(TaxophoneApiServiceModule module) {
    return v7.b_2.c(module.getTaxophoneApiService());
  }

  /**
   * No caching: each call asks the module again.
   */
  @Override
  public TaxophoneApiService get() {
    return provideTaxophoneApiService(module);
  }
}
