/*
 * Holds one app state provider in an immutable provider property.
 */
package app.di.modules

import appstate.AppStateProvider

class AppStateProviderHolder(val provider: AppStateProvider)
