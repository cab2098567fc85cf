/*
 * Hands ClientInfoRepositoryFactory the client info repository, through the
 * ClientInfoRepositoryModule property.
 */
package app.di.modules

import clientinfo.ClientInfoRepository

class ClientInfoModule(override val provider: ClientInfoRepository) : ClientInfoRepositoryModule
