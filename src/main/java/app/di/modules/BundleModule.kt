package app.di.modules

import location.LocationProvider

/**
 * Hands the graph the location provider.
 */
class BundleModule(val provider: LocationProvider)
