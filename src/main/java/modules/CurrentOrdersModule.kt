package modules

import android.content.Context
import app.di.modules.OrdersModule
import orders.OrdersPresenter
import orders.OrdersPresenterImpl
import orders.OrdersViewContract
import ru.zenrenix.taxophone.ui.current_orders.CurrentOrdersView

/**
 * Every call builds a new presenter or view of the current orders screen on the stored context.
 */
class CurrentOrdersModule(private val context: Context) : OrdersModule {
    override fun getOrdersPresenter(): OrdersPresenter = OrdersPresenterImpl()

    override fun getOrdersViewContract(): OrdersViewContract = CurrentOrdersView(context)
}
