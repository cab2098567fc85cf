/*
 * Hands the app graph the requirements manager it was built with.
 */
package app.di.modules

import app.requirements.RequirementsManager

class RequirementsModule(override val provider: RequirementsManager) : RequirementsManagerModule
