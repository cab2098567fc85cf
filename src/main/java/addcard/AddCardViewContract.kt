/*
 * Lists what the card-binding presenter does to its screen: the error and loading states, enabling
 * the in-app form and the action button, snackbars with an optional action, the top bar, the add
 * button's text and handler, and a web page with its listener.
 */
package addcard

import ru.zenrenix.taxophone.view.view.main_menu.TopBarView
import topbar.ActionCallback

interface AddCardViewContract {
    fun setErrorVisibility(visible: Boolean)

    fun setAddCardAppState(enabled: Boolean)

    fun hideAddCardButton()

    fun bindAppTypeListener(listener: AddCardAppType.AddCardAppTypeListener)

    fun dismissSnackbar()

    fun showSnackbar(text: String, actionText: String?, actionHandler: Function0<Unit>?)

    fun setActionButtonState(enabled: Boolean)

    fun setLoading(loading: Boolean)

    fun showWebPage(pageUrl: String?, listener: AddCardWebType.AddCardWebTypeListener)

    fun setupTopBar(topBarView: TopBarView, callback: ActionCallback?, title: String)

    fun showAddCardButton(text: String, isActionBtnVisible: Boolean, clickHandler: Function0<Unit>)
}
