package ru.zenrenix.taxophone.api.yandex;

/**
 * Retrofit interface of the Yandex maps API; the app calls none of its endpoints yet.
 */
public interface YandexApiService {
}
