/*
 * Builds new guides presenters and views on each call, passing the module's context.
 */
package app.di.modules

import android.content.Context
import guides.GuidesPresenter
import guides.GuidesPresenterImpl
import guides.GuidesViewContract
import ru.zenrenix.taxophone.ui.guides.GuidesView

class GuidesModule(private val context: Context) {
    fun createPresenter(): GuidesPresenter = GuidesPresenterImpl(context)

    fun createView(): GuidesViewContract = GuidesView(context)
}
