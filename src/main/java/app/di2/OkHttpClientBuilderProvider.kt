package app.di2

import geoservice.GeoserviceHttpClient
import fa.b0_2

/**
 * Each call hands off to the GeoserviceHttpClient, so builders come from that one source.
 */
class OkHttpClientBuilderProvider(private val creator: GeoserviceHttpClient) {
    fun createOkHttpClientBuilder(): b0_2.a_2 = creator.createClient()
}
