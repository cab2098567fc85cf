/*
 * Builds the balance detail presenter and view from the module's context; every call creates a new
 * instance, so callers own what they get.
 */
package app.di.modules

import android.content.Context
import balancedetail.BalanceDetailPresenter
import balancedetail.BalanceDetailPresenterImpl
import balancedetail.BalanceDetailViewContract
import ru.zenrenix.taxophone.ui.balance_detail.BalanceDetailView

class BalanceDetailModule(private val context: Context) {
    fun createPresenter(): BalanceDetailPresenter = BalanceDetailPresenterImpl(context)

    fun createView(): BalanceDetailViewContract = BalanceDetailView(context)
}
