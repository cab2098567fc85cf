package app.di2

import appstate.AppStateProvider

/**
 * Holds one AppStateProvider. The reference is fixed once the holder is constructed.
 */
class AppStateProviderHolder(val provider: AppStateProvider)
