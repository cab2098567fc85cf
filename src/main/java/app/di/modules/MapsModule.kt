package app.di.modules

import ru.zenrenix.taxophone.api.double_gis.DoubleGisApiService

/**
 * Hands the graph the 2GIS API.
 */
class MapsModule(val service: DoubleGisApiService)
