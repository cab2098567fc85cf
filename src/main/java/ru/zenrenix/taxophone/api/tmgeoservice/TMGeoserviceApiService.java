package ru.zenrenix.taxophone.api.tmgeoservice;

/**
 * Retrofit interface of the geoservice API; the app calls none of its endpoints yet.
 */
public interface TMGeoserviceApiService {
}
