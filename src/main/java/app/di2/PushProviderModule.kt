package app.di2

import push.PushProvider

/**
 * What PushProviderFactory reads the push provider from.
 */
interface PushProviderModule {
    val pushProvider: PushProvider
}
