package app.di.modules

import repository.DataRepository

/**
 * Holds one data repository for DataRepositoryFactory.
 */
class DataRepositoryModule(val provider: DataRepository)
