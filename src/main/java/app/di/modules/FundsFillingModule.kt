/*
 * Produces the funds filling presenter and view, both newly constructed from the same context held
 * by the module.
 */
package app.di.modules

import android.content.Context
import fundsfilling.FundsFillingPresenter
import fundsfilling.FundsFillingPresenterImpl
import fundsfilling.FundsFillingViewContract
import ru.zenrenix.taxophone.ui.funds_filling.FundsFillingView

class FundsFillingModule(private val context: Context) {
    fun createPresenter(): FundsFillingPresenter = FundsFillingPresenterImpl(context)

    fun createView(): FundsFillingViewContract = FundsFillingView(context)
}
