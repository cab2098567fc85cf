package app.di2

import app.requirements.RequirementsManager

/**
 * What RequirementsManagerFactory reads the requirements manager from.
 */
interface RequirementsManagerModule {
    val provider: RequirementsManager
}
