package app.di2

import data.DataProvider

/**
 * Holds one data provider for DataProviderFactory.
 */
class DataProviderModule(val provider: DataProvider)
