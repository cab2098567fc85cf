package app.injection

import analytics.Analytics
import android.content.Context
import app.auth.AuthManager
import app.geo.ClientDataLoader
import clientinfo.ClientInfoRepository
import crews.CrewManager
import drararex.ButtonsState
import doublegisapi.DoubleGisApiProvider
import geocoding.GeocodingProvider
import app.di.AppGraph
import guides.GuidesProvider
import locale.PreferencesHolder
import location.LocationProvider
import logging.LoggingProvider
import media.MediaContentProvider
import modules.AnalyticsModule
import modules.ApplicationModule
import modules.AuthModule
import modules.ClientInfoModule
import modules.CrewTypesModule
import modules.CrewsModule
import modules.DoubleGisServiceModule
import modules.GeocodingModule
import modules.GuidesModule
import modules.LocaleModule
import modules.LocationProviderModule
import modules.LoggingModule
import modules.MediaContentModule
import modules.NewsModule
import modules.NullableApiServiceModule
import modules.OrderHistoryModule
import modules.OrderModule
import modules.PaymentProviderModule
import modules.PaymentServiceModule
import modules.PromotionModule
import modules.PushModule
import modules.PushServiceModule
import modules.RequirementsModule
import app.di2.SavedAddressesProviderHolder
import modules.SpecialTransportModule
import modules.TaxiCompanyModule
import modules.TimeModule
import modules.TmGeoserviceModule
import modules.VtmGroupModule
import modules.YandexServiceModule
import news.ConfigProvider
import order.AppPreferences
import orderhistory.OrderHistoryProvider
import payment.AppServices
import payment.PaymentServiceHolder
import promotion.PromotionProvider
import push.PushProvider
import app.push.PushApiProvider
import app.requirements.RequirementsManager
import ru.zenrenix.taxophone.provider.saved_addresses_provider.SavedAddressesProvider
import specialtransport.FamilyInviteSettings
import taxicompany.TaxiCompanyProvider
import taxophoneapi.TaxophoneApiProvider
import time.TimeProvider
import geoservice.TMGeoserviceProvider
import vtm.VtmGroupManager
import yandexapi.YandexApiProvider

/**
 * Builds the whole dependency graph once, in the constructor, so each instance of this class owns
 * exactly one graph for as long as it lives.
 */
open class AppComponentProvider(private val context: Context) {

    /**
     * Assigned only by the initializer. The private setter keeps callers and subclasses from
     * replacing it, so every reader sees the same graph.
     */
    var component: AppGraph
        private set

    /**
     * Runs during construction, so a failure anywhere in buildComponent propagates out of the
     * constructor and no instance is created.
     */
    init {
        this.component = buildComponent()
    }

    /**
     * All dependencies are fetched first and bound afterwards. If any lookup throws, the builder
     * is never touched.
     */
    private fun buildComponent(): AppGraph {
        val appModule = appmodule.AppModule(context)
        // These come from getInstance, so the graph wraps whatever objects those calls return
        // rather than objects it creates itself.
        val vtmGroupManager = VtmGroupManager.getInstance()
        val taxiCompanyProvider = TaxiCompanyProvider.getInstance()
        val localeProvider = PreferencesHolder.getInstance()
        val loggingProvider = LoggingProvider.getInstance()
        val authProvider = AuthManager.getInstance()
        val clientInfoProvider = ClientInfoRepository.getInstance()
        val pushProvider = PushProvider.getInstance()
        val guidesProvider = GuidesProvider.getInstance()
        val analyticsProvider = Analytics.getInstance()
        val newsProvider = ConfigProvider.getInstance()
        val locationProvider = LocationProvider.getInstance()
        val promotionProvider = PromotionProvider.getInstance()
        val applicationProvider = ClientDataLoader.getInstance()
        val paymentProvider = AppServices.getInstance()
        val orderProvider = AppPreferences.getInstance()
        // These API services come from providers constructed on the spot. Each call here creates
        // its own provider object, including the two separate TaxophoneApiProvider instances.
        val apiService = TaxophoneApiProvider().getApiService()
        val nullableApiService = TaxophoneApiProvider().getNullableApiService()
        val tmGeoServerApiService = TMGeoserviceProvider().getService()
        val paymentService = PaymentServiceHolder().getPaymentGateService()
        val pushService = PushApiProvider().createPushApi()
        val yandexService = YandexApiProvider().getService()
        val doubleGisService = DoubleGisApiProvider().getService()
        val mediaContentProvider = MediaContentProvider.getInstance()
        val draraRexProvider = ButtonsState.getInstance()
        val timeProvider = TimeProvider.getInstance()
        val requirementsProvider = RequirementsManager.getInstance()
        val savedAddressesProvider = SavedAddressesProvider.getInstance()
        val geocodingProvider = GeocodingProvider.getInstance()
        val specialTransportProvider = FamilyInviteSettings.getInstance()
        val orderHistoryProvider = OrderHistoryProvider.getInstance()
        val crewsProvider = CrewManager.getInstance()

        // The application module carrying the context is bound first. Every other dependency is
        // added through its own with... call below.
        var builder = app.di.AppComponent2.builder().withAppModule(appModule)

        // The result of each with... call is reassigned, so this works whether the builder returns
        // itself or a new builder.
        builder = builder.withVtmGroupModule(VtmGroupModule(vtmGroupManager))
        builder = builder.withTaxiCompanyModule(TaxiCompanyModule(taxiCompanyProvider))
        builder = builder.withLocaleModule(LocaleModule(localeProvider))
        builder = builder.withLoggingModule(LoggingModule(loggingProvider))
        builder = builder.withAuthModule(AuthModule(authProvider))
        builder = builder.withClientInfoModule(ClientInfoModule(clientInfoProvider))
        builder = builder.withPushModule(PushModule(pushProvider))
        builder = builder.withGuidesModule(GuidesModule(guidesProvider))
        builder = builder.withAnalyticsModule(AnalyticsModule(analyticsProvider))
        builder = builder.withNewsModule(NewsModule(newsProvider))
        builder = builder.withLocationProviderModule(LocationProviderModule(locationProvider))
        builder = builder.withPromotionModule(PromotionModule(promotionProvider))
        builder = builder.withApplicationModule(ApplicationModule(applicationProvider))
        builder = builder.withPaymentProviderModule(PaymentProviderModule(paymentProvider))
        builder = builder.withOrderModule(OrderModule(orderProvider))
        builder = builder.withTaxophoneApiServiceHolder(app.di2.TaxophoneApiServiceHolder(apiService))
        builder = builder.withNullableApiServiceModule(NullableApiServiceModule(nullableApiService))
        builder = builder.withTmGeoserviceModule(TmGeoserviceModule(tmGeoServerApiService))
        builder = builder.withPaymentServiceModule(PaymentServiceModule(paymentService))
        builder = builder.withPushServiceModule(PushServiceModule(pushService))
        builder = builder.withYandexServiceModule(YandexServiceModule(yandexService))
        builder = builder.withDoubleGisServiceModule(DoubleGisServiceModule(doubleGisService))
        builder = builder.withMediaContentModule(MediaContentModule(mediaContentProvider))
        builder = builder.withSpecialTransportModule(SpecialTransportModule(specialTransportProvider))
        builder = builder.withDraraRexModule(CrewTypesModule(draraRexProvider))
        builder = builder.withTimeModule(TimeModule(timeProvider))
        builder = builder.withRequirementsModule(RequirementsModule(requirementsProvider))
        builder = builder.withSavedAddressesProviderHolder(SavedAddressesProviderHolder(savedAddressesProvider))
        builder = builder.withGeocodingModule(GeocodingModule(geocodingProvider))
        builder = builder.withSpecialTransportModule(SpecialTransportModule(specialTransportProvider))
        builder = builder.withOrderHistoryModule(OrderHistoryModule(orderHistoryProvider))
        builder = builder.withCrewsModule(CrewsModule(crewsProvider))

        // The graph holds whatever was bound above. A module bound twice goes through two separate
        // with... calls.
        return builder.build()
    }
}
