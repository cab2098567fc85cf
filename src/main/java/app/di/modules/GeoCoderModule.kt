package app.di.modules

import app.geocoder.GeoCoder

/**
 * Hands the graph the geocoder.
 */
class GeoCoderModule(val provider: GeoCoder)
