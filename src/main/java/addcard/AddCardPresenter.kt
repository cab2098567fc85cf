/*
 * Contract of the card-binding presenter. The screen attaches a view and a callback, drives
 * loading and resume tracking, and asks whether leaving is allowed or a card was bound. The
 * callback carries finishing and the authorisation dialog back.
 */
package addcard

import android.app.Activity
import ru.zenrenix.taxophone.view.view.main_menu.TopBarView
import topbar.ActionCallback

interface AddCardPresenter {
    fun attachView(view: AddCardViewContract)

    fun attachCallback(callback: AddCardPresenterCallback)

    fun bindTopBar(topBarView: TopBarView, actionCallback: ActionCallback)

    fun start()

    fun loadData()

    fun onScreenResumed(activity: Activity, screenClass: Class<*>)

    fun detachView()

    fun isCardAdded(): Boolean

    fun isBackAllowed(): Boolean

    fun cancelAdding()

    fun getCardAuthUrl(): String?

    interface AddCardPresenterCallback {
        fun onFinish()

        fun showCardAuthDialog()

        fun finishWithSuccess()
    }
}
