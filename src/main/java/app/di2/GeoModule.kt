package app.di2

import analytics.Analytics

/**
 * Hands the graph the analytics.
 */
class GeoModule(val provider: Analytics)
