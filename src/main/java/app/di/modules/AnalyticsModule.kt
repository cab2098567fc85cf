package app.di.modules

import ru.zenrenix.taxophone.api.yandex.YandexApiService

/**
 * Hands the graph the Yandex maps API.
 */
class AnalyticsModule(val service: YandexApiService)
