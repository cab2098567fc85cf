/*
 * Supplies the API service by calling getService on the held holder for each request and passing
 * the result through Dagger's non-null check; get() forwards to the static method, so both paths
 * share that check.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import ru.zenrenix.taxophone.api.zenrenix.TaxophoneApiService;

/**
 * Second source of TaxophoneApiService, read from TaxophoneApiServiceHolder through getService.
 */
public final class TaxophoneApiServiceHolderFactory implements Provider<TaxophoneApiService> {
  /**
   * Final and set once; it is not null-checked, so a null holder surfaces as NullPointerException
   * only when get() runs.
   */
  private final TaxophoneApiServiceHolder module;

  public TaxophoneApiServiceHolderFactory(TaxophoneApiServiceHolder module) {
    this.module = module;
  }

  public static TaxophoneApiServiceHolderFactory create(TaxophoneApiServiceHolder module) {
    return new TaxophoneApiServiceHolderFactory(module);
  }

  public static TaxophoneApiService provideTaxophoneApiService(TaxophoneApiServiceHolder module) {
    return Preconditions.checkNotNullFromProvides(module.getService());
  }

  /**
   * No caching here: each call asks the holder again.
   */
  @Override
  public TaxophoneApiService get() {
    return provideTaxophoneApiService(module);
  }
}
