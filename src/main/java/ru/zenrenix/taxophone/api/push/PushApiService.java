package ru.zenrenix.taxophone.api.push;

/**
 * Retrofit interface of the push API; its endpoints come with the push provider that calls them.
 */
public interface PushApiService {
}
