/*
 * Hands out an OkHttp client builder, obtained from the geoservice client's createClient on each
 * call.
 */
package app.di.modules

import geoservice.GeoserviceHttpClient
import okhttp3.OkHttpClient

class OkHttpClientBuilderProvider(private val creator: GeoserviceHttpClient) {
    fun createOkHttpClientBuilder(): OkHttpClient.Builder = creator.createClient()
}
