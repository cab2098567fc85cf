package app.yandex;

import ru.zenrenix.taxophone.api.yandex.YandexApiService;

/**
 * A consumer of the app graph; AppGraph.inject fills these fields.
 */
public class YandexTarget {
    public YandexApiService yandexApiService;
}
