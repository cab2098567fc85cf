/*
 * Holds one app data provider in an immutable provider property.
 */
package app.di.modules

import app.geo.ClientDataLoader as AppDataProvider

class AppDataProviderHolder(val provider: AppDataProvider)
