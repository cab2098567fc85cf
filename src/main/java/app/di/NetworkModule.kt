package app.di

import vtm.VtmGroupManager

/**
 * Hands the graph the VTM group manager.
 */
class NetworkModule(val provider: VtmGroupManager)
