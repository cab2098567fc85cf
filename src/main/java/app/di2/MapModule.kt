package app.di2

import services.AppServices

/**
 * Hands the graph the app services.
 */
class MapModule(val provider: AppServices)
