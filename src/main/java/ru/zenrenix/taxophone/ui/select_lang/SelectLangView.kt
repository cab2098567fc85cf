/*
 * Shows the list of languages in a RecyclerView and sets up the screen's top bar.
 */
package ru.zenrenix.taxophone.ui.select_lang

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.language.LanguageListAdapter
import lang.Language
import ru.zenrenix.taxophone.R
import ru.zenrenix.taxophone.view.view.base.BaseBottomView
import ru.zenrenix.taxophone.view.view.main_menu.TopBarView
import selectlang.SelectLangViewContract
import topbar.ActionCallback
import topbar.TopBarBackgroundType

/**
 * Content of the language screen: the list of languages.
 */
class SelectLangView(context: Context) : BaseBottomView(context), SelectLangViewContract {

    /**
     * One adapter lives for the view's whole life. showLanguages refills it instead of replacing
     * it.
     */
    private val adapter = LanguageListAdapter()

    init {
        // Passing true attaches the inflated layout to this view, so the findViewById call on the
        // next line finds the list.
        LayoutInflater.from(context).inflate(R.layout.layout_select_lang_view, this, true)
        findViewById<RecyclerView>(R.id.lang_list).adapter = adapter
    }

    /**
     * Has no work to do here for any display type.
     */
    override fun updateLayoutForDisplayType() {}

    override fun setupTopBar(topBarView: TopBarView, actionCallback: ActionCallback?) {
        topBarView.setShouldShowTitle(true)
        topBarView.setTitle(topBarView.context.getString(R.string.activity_select_lang_title))
        topBarView.setBackgroundType(TopBarBackgroundType.WHITE)
        topBarView.setBackBackgroundType(TopBarBackgroundType.WHITE)
        // With a null callback, a tap on the bar does nothing.
        topBarView.setClickListener(View.OnClickListener { actionCallback?.call() })
        // The first flag is always on here, unlike the user info bar.
        topBarView.setButtonsVisible(true, false)
        topBarView.invalidateState()
    }

    override fun showLanguages(languages: List<Language>, onSelect: (Language) -> Unit) {
        adapter.setLanguages(languages)
        // The listener reads its index from the list passed to this call, so a tap selects from
        // the latest languages shown.
        adapter.itemClickListener = { onSelect(languages[it]) }
        // Redraws every row, since the whole list may have changed.
        adapter.notifyDataSetChanged()
    }
}
