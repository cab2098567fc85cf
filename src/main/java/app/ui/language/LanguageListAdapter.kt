/*
 * Shows a list of languages in a RecyclerView, each by its own native name and coloured either by
 * its type or by the saved selection. The owner supplies the list through setLanguages; each row
 * holder builds its title with buildLocaleName and then picks a colouring path from a layout flag
 * read from preferences. Accent-coloured rows, and in the new layout the system entry too, get no
 * click handler; other rows are wired through onItemClick.
 */
package app.ui.language

import android.app.Application
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import recycler.BaseRecyclerAdapter
import preferences.PreferencesHolder
import ru.zenrenix.taxophone.R
import ru.zenrenix.taxophone.TaxophoneApplication
import lang.Language
import lang.Language.LanguageType
import java.util.Locale

class LanguageListAdapter : BaseRecyclerAdapter<LanguageListAdapter.LanguageViewHolder>() {
    companion object

    /**
     * Starts empty, so getItemCount is zero until setLanguages runs; it is only ever replaced
     * whole.
     */
    private var languages: List<Language> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_lang, parent, false)
        return LanguageViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        holder.bind(languages[position], position)
    }

    override fun getItemCount(): Int = languages.size

    /**
     * Java callers see this as setLanguageList; it only swaps the list reference the adapter
     * reads.
     */
    @JvmName("setLanguageList")
    fun setLanguages(languages: List<Language>) {
        this.languages = languages
    }

    /**
     * Asks the JDK for the language's name in that same language (a Locale for "fr" gives
     * "français"), swaps in fixed names for three codes, then DEFAULT wraps the name in a format
     * string while SYSTEM replaces it with a resource string. The first character is uppercased
     * under the device locale, so "français" becomes "Français"; an empty name would make
     * substring throw.
     */
    private fun buildLocaleName(language: Language): String {
        val locale = Locale(language.code)
        var languageNameInLoc = locale.getDisplayName(locale)
        val application: Application = TaxophoneApplication.getInstance()

        // Fixed native names for these languages.
        when {
            // Runs before the type step, so a DEFAULT entry with one of these codes formats the
            // fixed name.
            language.code == "tg" -> languageNameInLoc = "тоҷикӣ"
            language.code == "tt" -> languageNameInLoc = "Татарча"
            language.code == "ab" -> languageNameInLoc = "Аҧсуа бызшәа"
        }

        when (language.type) {
            LanguageType.DEFAULT ->
                languageNameInLoc = application.getString(R.string.provider_locale_default_lang, languageNameInLoc)
            LanguageType.SYSTEM ->
                languageNameInLoc = application.getString(R.string.provider_locale_system_lang)
            else -> {}
        }

        // Make first letter of language string as upper case.
        return languageNameInLoc.substring(0, 1).uppercase(Locale.getDefault()) + languageNameInLoc.substring(1)
    }

    inner class LanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val container: ViewGroup = itemView.findViewById(R.id.item_lang_view)
        private val titleView: TextView = itemView.findViewById(R.id.item_lang_title)
        /**
         * Read once when the holder is created, so a recycled holder keeps its layout mode after
         * the preference changes.
         */
        private val useNewLayout: Boolean = PreferencesHolder.getInstance().isNewLayout()

        fun bind(language: Language, index: Int) {
            val fullLangName = buildLocaleName(language)
            titleView.text = fullLangName

            if (useNewLayout) {
                bindTypeColor(language, index)
            } else {
                bindSelectedColor(language, index)
            }
        }

        /**
         * In the new layout, DEFAULT is accent and SYSTEM is secondary, and only other types are
         * wired for clicks.
         */
        private fun bindTypeColor(item: Language, index: Int) {
            val application = TaxophoneApplication.getInstance()

            when (item.type) {
                LanguageType.DEFAULT -> {
                    titleView.setTextColor(ContextCompat.getColor(application, R.color.accent))
                }
                LanguageType.SYSTEM -> {
                    titleView.setTextColor(ContextCompat.getColor(application, R.color.secondary_text_color))
                }
                else -> {
                    titleView.setTextColor(ContextCompat.getColor(application, R.color.primary_text_color))
                    onItemClick(container, index)
                }
            }
        }

        /**
         * In the old layout, a language the preferences mark as selected is accent-coloured and
         * gets no click wiring.
         */
        private fun bindSelectedColor(item: Language, index: Int) {
            val application = TaxophoneApplication.getInstance()

            if (PreferencesHolder.getInstance().isLanguageSelected(item)) {
                titleView.setTextColor(ContextCompat.getColor(application, R.color.accent))
            } else {
                titleView.setTextColor(ContextCompat.getColor(application, R.color.primary_text_color))
                onItemClick(container, index)
            }
        }
    }
}
