/*
 * Gives the graph MapsModule's DoubleGisApiService; get reads the module's service property rather
 * than a provider property, and returns that fixed instance each time after a not-null check.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import ru.zenrenix.taxophone.api.double_gis.DoubleGisApiService;

/**
 * The 2GIS API that MapsModule holds.
 */
public final class DoubleGisApiService_Factory implements Provider<DoubleGisApiService> {
  private final MapsModule module;

  private DoubleGisApiService_Factory(MapsModule module) {
    this.module = module;
  }

  public static DoubleGisApiService_Factory create(MapsModule module) {
    return new DoubleGisApiService_Factory(module);
  }

  @Override
  public DoubleGisApiService get() {
    // A null service throws NullPointerException rather than being injected.
    return Preconditions.checkNotNullFromProvides(module.getService());
  }
}
