package app.di.modules

import app.requirements.RequirementsManager

/**
 * What RequirementsManagerFactory reads the requirements manager from.
 */
interface RequirementsManagerModule {
    val provider: RequirementsManager
}
