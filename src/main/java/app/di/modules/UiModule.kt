package app.di.modules

import buttons.ButtonsState

/**
 * Hands the graph the buttons state.
 */
class UiModule(val provider: ButtonsState)
