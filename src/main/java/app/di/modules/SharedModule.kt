package app.di.modules

import transport.FamilyInviteSettings

/**
 * Hands the graph the special-transport bundles provider.
 */
class SharedModule(val provider: FamilyInviteSettings)
