package app.di.modules

import data.DataProvider

/**
 * Holds one data provider for DataProviderFactory.
 */
class DataProviderModule(val provider: DataProvider)
