/*
 * Supplies TaxophoneApiService from TaxophoneApiServiceModule; the factory keeps only the module,
 * and each get() calls provideTaxophoneApiService(), which fetches the service and fails fast with
 * NullPointerException when the module yields null.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import ru.zenrenix.taxophone.api.zenrenix.TaxophoneApiService;

public final class TaxophoneApiServiceFactory implements Provider<TaxophoneApiService> {
  private final TaxophoneApiServiceModule module;

  public TaxophoneApiServiceFactory(TaxophoneApiServiceModule module) {
    this.module = module;
  }

  /**
   * Equivalent to the constructor; offered as a static entry point.
   */
  public static TaxophoneApiServiceFactory create(TaxophoneApiServiceModule module) {
    return new TaxophoneApiServiceFactory(module);
  }

  public static TaxophoneApiService provideTaxophoneApiService(TaxophoneApiServiceModule module) {
    return Preconditions.checkNotNullFromProvides(module.getTaxophoneApiService());
  }

  @Override
  public TaxophoneApiService get() {
    return provideTaxophoneApiService(module);
  }
}
