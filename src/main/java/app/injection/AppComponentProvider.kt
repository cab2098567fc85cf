/*
 * Builds the application's dependency graph once, when the provider is constructed. The
 * construction step first collects ready-made objects, mostly from static getInstance() accessors
 * and a few from freshly created API provider objects. It then wraps each object in its own module
 * and passes it to the generated component builder. The finished AppGraph is kept in the component
 * property for callers to read.
 */
package app.injection

import analytics.Analytics
import android.content.Context
import app.auth.AuthManager
import app.geo.ClientDataLoader
import clientinfo.ClientInfoRepository
import crews.CrewManager
import buttons.ButtonsState
import doublegisapi.DoubleGisApiProvider
import app.geocoder.GeoCoder
import app.di.AppGraph
import app.database.AppDatabase
import preferences.PreferencesHolder
import location.LocationProvider
import logging.LoggingProvider
import app.tariff.TariffRepository
import app.di.modules.GeoModule
import app.di.modules.DriverModule
import app.di.modules.ApiModule
import app.di.modules.ClientInfoModule
import app.di.modules.UiModule
import app.di.modules.ContextModule
import app.di.modules.MapsModule
import app.di.modules.GeoCoderModule
import modules.CurrentOrdersModule
import app.di.modules.LocationModule
import app.di.modules.BundleModule
import app.di.modules.PaymentModule
import app.di.modules.CacheModule
import app.di.modules.ConfigModule
import app.di.modules.PricingModule
import app.di.modules.OrdersHistoryServiceModule
import app.di.modules.AppPreferencesModule
import app.di.modules.MapModule
import app.di.modules.YandexModule
import app.di.modules.SettingsModule
import app.di.modules.ProviderModule
import app.di.modules.ServiceModule
import app.di.modules.RequirementsModule
import app.di.modules.SavedAddressesProviderHolder
import app.di.modules.SharedModule
import app.di.modules.StorageModule
import app.di.modules.TripStoreModule
import app.di.modules.AddressModule
import app.di.NetworkModule
import app.di.modules.AnalyticsModule
import config.ConfigProvider
import preferences.AppPreferences
import app.history.OrdersHistoryService
import services.AppServices
import payment.PaymentServiceHolder
import promotion.PromotionProvider
import push.PushProvider
import app.push.PushApiProvider
import app.requirements.RequirementsManager
import ru.zenrenix.taxophone.provider.saved_addresses_provider.SavedAddressesProvider
import transport.FamilyInviteSettings
import company.TaxiCompanyProvider
import taxophoneapi.TaxophoneApiProvider
import app.trip.TripStore
import geoservice.TMGeoserviceProvider
import vtm.VtmGroupManager
import yandexapi.YandexApiProvider

/**
 * The context is used only while building, and is passed to AppModule, CurrentOrdersModule and
 * SettingsModule.
 */
open class AppComponentProvider(private val context: Context) {

    /**
     * Assigned in init before the constructor returns, so it is already set when any caller can
     * read it. The private setter means only this class can replace it.
     */
    var component: AppGraph
        private set

    /**
     * The whole graph is built synchronously inside the constructor. Creating a provider therefore
     * pays for every accessor call and for build(). It also fails at once if any of those calls
     * throws.
     */
    init {
        this.component = buildComponent()
    }

    /**
     * Every object is obtained first, in the order listed, before any module is made. Any accessor
     * with side effects on first use therefore runs in this order, no matter how the modules are
     * later registered.
     */
    private fun buildComponent(): AppGraph {
        val appModule = app.base.AppModule(context)
        val vtmGroupManager = VtmGroupManager.getInstance()
        val taxiCompanyProvider = TaxiCompanyProvider.getInstance()
        val preferencesHolder = PreferencesHolder.getInstance()
        val loggingProvider = LoggingProvider.getInstance()
        val authManager = AuthManager.getInstance()
        val clientInfoRepository = ClientInfoRepository.getInstance()
        val pushProvider = PushProvider.getInstance()
        val appDatabase = AppDatabase.getInstance()
        val analyticsProvider = Analytics.getInstance()
        val configProvider = ConfigProvider.getInstance()
        val locationProvider = LocationProvider.getInstance()
        val promotionProvider = PromotionProvider.getInstance()
        val clientDataLoader = ClientDataLoader.getInstance()
        val appServices = AppServices.getInstance()
        val appPreferences = AppPreferences.getInstance()
        // Each API line creates a new provider object and asks it for a service, instead of using
        // a shared accessor. Here two separate TaxophoneApiProvider instances supply the service
        // and its nullable variant.
        val apiService = TaxophoneApiProvider().getApiService()
        val nullableApiService = TaxophoneApiProvider().getNullableApiService()
        val tmGeoServerApiService = TMGeoserviceProvider().getService()
        val paymentService = PaymentServiceHolder().getPaymentGateService()
        val pushService = PushApiProvider().createPushApi()
        val yandexService = YandexApiProvider().getService()
        val doubleGisService = DoubleGisApiProvider().getService()
        val tariffRepository = TariffRepository.getInstance()
        val buttonsState = ButtonsState.getInstance()
        val tripStore = TripStore.getInstance()
        val requirementsManager = RequirementsManager.getInstance()
        val savedAddressesProvider = SavedAddressesProvider.getInstance()
        val geoCoder = GeoCoder.getInstance()
        val familyInviteSettings = FamilyInviteSettings.getInstance()
        val ordersHistoryService = OrdersHistoryService.getInstance()
        val crewManager = CrewManager.getInstance()

        // The builder starts with the AppModule built from the context. Every later setter adds
        // one module that holds a single pre-built object, so the graph receives these instances
        // rather than creating them.
        var builder = app.di.AppGraphComponent.builder().appModule(appModule)

        // The value each setter returns is stored back into builder. This keeps the chain correct
        // whether a setter returns the same builder or a new one.
        builder = builder.networkModule(NetworkModule(vtmGroupManager))
        builder = builder.storageModule(StorageModule(taxiCompanyProvider))
        builder = builder.locationModule(LocationModule(preferencesHolder))
        builder = builder.paymentModule(PaymentModule(loggingProvider))
        builder = builder.apiModule(ApiModule(authManager))
        builder = builder.clientInfoModule(ClientInfoModule(clientInfoRepository))
        builder = builder.providerModule(ProviderModule(pushProvider))
        // CurrentOrdersModule and SettingsModule take the Android context directly rather than a
        // fetched instance.
        builder = builder.ordersModule(CurrentOrdersModule(context))
        builder = builder.geoModule(GeoModule(analyticsProvider))
        builder = builder.configModule(ConfigModule(configProvider))
        builder = builder.bundleModule(BundleModule(locationProvider))
        builder = builder.settingsModule(SettingsModule(context))
        builder = builder.driverModule(DriverModule(clientDataLoader))
        builder = builder.mapModule(MapModule(appServices))
        builder = builder.appPreferencesModule(AppPreferencesModule(appPreferences))
        // The non-null API service goes to this holder. The nullable variant from the second
        // provider goes to PricingModule on the next line.
        builder = builder.taxophoneApiServiceHolder(app.di.modules.TaxophoneApiServiceHolder(apiService))
        builder = builder.pricingModule(PricingModule(nullableApiService))
        builder = builder.addressModule(AddressModule(tmGeoServerApiService))
        builder = builder.yandexModule(YandexModule(paymentService))
        builder = builder.serviceModule(ServiceModule(pushService))
        builder = builder.analyticsModule(AnalyticsModule(yandexService))
        builder = builder.mapsModule(MapsModule(doubleGisService))
        builder = builder.cacheModule(CacheModule(tariffRepository))
        builder = builder.sharedModule(SharedModule(familyInviteSettings))
        builder = builder.uiModule(UiModule(buttonsState))
        builder = builder.tripStoreModule(TripStoreModule(tripStore))
        builder = builder.requirementsModule(RequirementsModule(requirementsManager))
        builder = builder.savedAddressesProviderHolder(SavedAddressesProviderHolder(savedAddressesProvider))
        builder = builder.geoCoderModule(GeoCoderModule(geoCoder))
        builder = builder.sharedModule(SharedModule(familyInviteSettings))
        builder = builder.ordersHistoryServiceModule(OrdersHistoryServiceModule(ordersHistoryService))
        builder = builder.contextModule(ContextModule(crewManager))

        // build() runs once per provider, so each AppComponentProvider owns its own graph. Objects
        // from getInstance() are handed in as the same instances the accessors return to any other
        // caller.
        return builder.build()
    }
}
