package app.di.modules

import push.PushProvider

/**
 * What PushProviderFactory reads the push provider from.
 */
interface PushProviderModule {
    val pushProvider: PushProvider
}
