package app.di2

import clients.ClientsRepository

/**
 * Holds one clients repository for ClientsRepositoryFactory.
 */
class ClientsRepositoryModule(val clientsRepository: ClientsRepository)
