package about

import ru.zenrenix.taxophone.view.view.main_menu.TopBarView
import topbar.ActionCallback
import t9.a_2 as ClickHandler

interface AboutContract {
    fun setTaxophoneVersion(version: String)

    fun setLimitedMode(mode: String?)

    fun setupTopBar(topBarView: TopBarView, actionCallback: ActionCallback?)

    fun showMenuItems(
        onShowPrivacy: ClickHandler<Unit>,
        onUserDataChange: ClickHandler<Unit>,
        onShowDemo: ClickHandler<Unit>,
        isDemoMapVisible: Boolean,
        onYandexClick: ClickHandler<Unit>,
        isYandexMapTermsVisible: Boolean
    )
}
