package app.di2

import app.geocoder.GeoCoder

/**
 * Hands the graph the geocoder.
 */
class GeoCoderModule(val provider: GeoCoder)
