/*
 * Every call builds a new About presenter or view on the stored context.
 */
package app.di.modules

import android.content.Context
import about.AboutContract
import about.AboutPresenter
import about.AboutPresenterImpl
import ru.zenrenix.taxophone.ui.about.AboutView

class AboutModule(private val context: Context) {
    /**
     * No instance is cached between calls.
     */
    fun createPresenter(): AboutPresenter = AboutPresenterImpl(context)

    fun createView(): AboutContract = AboutView(context)
}
