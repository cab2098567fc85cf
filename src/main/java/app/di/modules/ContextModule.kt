package app.di.modules

import crews.CrewManager

/**
 * Hands the graph the crew manager.
 */
class ContextModule(val provider: CrewManager)
