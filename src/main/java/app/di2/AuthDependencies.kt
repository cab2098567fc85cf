package app.di2

import android.content.Context
import analytics.Analytics
import app.auth.AuthManager
import app.auth2.AuthPresenter
import app.auth2.AuthPresenterFieldSetter
import app.auth2.AuthScreen
import app.auth2.AuthView2
import app.geo.ClientDataLoader
import clientinfo.ClientInfoRepository
import company.TaxiCompanyProvider
import logging.LoggingProvider
import preferences.PreferencesHolder
import push.PushProvider
import ru.zenrenix.taxophone.ui.auth.AuthView
import services.AppServices
import vtm.VtmGroupManager

/**
 * Builds the sign-in screen's presenter, with its services, and its view on the screen's context.
 * Nothing is cached.
 */
class AuthDependencies(private val context: Context) {
    fun getAuthScreen(): AuthScreen = AuthPresenter().also {
        AuthPresenterFieldSetter.setClientDataLoader(it, ClientDataLoader.getInstance())
        AuthPresenterFieldSetter.setAuthManager(it, AuthManager.getInstance())
        AuthPresenterFieldSetter.setClientInfoRepository(it, ClientInfoRepository.getInstance())
        AuthPresenterFieldSetter.setPreferencesHolder(it, PreferencesHolder.getInstance())
        AuthPresenterFieldSetter.setLoggingProvider(it, LoggingProvider.getInstance())
        AuthPresenterFieldSetter.setAppServices(it, AppServices.getInstance())
        AuthPresenterFieldSetter.setPushProvider(it, PushProvider.getInstance())
        AuthPresenterFieldSetter.setServiceProvider(it, TaxiCompanyProvider.getInstance())
        AuthPresenterFieldSetter.setVtmGroupManager(it, VtmGroupManager.getInstance())
        AuthPresenterFieldSetter.setAnalytics(it, Analytics.getInstance())
    }

    fun getAuthView(): AuthView2 = AuthView(context)
}
