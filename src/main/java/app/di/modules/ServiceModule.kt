package app.di.modules

import ru.zenrenix.taxophone.api.push.PushApiService

/**
 * Hands the graph the push API, null when its provider got no client.
 */
class ServiceModule(override val pushApiService: PushApiService?) : PushApiServiceModule
