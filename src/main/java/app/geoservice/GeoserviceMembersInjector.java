package app.geoservice;

import ru.zenrenix.taxophone.api.tmgeoservice.TMGeoserviceApiService;

/**
 * Sets the fields of GeoserviceTarget that the app graph injects.
 */
public final class GeoserviceMembersInjector {
  private GeoserviceMembersInjector() {
  }

  public static void injectTmGeoserviceApi(GeoserviceTarget target, TMGeoserviceApiService value) {
    target.tmGeoserviceApiService = value;
  }
}
