package bonus

import analytics.Analytics
import app.auth.AuthManager
import ru.zenrenix.taxophone.view.view.main_menu.TopBarView
import topbar.ActionCallback

/**
 * The profile and bonus menu: the user's profile, balance and bonus items, and the account actions.
 */
interface BonusContract {

    interface ActionListener {
        fun onProfileClick()
    }

    fun provideAuthProvider(): AuthManager

    fun attachView(view: BonusView)

    fun provideAnalytics(): Analytics

    fun setListener(listener: ActionListener)

    fun bindTopBar(topBar: TopBarView, actionCallback: ActionCallback?)

    fun showAccountDeleteDialog()

    fun refresh()

    fun disposeSubscriptions()

    fun release()

    fun showClearProfileDialog()
}
