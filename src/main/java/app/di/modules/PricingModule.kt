package app.di.modules

import ru.zenrenix.taxophone.api.zenrenix.TaxophoneApiService

/**
 * Hands the graph the legacy binding of the main API service.
 */
class PricingModule(override val taxophoneApiService: TaxophoneApiService?) : TaxophoneApiServiceModule
