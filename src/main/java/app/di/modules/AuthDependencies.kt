package app.di.modules

import android.content.Context
import app.authscreen.AuthPresenter
import app.authscreen.AuthScreen
import app.authscreen.AuthViewContract
import ru.zenrenix.taxophone.TaxophoneApplication
import ru.zenrenix.taxophone.ui.auth.AuthView

/**
 * Builds the sign-in screen's presenter, with its services from the app graph, and its view on the
 * screen's context. Nothing is cached.
 */
class AuthDependencies(private val context: Context) {
    fun getAuthScreen(): AuthScreen = AuthPresenter().also {
        TaxophoneApplication.getInstance().getAppComponent().inject(it)
    }

    fun getAuthView(): AuthViewContract = AuthView(context)
}
