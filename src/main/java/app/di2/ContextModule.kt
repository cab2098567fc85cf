package app.di2

import crews.CrewManager

/**
 * Hands the graph the crew manager.
 */
class ContextModule(val provider: CrewManager)
