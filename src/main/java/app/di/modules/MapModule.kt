package app.di.modules

import services.AppServices

/**
 * Hands the graph the app services.
 */
class MapModule(val provider: AppServices)
