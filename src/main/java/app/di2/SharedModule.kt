package app.di2

import transport.FamilyInviteSettings

/**
 * Hands the graph the special-transport bundles provider.
 */
class SharedModule(val provider: FamilyInviteSettings)
