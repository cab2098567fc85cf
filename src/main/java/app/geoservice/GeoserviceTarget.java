package app.geoservice;

import ru.zenrenix.taxophone.api.tmgeoservice.TMGeoserviceApiService;

/**
 * A consumer of the app graph; AppGraph.inject fills these fields.
 */
public class GeoserviceTarget {
    public TMGeoserviceApiService tmGeoserviceApiService;
}
