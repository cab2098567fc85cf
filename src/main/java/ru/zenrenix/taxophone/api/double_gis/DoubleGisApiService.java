package ru.zenrenix.taxophone.api.double_gis;

/**
 * Retrofit interface of the 2GIS API; the app calls none of its endpoints yet.
 */
public interface DoubleGisApiService {
}
