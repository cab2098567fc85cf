package app.di.modules

import push.PushProvider

/**
 * Hands the graph the push provider.
 */
class ProviderModule(override val pushProvider: PushProvider) : PushProviderModule
