package selectlang

import lang.Language
import ru.zenrenix.taxophone.view.view.main_menu.TopBarView
import topbar.ActionCallback

interface SelectLangViewContract {
    fun setupTopBar(topBarView: TopBarView, actionCallback: ActionCallback?)

    /**
     * Lists the languages; a tap on a row that takes taps hands its language to onSelect.
     */
    fun showLanguages(languages: List<Language>, onSelect: (Language) -> Unit)
}
