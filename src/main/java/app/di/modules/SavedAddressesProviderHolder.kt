/*
 * Holds one saved addresses provider in an immutable provider property.
 */
package app.di.modules

import ru.zenrenix.taxophone.provider.saved_addresses_provider.SavedAddressesProvider

class SavedAddressesProviderHolder(val provider: SavedAddressesProvider)
