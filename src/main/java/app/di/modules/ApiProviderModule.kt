package app.di.modules

import api.ApiProvider

/**
 * Holds one API provider for ApiProviderFactory.
 */
class ApiProviderModule(val apiProvider: ApiProvider)
