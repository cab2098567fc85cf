/*
 * Builds the orders history presenter and its main view from the stored context, returning a new
 * object on every call.
 */
package app.di.modules

import android.content.Context
import ordershistory.OrdersHistoryPresenter
import ordershistory.OrdersHistoryPresenterImpl
import ordershistory.OrdersHistoryViewContract
import ru.zenrenix.taxophone.ui.orders_history.OrdersHistoryMainView

class OrdersHistoryModule(private val context: Context) {
    fun createPresenter(): OrdersHistoryPresenter = OrdersHistoryPresenterImpl(context)

    fun createView(): OrdersHistoryViewContract = OrdersHistoryMainView(context)
}
