package app.di2

import company.TaxiCompanyProvider

/**
 * Hands the graph the taxi company provider.
 */
class StorageModule(val provider: TaxiCompanyProvider)
