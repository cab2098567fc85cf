package app.di.modules

import clients.ClientsRepository

/**
 * Holds one clients repository for ClientsRepositoryFactory.
 */
class ClientsRepositoryModule(val clientsRepository: ClientsRepository)
