package app.di.modules

import android.content.Context
import accountdelete.AccountDeleteContract
import accountdelete.AccountDeletePresenter
import ru.zenrenix.taxophone.ui.account_delete.AccountDeleteView

/**
 * Every call builds a new presenter or view bound to the stored context.
 */
class AccountDeleteModule(private val context: Context) {
    fun createPresenter(): AccountDeletePresenter = AccountDeletePresenter(context)

    fun createView(): AccountDeleteContract = AccountDeleteView(context)
}
