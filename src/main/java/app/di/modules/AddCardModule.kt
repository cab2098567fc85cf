package app.di.modules

import android.content.Context
import addcard.AddCardPresenter
import addcard.AddCardPresenterImpl
import addcard.AddCardViewContract
import payment.PaymentServiceHolder
import ru.zenrenix.taxophone.ui.add_card.AddCardView

/**
 * Every call builds a new presenter, on the payment gate's service, or view bound to the stored context.
 */
class AddCardModule(private val context: Context) {
    fun createPresenter(): AddCardPresenter = AddCardPresenterImpl(context, PaymentServiceHolder().paymentGateService)

    fun createView(): AddCardViewContract = AddCardView(context)
}
