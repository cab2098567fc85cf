package app.di.modules

import app.tariff.TariffRepository

/**
 * Hands the graph the media content store.
 */
class CacheModule(val provider: TariffRepository)
