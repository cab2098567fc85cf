package app.di.modules

import orders.OrdersPresenter
import orders.OrdersViewContract

/**
 * A module of the current orders screen: each call builds a new presenter or view.
 */
interface OrdersModule {
    fun getOrdersPresenter(): OrdersPresenter

    fun getOrdersViewContract(): OrdersViewContract
}
