package app.di.modules;

import javax.inject.Provider;
import ru.zenrenix.taxophone.api.tmgeoservice.TMGeoserviceApiService;

/**
 * The geoservice API that AddressModule holds; null when it has none, as a nullable binding.
 */
public final class TMGeoserviceApiService_Factory implements Provider<TMGeoserviceApiService> {
  private final AddressModule module;

  private TMGeoserviceApiService_Factory(AddressModule module) {
    this.module = module;
  }

  public static TMGeoserviceApiService_Factory create(AddressModule module) {
    return new TMGeoserviceApiService_Factory(module);
  }

  @Override
  public TMGeoserviceApiService get() {
    return module.getService();
  }
}
