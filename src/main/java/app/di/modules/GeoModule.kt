package app.di.modules

import analytics.Analytics

/**
 * Hands the graph the analytics.
 */
class GeoModule(val provider: Analytics)
