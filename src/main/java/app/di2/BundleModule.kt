package app.di2

import location.LocationProvider

/**
 * Hands the graph the location provider.
 */
class BundleModule(val provider: LocationProvider)
