package app.di.modules

import app.geo.ClientDataLoader

/**
 * Hands the graph the client data loader.
 */
class DriverModule(val provider: ClientDataLoader)
