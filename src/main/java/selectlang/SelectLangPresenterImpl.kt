package selectlang

import analytics.Analytics
import android.content.Context
import android.content.res.Resources
import lang.Language
import lang.Language.LanguageType
import logging.LoggingProvider
import preferences.PreferencesHolder
import ru.zenrenix.taxophone.R
import ru.zenrenix.taxophone.TaxophoneApplication

/**
 * Lists the system language, the app's default language and its other languages. A picked
 * language is stored and applied through PreferencesHolder, then the list is shown again. The app
 * graph fills its services when it is created.
 */
class SelectLangPresenterImpl(private val context: Context) : SelectLangPresenter {

    lateinit var analytics: Analytics
    lateinit var preferencesHolder: PreferencesHolder
    lateinit var loggingProvider: LoggingProvider

    private var view: SelectLangViewContract? = null

    init {
        TaxophoneApplication.getInstance().getAppComponent().inject(this)
    }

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
        preferencesHolder.applyLanguage(language).subscribe { start() }
    }
}
