package app.di2

import repository.DataRepository

/**
 * Holds one data repository for DataRepositoryFactory.
 */
class DataRepositoryModule(val provider: DataRepository)
