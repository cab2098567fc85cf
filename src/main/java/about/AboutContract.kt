/*
 * Declares what the About screen's view must do: show the version text and the limited-mode label,
 * set up the top bar, and build the menu rows from click handlers and visibility flags.
 */
package about

import ru.zenrenix.taxophone.view.view.main_menu.TopBarView
import topbar.ActionCallback

interface AboutContract {
    fun setTaxophoneVersion(version: String)

    fun setLimitedMode(mode: String?)

    fun setupTopBar(topBarView: TopBarView, actionCallback: ActionCallback?)

    fun showMenuItems(
        onShowPrivacy: Function0<Unit>,
        onUserDataChange: Function0<Unit>,
        onShowDemo: Function0<Unit>,
        isDemoMapVisible: Boolean,
        onYandexClick: Function0<Unit>,
        isYandexMapTermsVisible: Boolean
    )
}
