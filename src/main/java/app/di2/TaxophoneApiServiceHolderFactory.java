package app.di2;

import ru.zenrenix.taxophone.api.zenrenix.TaxophoneApiService;

/**
 * Second source of TaxophoneApiService, read from TaxophoneApiServiceHolder through getService.
 */
public final class TaxophoneApiServiceHolderFactory implements h9.a_2<TaxophoneApiService> {
  private final TaxophoneApiServiceHolder module;

  public TaxophoneApiServiceHolderFactory(TaxophoneApiServiceHolder module) {
    this.module = module;
  }

  public static TaxophoneApiServiceHolderFactory create(TaxophoneApiServiceHolder module) {
    return new TaxophoneApiServiceHolderFactory(module);
  }

  public static TaxophoneApiService provideTaxophoneApiService(TaxophoneApiServiceHolder module) {
    return v7.b_2.c(module.getService());
  }

  /**
   * No caching here: each call asks the holder again.
   */
  @Override
  public TaxophoneApiService get() {
    return provideTaxophoneApiService(module);
  }
}
