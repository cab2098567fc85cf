package app.di.modules

import ru.zenrenix.taxophone.api.tmgeoservice.TMGeoserviceApiService

/**
 * Hands the graph the geoservice API, null when its provider got no client.
 */
class AddressModule(val service: TMGeoserviceApiService?)
