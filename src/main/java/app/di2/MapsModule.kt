package app.di2

import ru.zenrenix.taxophone.api.double_gis.DoubleGisApiService

/**
 * Hands the graph the 2GIS API.
 */
class MapsModule(val service: DoubleGisApiService)
