/*
 * Creates language selection presenters and views on demand, each call constructing a new instance
 * from the module's context.
 */
package app.di.modules

import android.content.Context
import ru.zenrenix.taxophone.ui.select_lang.SelectLangView
import selectlang.SelectLangPresenter
import selectlang.SelectLangPresenterImpl
import selectlang.SelectLangViewContract

class SelectLangModule(private val context: Context) {
    fun createPresenter(): SelectLangPresenter = SelectLangPresenterImpl(context)

    fun createView(): SelectLangViewContract = SelectLangView(context)
}
