package app.di.modules

import app.trip.TripStore

/**
 * Hands the graph the time store.
 */
class TripStoreModule(val provider: TripStore)
