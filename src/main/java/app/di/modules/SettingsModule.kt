/*
 * Produces the settings presenter and view, both newly constructed from the context the module was
 * given.
 */
package app.di.modules

import android.content.Context
import ru.zenrenix.taxophone.ui.settings.SettingsView
import settings.SettingsPresenter
import settings.SettingsPresenterImpl
import settings.SettingsViewContract

class SettingsModule(private val context: Context) {
    fun createPresenter(): SettingsPresenter = SettingsPresenterImpl(context)

    fun createView(): SettingsViewContract = SettingsView(context)
}
