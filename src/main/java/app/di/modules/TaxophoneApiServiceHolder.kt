/*
 * Holds one API service instance in an immutable service property.
 */
package app.di.modules

import ru.zenrenix.taxophone.api.zenrenix.TaxophoneApiService

class TaxophoneApiServiceHolder(val service: TaxophoneApiService)
