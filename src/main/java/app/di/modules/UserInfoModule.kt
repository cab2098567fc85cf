/*
 * Pairs the user info view with a bonus presenter, each built new from the module's context per
 * call.
 */
package app.di.modules

import android.content.Context
import bonus.BonusContract
import bonus.BonusPresenter
import bonus.BonusView
import ru.zenrenix.taxophone.ui.user_info.UserInfoView

class UserInfoModule(private val context: Context) {
    fun createView(): BonusView = UserInfoView(context)

    fun createPresenter(): BonusContract = BonusPresenter(context)
}
