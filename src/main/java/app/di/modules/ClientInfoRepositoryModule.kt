package app.di.modules

import clientinfo.ClientInfoRepository

/**
 * What ClientInfoRepositoryFactory reads the client info repository from.
 */
interface ClientInfoRepositoryModule {
    val provider: ClientInfoRepository
}
