package app.di.modules

import ru.zenrenix.taxophone.api.zenrenix.TaxophoneApiService

/**
 * What TaxophoneApiServiceFactory reads the main API service from.
 */
interface TaxophoneApiServiceModule {
    val taxophoneApiService: TaxophoneApiService?
}
