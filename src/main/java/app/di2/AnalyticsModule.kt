package app.di2

import ru.zenrenix.taxophone.api.yandex.YandexApiService

/**
 * Hands the graph the Yandex maps API.
 */
class AnalyticsModule(val service: YandexApiService)
