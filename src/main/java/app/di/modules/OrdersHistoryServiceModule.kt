package app.di.modules

import app.history.OrdersHistoryService

/**
 * Hands the graph the order history store.
 */
class OrdersHistoryServiceModule(val provider: OrdersHistoryService)
