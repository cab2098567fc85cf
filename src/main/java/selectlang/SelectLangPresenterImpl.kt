package selectlang

import android.content.Context
import android.content.res.Resources
import lang.Language
import lang.Language.LanguageType
import preferences.PreferencesHolder
import ru.zenrenix.taxophone.R

/**
 * Lists the system language, the app's default language and its other languages. A picked
 * language is stored and applied through PreferencesHolder, then the list is shown again.
 */
class SelectLangPresenterImpl(private val context: Context) : SelectLangPresenter {

    private var view: SelectLangViewContract? = null

    override fun attachView(view: SelectLangViewContract) {
        this.view = view
    }

    override fun detachView() {
        view = null
    }

    override fun start() {
        view?.showLanguages(loadLanguages()) { selectLanguage(it) }
    }

    private fun loadLanguages(): List<Language> {
        val codes = context.resources.getStringArray(R.array.app_languages)
        val systemCode = Resources.getSystem().configuration.locales.get(0).language
        return listOf(Language(systemCode, LanguageType.SYSTEM), Language(codes[0], LanguageType.DEFAULT)) +
            codes.drop(1).map { Language(it, LanguageType.REGULAR) }
    }

    private fun selectLanguage(language: Language) {
        PreferencesHolder.getInstance().applyLanguage(language).z { start() }
    }
}
