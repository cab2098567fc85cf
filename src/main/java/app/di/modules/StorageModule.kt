package app.di.modules

import company.TaxiCompanyProvider

/**
 * Hands the graph the taxi company provider.
 */
class StorageModule(val provider: TaxiCompanyProvider)
