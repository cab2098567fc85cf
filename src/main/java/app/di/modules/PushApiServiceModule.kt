package app.di.modules

import ru.zenrenix.taxophone.api.push.PushApiService

/**
 * What PushApiServiceFactory reads the push API from.
 */
interface PushApiServiceModule {
    val pushApiService: PushApiService?
}
