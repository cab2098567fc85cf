/*
 * Holds one app services instance in an immutable provider property.
 */
package app.di.modules

import services.AppServices as AppServicesProvider

class AppServicesProviderHolder(val provider: AppServicesProvider)
