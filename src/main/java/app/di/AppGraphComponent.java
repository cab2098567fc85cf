/*
 * Assembles the app's shared object graph and fills dependency fields on screens, presenters,
 * adapters and views. AppGraphComponent.builder() hands out an AppComponentBuilder, whose setters
 * null-check and store thirty-two module objects. Its build() stops unless every module is
 * present, then constructs AppComponentImpl. The initialize step turns each module into one
 * DoubleCheck-wrapped provider, so each object is made on the first get() and reused afterwards by
 * every target of that component. Each public inject overload forwards to a private helper, which
 * reads the providers it needs and writes them through an injector class for that target.
 */
package app.di;

import android.content.Context;

import analytics.Analytics;
import app.auth.AuthManager;
import app.authscreen.AuthPresenterFieldSetter;
import app.authscreen.AuthPresenter;
import balancedetail.BalanceDetailPresenterImpl;
import app.balance.BalanceDetailPresenterInjector;
import app.balanceadapter.BalanceDetailMembersInjector;
import app.base.AppModule;
import app.base.AppModule_ProvideContextFactory;
import buttons.ButtonsState;
import app.bundles.BundlesMembersInjector;
import app.bundles.BundlesTarget;
import bundleshistory.BundlesHistoryPresenterImpl;
import app.bundleshistory.BundlesHistoryPresenterInjector;
import company.TaxiCompanyProvider;
import app.cachescreen.CacheMembersInjector;
import app.cachescreen.CacheTarget;
import app.client.ClientMembersInjector;
import app.client.ClientTarget;
import config.ConfigProvider;
import app.contacts.ContactsMembersInjector;
import app.contacts.ContactsTarget;
import crews.CrewManager;
import app.database.AppDatabase;
import app.di.modules.AddressModule;
import app.di.modules.AnalyticsModule;
import app.di.modules.ApiModule;
import app.di.modules.AppDatabaseKt_provideDatabaseFactory;
import app.di.modules.AppPreferencesModule;
import app.di.modules.AppPreferences_Factory;
import app.di.modules.AppServicesProtoImpl_Factory;
import app.di.modules.AuthManagerFactory;
import app.di.modules.BundleModule;
import app.di.modules.ButtonsStateBus_Factory;
import app.di.modules.CacheModule;
import app.di.modules.CacheStoreImpl_Factory;
import app.di.modules.ClientDataLoaderImpl_Factory;
import app.di.modules.ClientInfoModule;
import app.di.modules.ClientInfoRepositoryFactory;
import app.di.modules.ConfigModule;
import app.di.modules.ConfigProviderFactory;
import app.di.modules.ContextModule;
import app.di.modules.CrewManagerImpl_Factory;
import app.di.modules.DoubleGisApiService_Factory;
import app.di.modules.DriverModule;
import app.di.modules.FamilyInviteSettingsImpl_Factory;
import app.di.modules.GeoCoderModule;
import app.di.modules.GeoCoder_Factory;
import app.di.modules.GeoModule;
import app.di.modules.LocationModule;
import app.di.modules.LocationProviderImpl_Factory;
import app.di.modules.LoggingProviderProtoImpl_Factory;
import app.di.modules.AppPreferencesFactory;
import app.di.modules.MapModule;
import app.di.modules.MapsModule;
import app.di.modules.OrdersHistoryServiceModule;
import app.di.modules.OrdersHistoryService_Factory;
import app.di.modules.OrdersModule;
import app.di.modules.PaymentGateService_Factory;
import app.di.modules.PaymentModule;
import app.di.modules.PreferencesHolderImpl_Factory;
import app.di.modules.PricingModule;
import app.di.modules.PromotionProviderImpl_Factory;
import app.di.modules.ProviderModule;
import app.di.modules.PushApiService_Factory;
import app.di.modules.PushProviderFactory;
import app.di.modules.RequirementsManagerFactory;
import app.di.modules.RequirementsModule;
import app.di.modules.SavedAddressesProviderHolder;
import app.di.modules.SavedAddressesProviderFactory;
import app.di.modules.ServiceModule;
import app.di.modules.SettingsModule;
import app.di.modules.SharedModule;
import app.di.modules.StorageModule;
import app.di.modules.TMGeoserviceApiService_Factory;
import app.di.modules.TariffRepositoryCurrent_Factory;
import app.di.modules.TaxophoneApiServiceHolder;
import app.di.modules.TaxophoneApiServiceFactory;
import app.di.modules.TaxophoneApiServiceHolderFactory;
import app.di.modules.TripStoreModule;
import app.di.modules.TripStore_Factory;
import app.di.modules.UiModule;
import app.di.modules.VtmGateway_Factory;
import app.di.modules.YandexApiService_Factory;
import app.di.modules.YandexModule;
import transport.FamilyInviteSettings;
import feedbacks.FeedbacksPresenterImpl;
import app.feedbacks.FeedbacksPresenterInjector;
import fundsfilling.FundsFillingPresenterImpl;
import app.funds.FundsFillingPresenterInjector;
import app.geo.ClientDataLoader;
import app.geocoder.GeoCoder;
import app.geoservice.GeoserviceMembersInjector;
import app.geoservice.GeoserviceTarget;
import guides.GuidesPresenterImpl;
import app.guides.GuidesPresenterInjector;
import app.history.OrdersHistoryService;
import app.list.ListMembersInjector;
import app.list.ListTarget;
import location.LocationProvider;
import app.locationscreen.LocationMembersInjector;
import app.locationscreen.LocationTarget;
import logging.LoggingProvider;
import app.main.MainMembersInjector;
import bonus.BonusPresenter;
import app.orders.OrdersMembersInjector;
import app.orders.OrdersTarget;
import ordershistory.OrdersHistoryPresenterImpl;
import app.ordershistory.OrdersHistoryPresenterInjector;
import app.ordershistoryadapter.OrdersHistoryAdapterInjector;
import app.payment.PaymentMembersInjector;
import app.payment.PaymentTarget;
import preferences.AppPreferences;
import app.profile.CardMembersInjector;
import app.profile.CardTarget;
import app.profile.ProfileMembersInjector;
import app.profile.ProfileTarget;
import promotion.PromotionProvider;
import app.promotionscreen.PromotionMembersInjector;
import app.promotionscreen.PromotionTarget;
import push.PushProvider;
import app.pushapi.PushMembersInjector;
import app.pushapi.PushTarget;
import app.requirements.RequirementsManager;
import app.screen.ScreenMembersInjector;
import app.screen.ScreenTarget;
import selectlang.SelectLangPresenterImpl;
import app.selectlang.SelectLangPresenterInjector;
import services.AppServices;
import settings.SettingsPresenterImpl;
import app.settingspresenter.SettingsPresenterInjector;
import app.settingsscreen.SettingsMembersInjector;
import app.settingsscreen.SettingsTarget;
import app.specialtransport.MenuSpecMembersInjector;
import app.specialtransport.SpecialTransportMembersInjector;
import preferences.PreferencesHolder;
import app.tariff.TariffRepository;
import app.taxophone.TaxophoneMembersInjector;
import app.taxophone.TaxophoneTarget;
import app.trip.TripStore;
import app.vtm.VtmMembersInjector;
import app.vtm.VtmTarget;
import app.yandex.YandexMembersInjector;
import app.yandex.YandexTarget;
import clientinfo.ClientInfoRepository;
import vtm.VtmGroupManager;
import ru.zenrenix.taxophone.api.double_gis.DoubleGisApiService;
import ru.zenrenix.taxophone.api.payment.PaymentGateService;
import ru.zenrenix.taxophone.api.push.PushApiService;
import ru.zenrenix.taxophone.api.zenrenix.TaxophoneApiService;
import ru.zenrenix.taxophone.api.tmgeoservice.TMGeoserviceApiService;
import ru.zenrenix.taxophone.api.yandex.YandexApiService;
import ru.zenrenix.taxophone.provider.saved_addresses_provider.SavedAddressesProvider;
import ru.zenrenix.taxophone.ui.balance_detail.adapters.BalanceDetailAdapter;
import attrs.AttrsView;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import statusviews.OrderView;
import ru.zenrenix.taxophone.view.adapters.AdapterMembersInjector;
import ru.zenrenix.taxophone.view.adapters.AdapterTarget;
import ru.zenrenix.taxophone.view.adapters.FinishOrderChoiceAdapter;
import ru.zenrenix.taxophone.view.adapters.FinishOrderChoiceAdapterInjector;

/**
 * Dependency graph: the builder collects all modules, the component creates
 * cached providers from them and injects members into the targets.
 */
public final class AppGraphComponent {
  /**
   * Returns a new, empty builder on every call. Builders share no state, so two separate builds
   * produce two independent graphs, each with its own instance of every binding.
   */
  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }

  /**
   * Created only by AppComponentBuilder.build(), after all modules are present. The provider
   * fields are assigned once, inside initialize during construction, and only read afterwards.
   * Every inject helper goes through them, so one component yields one instance per binding
   * however many targets it fills.
   */
  private static final class AppComponentImpl implements AppGraph {
    private final AppGraphComponent.AppComponentImpl self = this;

    /**
     * The field names below all do simply name their types: analytics holds Analytics, appPreferences
     * holds AppPreferences, clientInfoRepository holds ClientInfoRepository, authManager holds AuthManager, and
     * familyInviteSettings holds FamilyInviteSettings. When wiring a new target, go by the type argument,
     * not by the name.
     */
    private Provider<Context> context;

    /**
     * Read by VtmTarget, AuthPresenter, FeedbacksPresenterImpl, ProfileTarget,
     * SettingsPresenterImpl, CacheTarget and BonusPresenter, which all receive the same cached
     * instance. It is built by VtmGateway_Factory from networkModuleParam.
     */
    private Provider<VtmGroupManager> vtmGroupManager;

    /**
     * Built by CacheStoreImpl_Factory from storageModuleParam. Read by VtmTarget, AuthPresenter,
     * FeedbacksPresenterImpl, ClientTarget, SettingsPresenterImpl and CacheTarget.
     */
    private Provider<TaxiCompanyProvider> taxiCompanyProvider;

    /**
     * Read by more inject helpers than any other provider: twenty-one, one more than
     * loggingProvider. A change to the factory behind it therefore reaches most screens and
     * presenters at once.
     */
    private Provider<Analytics> analytics;

    /**
     * Built by LoggingProviderProtoImpl_Factory from paymentModuleParam. The payment gateway
     * service is a different binding, built from yandexModuleParam.
     */
    private Provider<LoggingProvider> loggingProvider;

    /**
     * Read by AuthPresenter, BalanceDetailAdapter, CardTarget, SelectLangPresenterImpl,
     * SettingsPresenterImpl and OrderView. It is a separate binding from appPreferences, which has
     * its own module and its own set of readers.
     */
    private Provider<PreferencesHolder> preferencesHolder;

    /**
     * LocationTarget, AuthPresenter, BalanceDetailPresenterImpl, SettingsTarget, ClientTarget,
     * SettingsPresenterImpl and BonusPresenter all receive this one shared AuthManager instance.
     */
    private Provider<AuthManager> authManager;

    /**
     * Shared by ten helpers, from LocationTarget through BonusPresenter. Because get() returns the
     * cached object, state held in the repository is the same object for all of them.
     */
    private Provider<ClientInfoRepository> clientInfoRepository;

    /**
     * A PushProvider built from providerModuleParam, distinct from pushApi, a PushApiService built
     * from serviceModuleParam. This one goes to AuthPresenter, BalanceDetailPresenterImpl,
     * ProfileTarget, SettingsPresenterImpl and BonusPresenter. pushApi goes to PushTarget alone.
     */
    private Provider<PushProvider> pushProvider;

    /**
     * Read by BundlesHistoryPresenterImpl, BundlesTarget, SettingsTarget, OrdersTarget,
     * FundsFillingPresenterImpl, ProfileTarget, OrdersHistoryPresenterImpl and
     * SettingsPresenterImpl.
     */
    private Provider<AppPreferences> appPreferences;

    /**
     * Read by VtmTarget, GuidesPresenterImpl and ProfileTarget, and by no other target. Whichever
     * of them is injected first triggers creation of the database object.
     */
    private Provider<AppDatabase> database;

    /**
     * Built from driverModuleParam. Read by LocationTarget, AuthPresenter, BundlesTarget,
     * SettingsTarget and BonusPresenter.
     */
    private Provider<ClientDataLoader> clientDataLoader;

    /**
     * Built from mapModuleParam, not from the similarly named mapsModuleParam. Nine helpers read
     * it, among them AuthPresenter, BundlesTarget, PromotionTarget and BonusPresenter.
     */
    private Provider<AppServices> appServices;

    private Provider<ConfigProvider> configProvider;

    /**
     * Read by BundlesTarget and AttrsView, and by no other target.
     */
    private Provider<RequirementsManager> requirementsManager;

    /**
     * Built from addressModuleParam. GeoserviceTarget is its sole reader.
     */
    private Provider<TMGeoserviceApiService> tmGeoserviceApi;

    /**
     * Built from yandexModuleParam. PaymentTarget is its sole reader.
     */
    private Provider<PaymentGateService> paymentGateApi;

    private Provider<PushApiService> pushApi;

    /**
     * Built from analyticsModuleParam. YandexTarget is its sole reader.
     */
    private Provider<YandexApiService> yandexApi;

    /**
     * Built from mapsModuleParam. ListTarget is its sole reader.
     */
    private Provider<DoubleGisApiService> doubleGisApi;

    /**
     * This service and crewManager both reach OrdersHistoryPresenterImpl and no other target.
     */
    private Provider<OrdersHistoryService> ordersHistoryService;

    /**
     * Built from contextModuleParam. The Context binding itself comes from appModuleParam, so the
     * two module names don't line up with the values they supply.
     */
    private Provider<CrewManager> crewManager;

    /**
     * Built from geoCoderModuleParam. OrdersTarget is its sole reader.
     */
    private Provider<GeoCoder> geoCoder;

    /**
     * Same type as taxophoneApi, but a separate provider built from pricingModuleParam, so the two
     * fields hold different objects. TaxophoneTarget receives both.
     */
    private Provider<TaxophoneApiService> taxophoneApiLegacy;

    /**
     * Built from cacheModuleParam. Read by ContactsTarget and OrdersHistoryPresenterImpl, which
     * hold the same instance.
     */
    private Provider<TariffRepository> tariffRepository;

    private Provider<PromotionProvider> promotionProvider;

    /**
     * Read by BundlesHistoryPresenterImpl, BundlesTarget, OrdersHistoryPresenterImpl and
     * OrderView.
     */
    private Provider<TripStore> tripStore;

    /**
     * Built from sharedModuleParam. Read by BundlesHistoryPresenterImpl, BundlesTarget,
     * OrdersTarget, AttrsView and OrdersHistoryPresenterImpl.
     */
    private Provider<FamilyInviteSettings> familyInviteSettings;

    /**
     * Built from bundleModuleParam, not from locationModuleParam, which feeds preferencesHolder
     * instead.
     */
    private Provider<LocationProvider> locationProvider;

    private Provider<ButtonsState> buttonsState;

    /**
     * Built from the TaxophoneApiServiceHolder given to the builder, a holder object rather than a
     * module class. The builder still requires it like any module.
     */
    private Provider<TaxophoneApiService> taxophoneApi;

    /**
     * Built from the SavedAddressesProviderHolder given to the builder. Read by OrdersTarget and
     * OrdersHistoryPresenterImpl.
     */
    private Provider<SavedAddressesProvider> savedAddresses;

    /**
     * Reached only from build(), after every module has passed the builder's requirement checks,
     * so none of these parameters is null here. Once the constructor returns, the component is
     * ready for inject calls.
     */
    private AppComponentImpl(AppModule appModuleParam, NetworkModule networkModuleParam,
        StorageModule storageModuleParam, LocationModule locationModuleParam,
        PaymentModule paymentModuleParam, ApiModule apiModuleParam,
        ClientInfoModule clientInfoModuleParam, ProviderModule providerModuleParam,
        OrdersModule ordersModuleParam, GeoModule geoModuleParam,
        ConfigModule configModuleParam, BundleModule bundleModuleParam,
        SettingsModule settingsModuleParam, DriverModule driverModuleParam,
        MapModule mapModuleParam, AppPreferencesModule appPreferencesModuleParam,
        TaxophoneApiServiceHolder taxophoneApiServiceHolderParam, PricingModule pricingModuleParam,
        CacheModule cacheModuleParam, SharedModule sharedModuleParam, UiModule uiModuleParam,
        TripStoreModule tripStoreModuleParam, RequirementsModule requirementsModuleParam,
        SavedAddressesProviderHolder savedAddressesProviderHolderParam,
        GeoCoderModule geoCoderModuleParam, AddressModule addressModuleParam,
        YandexModule yandexModuleParam, ServiceModule serviceModuleParam,
        AnalyticsModule analyticsModuleParam, MapsModule mapsModuleParam,
        OrdersHistoryServiceModule ordersHistoryServiceModuleParam, ContextModule contextModuleParam) {

      // The arguments follow the parameter order. Every parameter has its own distinct type, so a
      // swapped argument fails to compile rather than feeding the wrong module to a factory.
      initialize(appModuleParam, networkModuleParam, storageModuleParam, locationModuleParam, paymentModuleParam, apiModuleParam, clientInfoModuleParam, providerModuleParam, ordersModuleParam, geoModuleParam, configModuleParam, bundleModuleParam, settingsModuleParam, driverModuleParam, mapModuleParam, appPreferencesModuleParam, taxophoneApiServiceHolderParam, pricingModuleParam, cacheModuleParam, sharedModuleParam, uiModuleParam, tripStoreModuleParam, requirementsModuleParam, savedAddressesProviderHolderParam, geoCoderModuleParam, addressModuleParam, yandexModuleParam, serviceModuleParam, analyticsModuleParam, mapsModuleParam, ordersHistoryServiceModuleParam, contextModuleParam);
    }

    /**
     * Runs once, from the constructor. DoubleCheck.provider wraps each factory so that the first
     * get() creates the object under a lock and later calls return that same object. No object is
     * created here, so a failing factory only shows up when a target first asks for that binding.
     */
    private void initialize(final AppModule appModuleParam, final NetworkModule networkModuleParam,
        final StorageModule storageModuleParam, final LocationModule locationModuleParam,
        final PaymentModule paymentModuleParam, final ApiModule apiModuleParam,
        final ClientInfoModule clientInfoModuleParam, final ProviderModule providerModuleParam,
        final OrdersModule ordersModuleParam, final GeoModule geoModuleParam,
        final ConfigModule configModuleParam, final BundleModule bundleModuleParam,
        final SettingsModule settingsModuleParam, final DriverModule driverModuleParam,
        final MapModule mapModuleParam, final AppPreferencesModule appPreferencesModuleParam,
        final TaxophoneApiServiceHolder taxophoneApiServiceHolderParam,
        final PricingModule pricingModuleParam, final CacheModule cacheModuleParam,
        final SharedModule sharedModuleParam, final UiModule uiModuleParam,
        final TripStoreModule tripStoreModuleParam, final RequirementsModule requirementsModuleParam,
        final SavedAddressesProviderHolder savedAddressesProviderHolderParam,
        final GeoCoderModule geoCoderModuleParam, final AddressModule addressModuleParam,
        final YandexModule yandexModuleParam, final ServiceModule serviceModuleParam,
        final AnalyticsModule analyticsModuleParam, final MapsModule mapsModuleParam,
        final OrdersHistoryServiceModule ordersHistoryServiceModuleParam, final ContextModule contextModuleParam) {
      // Each provider is built from exactly one module and none reads another field, so these
      // lines can be reordered freely. The module passed to each factory is the real source of
      // that binding, whatever the names suggest. For example, analytics comes from
      // geoModuleParam and database from ordersModuleParam.
      this.context = DoubleCheck.provider(AppModule_ProvideContextFactory.create(appModuleParam));
      this.vtmGroupManager = DoubleCheck.provider(VtmGateway_Factory.create(networkModuleParam));
      this.taxiCompanyProvider = DoubleCheck.provider(CacheStoreImpl_Factory.create(storageModuleParam));
      this.analytics = DoubleCheck.provider(AppPreferences_Factory.create(geoModuleParam));
      this.loggingProvider = DoubleCheck.provider(LoggingProviderProtoImpl_Factory.create(paymentModuleParam));
      this.preferencesHolder = DoubleCheck.provider(PreferencesHolderImpl_Factory.create(locationModuleParam));
      this.authManager = DoubleCheck.provider(AuthManagerFactory.create(apiModuleParam));
      this.clientInfoRepository = DoubleCheck.provider(ClientInfoRepositoryFactory.create(clientInfoModuleParam));
      this.pushProvider = DoubleCheck.provider(PushProviderFactory.create(providerModuleParam));
      this.appPreferences = DoubleCheck.provider(AppPreferencesFactory.create(appPreferencesModuleParam));
      this.database = DoubleCheck.provider(AppDatabaseKt_provideDatabaseFactory.create(ordersModuleParam));
      this.clientDataLoader = DoubleCheck.provider(ClientDataLoaderImpl_Factory.create(driverModuleParam));
      this.appServices = DoubleCheck.provider(AppServicesProtoImpl_Factory.create(mapModuleParam));
      this.configProvider = DoubleCheck.provider(ConfigProviderFactory.create(configModuleParam));
      this.locationProvider = DoubleCheck.provider(LocationProviderImpl_Factory.create(bundleModuleParam));
      this.promotionProvider = DoubleCheck.provider(PromotionProviderImpl_Factory.create(settingsModuleParam));
      this.taxophoneApi = DoubleCheck.provider(TaxophoneApiServiceHolderFactory.create(taxophoneApiServiceHolderParam));
      this.taxophoneApiLegacy = DoubleCheck.provider(TaxophoneApiServiceFactory.create(pricingModuleParam));
      this.tariffRepository = DoubleCheck.provider(TariffRepositoryCurrent_Factory.create(cacheModuleParam));
      this.familyInviteSettings = DoubleCheck.provider(FamilyInviteSettingsImpl_Factory.create(sharedModuleParam));
      this.buttonsState = DoubleCheck.provider(ButtonsStateBus_Factory.create(uiModuleParam));
      this.tripStore = DoubleCheck.provider(TripStore_Factory.create(tripStoreModuleParam));
      this.requirementsManager = DoubleCheck.provider(RequirementsManagerFactory.create(requirementsModuleParam));
      // Like taxophoneApi, savedAddresses is built from a holder object rather than a module
      // class, and it follows the same caching rule.
      this.savedAddresses = DoubleCheck.provider(SavedAddressesProviderFactory.create(savedAddressesProviderHolderParam));
      this.geoCoder = DoubleCheck.provider(GeoCoder_Factory.create(geoCoderModuleParam));
      this.tmGeoserviceApi = DoubleCheck.provider(TMGeoserviceApiService_Factory.create(addressModuleParam));
      this.paymentGateApi = DoubleCheck.provider(PaymentGateService_Factory.create(yandexModuleParam));
      this.pushApi = DoubleCheck.provider(PushApiService_Factory.create(serviceModuleParam));
      this.yandexApi = DoubleCheck.provider(YandexApiService_Factory.create(analyticsModuleParam));
      this.doubleGisApi = DoubleCheck.provider(DoubleGisApiService_Factory.create(mapsModuleParam));
      this.ordersHistoryService = DoubleCheck.provider(OrdersHistoryService_Factory.create(ordersHistoryServiceModuleParam));
      // After this assignment every provider field is non-null. Each inject helper relies on that,
      // because none of them checks for null.
      this.crewManager = DoubleCheck.provider(CrewManagerImpl_Factory.create(contextModuleParam));
    }

    /**
     * Every public inject overload just forwards to its private helper, which writes fields on the
     * passed object itself. The overload is picked by the argument's static type, so the object
     * must be declared as the exact target class.
     */
    @Override
    public void inject(BalanceDetailAdapter adapter) {
      injectBalanceDetailAdapter(adapter);
    }

    @Override
    public void inject(BonusPresenter target) {
      injectBonusPresenter(target);
    }

    /**
     * There are two unrelated FinishOrderChoiceAdapter classes. This overload takes the
     * orders-history one and sets its context through OrdersHistoryAdapterInjector. The other
     * overload uses FinishOrderChoiceAdapterInjector. Both end up holding the same cached Context
     * instance.
     */
    @Override
    public void inject(ru.zenrenix.taxophone.ui.orders_history.adapters.FinishOrderChoiceAdapter adapter) {
      injectOrdersHistoryFinishOrderChoiceAdapter(adapter);
    }

    @Override
    public void inject(ScreenTarget target) {
      injectScreenTarget(target);
    }

    @Override
    public void inject(FinishOrderChoiceAdapter adapter) {
      injectFinishOrderChoiceAdapter(adapter);
    }

    @Override
    public void inject(PromotionTarget target) {
      injectPromotionTarget(target);
    }

    @Override
    public void inject(PaymentTarget target) {
      injectPaymentTarget(target);
    }

    @Override
    public void inject(ClientTarget target) {
      injectClientTarget(target);
    }

    @Override
    public void inject(CardTarget target) {
      injectCardTarget(target);
    }

    @Override
    public void inject(SettingsTarget target) {
      injectSettingsTarget(target);
    }

    /**
     * OrderView and AttrsView are filled through injector classes named after other features,
     * SpecialTransportMembersInjector and MenuSpecMembersInjector. Changes to their injected
     * fields belong in those classes.
     */
    @Override
    public void inject(OrderView view) {
      injectOrderView(view);
    }

    @Override
    public void inject(BundlesTarget target) {
      injectBundlesTarget(target);
    }

    @Override
    public void inject(BalanceDetailPresenterImpl target) {
      injectBalanceDetailPresenterImpl(target);
    }

    @Override
    public void inject(SettingsPresenterImpl target) {
      injectSettingsPresenterImpl(target);
    }

    @Override
    public void inject(BundlesHistoryPresenterImpl target) {
      injectBundlesHistoryPresenterImpl(target);
    }

    @Override
    public void inject(AdapterTarget target) {
      injectAdapterTarget(target);
    }

    @Override
    public void inject(GeoserviceTarget target) {
      injectGeoserviceTarget(target);
    }

    @Override
    public void inject(PushTarget target) {
      injectPushTarget(target);
    }

    @Override
    public void inject(FeedbacksPresenterImpl target) {
      injectFeedbacksPresenterImpl(target);
    }

    @Override
    public void inject(FundsFillingPresenterImpl target) {
      injectFundsFillingPresenterImpl(target);
    }

    @Override
    public void inject(VtmTarget target) {
      injectVtmTarget(target);
    }

    @Override
    public void inject(OrdersTarget target) {
      injectOrdersTarget(target);
    }

    @Override
    public void inject(YandexTarget target) {
      injectYandexTarget(target);
    }

    @Override
    public void inject(ContactsTarget target) {
      injectContactsTarget(target);
    }

    @Override
    public void inject(LocationTarget target) {
      injectLocationTarget(target);
    }

    @Override
    public void inject(SelectLangPresenterImpl target) {
      injectSelectLangPresenterImpl(target);
    }

    @Override
    public void inject(AuthPresenter target) {
      injectAuthPresenter(target);
    }

    @Override
    public void inject(CacheTarget target) {
      injectCacheTarget(target);
    }

    @Override
    public void inject(OrdersHistoryPresenterImpl target) {
      injectOrdersHistoryPresenterImpl(target);
    }

    @Override
    public void inject(GuidesPresenterImpl target) {
      injectGuidesPresenterImpl(target);
    }

    @Override
    public void inject(ProfileTarget target) {
      injectProfileTarget(target);
    }

    @Override
    public void inject(AttrsView view) {
      injectAttrsView(view);
    }

    @Override
    public void inject(ListTarget target) {
      injectListTarget(target);
    }

    @Override
    public void inject(TaxophoneTarget target) {
      injectTaxophoneTarget(target);
    }

    /**
     * Injects the dependencies of class: 'VtmTarget'
     *
     * @param vtmTarget target
     * @return VtmTarget
     */
    private VtmTarget injectVtmTarget(VtmTarget vtmTarget) {
      // VtmTarget and CacheTarget both receive vtmGroupManager, taxiCompanyProvider, analytics and
      // loggingProvider. Because get() returns the cached objects, both hold identical instances.
      // VtmTarget also takes database.
      VtmMembersInjector.injectVtmGroupManager(vtmTarget, vtmGroupManager.get());
      VtmMembersInjector.injectTaxiCompanyProvider(vtmTarget, taxiCompanyProvider.get());
      VtmMembersInjector.injectDatabase(vtmTarget, database.get());
      VtmMembersInjector.injectLoggingProvider(vtmTarget, loggingProvider.get());
      VtmMembersInjector.injectAnalytics(vtmTarget, analytics.get());
      return vtmTarget;
    }

    /**
     * Injects the dependencies of class: 'LocationTarget'
     *
     * @param locationTarget target
     * @return LocationTarget
     */
    private LocationTarget injectLocationTarget(LocationTarget locationTarget) {
      // If a provider's first get() throws, the setters already called in this helper have taken
      // effect and the later ones have not, which leaves the target partly filled. The same holds
      // for every helper here.
      LocationMembersInjector.injectAnalytics(locationTarget, analytics.get());
      LocationMembersInjector.injectAuthManager(locationTarget, authManager.get());
      LocationMembersInjector.injectLoggingProvider(locationTarget, loggingProvider.get());
      LocationMembersInjector.injectClientInfoRepository(locationTarget, clientInfoRepository.get());
      LocationMembersInjector.injectClientDataLoader(locationTarget, clientDataLoader.get());
      LocationMembersInjector.injectAppServices(locationTarget, appServices.get());
      return locationTarget;
    }

    /**
     * Injects the dependencies of class: 'ScreenTarget'
     *
     * @param screenTarget target
     * @return ScreenTarget
     */
    private ScreenTarget injectScreenTarget(ScreenTarget screenTarget) {
      // Receives three widely shared bindings, analytics, appServices and loggingProvider, and
      // nothing that is read by only a few targets.
      ScreenMembersInjector.injectAnalytics(screenTarget, analytics.get());
      ScreenMembersInjector.injectAppServices(screenTarget, appServices.get());
      ScreenMembersInjector.injectLoggingProvider(screenTarget, loggingProvider.get());
      return screenTarget;
    }

    /**
     * Injects the dependencies of class: 'AuthPresenter'
     *
     * @param authPresenter target
     * @return AuthPresenter
     */
    private AuthPresenter injectAuthPresenter(AuthPresenter authPresenter) {
      // Written through AuthPresenterFieldSetter's set methods rather than an inject-style
      // injector. With ten bindings, this helper is one short of OrdersHistoryPresenterImpl, the
      // widest.
      AuthPresenterFieldSetter.setAuthManager(authPresenter, authManager.get());
      AuthPresenterFieldSetter.setClientInfoRepository(authPresenter, clientInfoRepository.get());
      AuthPresenterFieldSetter.setLoggingProvider(authPresenter, loggingProvider.get());
      AuthPresenterFieldSetter.setPreferencesHolder(authPresenter, preferencesHolder.get());
      AuthPresenterFieldSetter.setTaxiCompanyProvider(authPresenter, taxiCompanyProvider.get());
      AuthPresenterFieldSetter.setAnalytics(authPresenter, analytics.get());
      AuthPresenterFieldSetter.setVtmGroupManager(authPresenter, vtmGroupManager.get());
      AuthPresenterFieldSetter.setPushProvider(authPresenter, pushProvider.get());
      AuthPresenterFieldSetter.setClientDataLoader(authPresenter, clientDataLoader.get());
      AuthPresenterFieldSetter.setAppServices(authPresenter, appServices.get());
      return authPresenter;
    }

    /**
     * Injects the dependencies of class: 'BalanceDetailAdapter'
     *
     * @param balanceDetailAdapter target
     * @return BalanceDetailAdapter
     */
    private BalanceDetailAdapter injectBalanceDetailAdapter(
        BalanceDetailAdapter balanceDetailAdapter) {
      // Apart from loggingProvider, the adapter and the balance-detail presenter get disjoint
      // bindings. The adapter takes preferencesHolder, appServices and context. The presenter
      // takes analytics, authManager, clientInfoRepository and pushProvider.
      BalanceDetailMembersInjector.injectPreferencesHolder(balanceDetailAdapter, preferencesHolder.get());
      BalanceDetailMembersInjector.injectLoggingProvider(balanceDetailAdapter, loggingProvider.get());
      BalanceDetailMembersInjector.injectAppServices(balanceDetailAdapter, appServices.get());
      // Context comes from appModuleParam through AppModule_ProvideContextFactory and is cached
      // like every other binding. All four Context readers, this adapter, both
      // FinishOrderChoiceAdapter classes and AdapterTarget, hold one object.
      BalanceDetailMembersInjector.injectContext(balanceDetailAdapter, context.get());
      return balanceDetailAdapter;
    }

    /**
     * Injects the dependencies of class: 'BalanceDetailPresenterImpl'
     *
     * @param balanceDetailPresenterImpl target
     * @return BalanceDetailPresenterImpl
     */
    private BalanceDetailPresenterImpl injectBalanceDetailPresenterImpl(
        BalanceDetailPresenterImpl balanceDetailPresenterImpl) {
      BalanceDetailPresenterInjector.injectAnalytics(balanceDetailPresenterImpl, analytics.get());
      BalanceDetailPresenterInjector.injectAuthManager(balanceDetailPresenterImpl, authManager.get());
      BalanceDetailPresenterInjector.injectClientInfoRepository(balanceDetailPresenterImpl, clientInfoRepository.get());
      BalanceDetailPresenterInjector.injectLoggingProvider(balanceDetailPresenterImpl, loggingProvider.get());
      BalanceDetailPresenterInjector.injectPushProvider(balanceDetailPresenterImpl, pushProvider.get());
      return balanceDetailPresenterImpl;
    }

    /**
     * Injects the dependencies of class: 'BundlesHistoryPresenterImpl'
     *
     * @param bundlesHistoryPresenterImpl target
     * @return BundlesHistoryPresenterImpl
     */
    private BundlesHistoryPresenterImpl injectBundlesHistoryPresenterImpl(
        BundlesHistoryPresenterImpl bundlesHistoryPresenterImpl) {
      // familyInviteSettings here is a FamilyInviteSettings, and tripStore is the provider built from
      // tripStoreModuleParam.
      BundlesHistoryPresenterInjector.injectFamilyInviteSettings(bundlesHistoryPresenterImpl, familyInviteSettings.get());
      // Shares familyInviteSettings, tripStore and appPreferences with BundlesTarget, so the two
      // targets work on one set of instances.
      BundlesHistoryPresenterInjector.injectAnalytics(bundlesHistoryPresenterImpl, analytics.get());
      BundlesHistoryPresenterInjector.injectLoggingProvider(bundlesHistoryPresenterImpl, loggingProvider.get());
      BundlesHistoryPresenterInjector.injectAppPreferences(bundlesHistoryPresenterImpl, appPreferences.get());
      BundlesHistoryPresenterInjector.injectTripStore(bundlesHistoryPresenterImpl, tripStore.get());
      return bundlesHistoryPresenterImpl;
    }

    /**
     * Injects the dependencies of class: 'BundlesTarget'
     *
     * @param bundlesTarget target
     * @return BundlesTarget
     */
    private BundlesTarget injectBundlesTarget(BundlesTarget bundlesTarget) {
      // buttonsState holds ButtonsState and requirementsManager holds RequirementsManager. This target
      // and the orders-history presenter are the only ones that take buttonsState.
      BundlesMembersInjector.injectFamilyInviteSettings(bundlesTarget, familyInviteSettings.get());
      BundlesMembersInjector.injectButtonsState(bundlesTarget, buttonsState.get());
      BundlesMembersInjector.injectClientInfoRepository(bundlesTarget, clientInfoRepository.get());
      BundlesMembersInjector.injectAppPreferences(bundlesTarget, appPreferences.get());
      BundlesMembersInjector.injectLoggingProvider(bundlesTarget, loggingProvider.get());
      BundlesMembersInjector.injectTripStore(bundlesTarget, tripStore.get());
      BundlesMembersInjector.injectAnalytics(bundlesTarget, analytics.get());
      BundlesMembersInjector.injectAppServices(bundlesTarget, appServices.get());
      BundlesMembersInjector.injectRequirementsManager(bundlesTarget, requirementsManager.get());
      BundlesMembersInjector.injectClientDataLoader(bundlesTarget, clientDataLoader.get());
      return bundlesTarget;
    }

    /**
     * Injects the dependencies of class: 'ListTarget'
     *
     * @param listTarget target
     * @return ListTarget
     */
    private ListTarget injectListTarget(ListTarget listTarget) {
      // Takes doubleGisApi and nothing else. No other helper reads that provider, so the first
      // call here is what creates the service.
      ListMembersInjector.injectDoubleGisApi(listTarget, doubleGisApi.get());
      return listTarget;
    }

    /**
     * Injects the dependencies of class: 'SettingsTarget'
     *
     * @param settingsTarget target
     * @return SettingsTarget
     */
    private SettingsTarget injectSettingsTarget(SettingsTarget settingsTarget) {
      // SettingsTarget and SettingsPresenterImpl use separate injector classes but share
      // analytics, clientInfoRepository, authManager, loggingProvider and appPreferences. Only the
      // presenter takes vtmGroupManager, preferencesHolder, taxiCompanyProvider and pushProvider.
      // Only this target takes clientDataLoader and appServices.
      SettingsMembersInjector.injectAnalytics(settingsTarget, analytics.get());
      SettingsMembersInjector.injectClientInfoRepository(settingsTarget, clientInfoRepository.get());
      SettingsMembersInjector.injectAuthManager(settingsTarget, authManager.get());
      SettingsMembersInjector.injectLoggingProvider(settingsTarget, loggingProvider.get());
      SettingsMembersInjector.injectClientDataLoader(settingsTarget, clientDataLoader.get());
      SettingsMembersInjector.injectAppServices(settingsTarget, appServices.get());
      SettingsMembersInjector.injectAppPreferences(settingsTarget, appPreferences.get());
      return settingsTarget;
    }

    /**
     * Injects the dependencies of class: 'OrdersTarget'
     *
     * @param ordersTarget target
     * @return OrdersTarget
     */
    private OrdersTarget injectOrdersTarget(OrdersTarget ordersTarget) {
      // The sole reader of geoCoder. It shares savedAddresses and familyInviteSettings with
      // OrdersHistoryPresenterImpl.
      OrdersMembersInjector.injectLoggingProvider(ordersTarget, loggingProvider.get());
      OrdersMembersInjector.injectAnalytics(ordersTarget, analytics.get());
      OrdersMembersInjector.injectSavedAddresses(ordersTarget, savedAddresses.get());
      OrdersMembersInjector.injectAppPreferences(ordersTarget, appPreferences.get());
      OrdersMembersInjector.injectGeoCoder(ordersTarget, geoCoder.get());
      OrdersMembersInjector.injectFamilyInviteSettings(ordersTarget, familyInviteSettings.get());
      return ordersTarget;
    }

    /**
     * Injects the dependencies of class: 'FeedbacksPresenterImpl'
     *
     * @param feedbacksPresenterImpl target
     * @return FeedbacksPresenterImpl
     */
    private FeedbacksPresenterImpl injectFeedbacksPresenterImpl(
        FeedbacksPresenterImpl feedbacksPresenterImpl) {
      // Three bindings, all of which CacheTarget also reads. No loggingProvider is set here.
      FeedbacksPresenterInjector.injectVtmGroupManager(feedbacksPresenterImpl, vtmGroupManager.get());
      FeedbacksPresenterInjector.injectTaxiCompanyProvider(feedbacksPresenterImpl, taxiCompanyProvider.get());
      FeedbacksPresenterInjector.injectAnalytics(feedbacksPresenterImpl, analytics.get());
      return feedbacksPresenterImpl;
    }

    /**
     * Injects the dependencies of class: 'FinishOrderChoiceAdapter'
     *
     * @param finishOrderChoiceAdapter target
     * @return FinishOrderChoiceAdapter
     */
    private FinishOrderChoiceAdapter injectFinishOrderChoiceAdapter(
        FinishOrderChoiceAdapter finishOrderChoiceAdapter) {
      // This adapter comes from the view adapters package. Its orders-history namesake is filled
      // by the next helper through a different injector class.
      FinishOrderChoiceAdapterInjector.injectContext(finishOrderChoiceAdapter, context.get());
      return finishOrderChoiceAdapter;
    }

    /**
     * Injects the dependencies of the orders history 'FinishOrderChoiceAdapter'
     *
     * @param finishOrderChoiceAdapter target
     * @return FinishOrderChoiceAdapter
     */
    private ru.zenrenix.taxophone.ui.orders_history.adapters.FinishOrderChoiceAdapter injectOrdersHistoryFinishOrderChoiceAdapter(
        ru.zenrenix.taxophone.ui.orders_history.adapters.FinishOrderChoiceAdapter finishOrderChoiceAdapter) {
      OrdersHistoryAdapterInjector.injectContext(finishOrderChoiceAdapter, context.get());
      return finishOrderChoiceAdapter;
    }

    /**
     * Injects the dependencies of class: 'FundsFillingPresenterImpl'
     *
     * @param fundsFillingPresenterImpl target
     * @return FundsFillingPresenterImpl
     */
    private FundsFillingPresenterImpl injectFundsFillingPresenterImpl(
        FundsFillingPresenterImpl fundsFillingPresenterImpl) {
      // Receives the same clientInfoRepository and appPreferences objects as the settings and
      // bundles screens, since each binding is created once per component.
      FundsFillingPresenterInjector.injectAnalytics(fundsFillingPresenterImpl, analytics.get());
      FundsFillingPresenterInjector.injectClientInfoRepository(fundsFillingPresenterImpl, clientInfoRepository.get());
      FundsFillingPresenterInjector.injectLoggingProvider(fundsFillingPresenterImpl, loggingProvider.get());
      FundsFillingPresenterInjector.injectAppServices(fundsFillingPresenterImpl, appServices.get());
      FundsFillingPresenterInjector.injectAppPreferences(fundsFillingPresenterImpl, appPreferences.get());
      return fundsFillingPresenterImpl;
    }

    /**
     * Injects the dependencies of class: 'GuidesPresenterImpl'
     *
     * @param guidesPresenterImpl target
     * @return GuidesPresenterImpl
     */
    private GuidesPresenterImpl injectGuidesPresenterImpl(GuidesPresenterImpl guidesPresenterImpl) {
      // database is shared with VtmTarget and ProfileTarget. If this presenter is injected first,
      // this call creates the database object.
      GuidesPresenterInjector.injectDatabase(guidesPresenterImpl, database.get());
      GuidesPresenterInjector.injectAnalytics(guidesPresenterImpl, analytics.get());
      return guidesPresenterImpl;
    }

    /**
     * Injects the dependencies of class: 'ContactsTarget'
     *
     * @param contactsTarget target
     * @return ContactsTarget
     */
    private ContactsTarget injectContactsTarget(ContactsTarget contactsTarget) {
      ContactsMembersInjector.injectAnalytics(contactsTarget, analytics.get());
      ContactsMembersInjector.injectLoggingProvider(contactsTarget, loggingProvider.get());
      ContactsMembersInjector.injectTariffRepository(contactsTarget, tariffRepository.get());
      return contactsTarget;
    }

    /**
     * Injects the dependencies of class: 'AttrsView'
     *
     * @param attrsView target
     * @return AttrsView
     */
    private AttrsView injectAttrsView(
        AttrsView attrsView) {
      // requirementsManager is the RequirementsManager binding and familyInviteSettings is the
      // FamilyInviteSettings binding, matching their names.
      MenuSpecMembersInjector.injectRequirementsManager(attrsView, requirementsManager.get());
      // Both bindings are shared with BundlesTarget, which also reads requirementsManager and
      // familyInviteSettings.
      MenuSpecMembersInjector.injectFamilyInviteSettings(attrsView, familyInviteSettings.get());
      return attrsView;
    }

    /**
     * Injects the dependencies of class: 'CardTarget'
     *
     * @param cardTarget target
     * @return CardTarget
     */
    private CardTarget injectCardTarget(CardTarget cardTarget) {
      // Sits in the profile package next to ProfileTarget but receives a different pair,
      // preferencesHolder and loggingProvider. It gets neither configProvider nor
      // locationProvider.
      CardMembersInjector.injectPreferencesHolder(cardTarget, preferencesHolder.get());
      CardMembersInjector.injectLoggingProvider(cardTarget, loggingProvider.get());
      return cardTarget;
    }

    /**
     * Injects the dependencies of class: 'ProfileTarget'
     *
     * @param profileTarget target
     * @return ProfileTarget
     */
    private ProfileTarget injectProfileTarget(ProfileTarget profileTarget) {
      ProfileMembersInjector.injectLoggingProvider(profileTarget, loggingProvider.get());
      // configProvider holds ConfigProvider and locationProvider holds LocationProvider. This is
      // the only target that receives either one.
      ProfileMembersInjector.injectConfigProvider(profileTarget, configProvider.get());
      ProfileMembersInjector.injectVtmGroupManager(profileTarget, vtmGroupManager.get());
      ProfileMembersInjector.injectAnalytics(profileTarget, analytics.get());
      // The same database object that VtmTarget and GuidesPresenterImpl hold.
      ProfileMembersInjector.injectDatabase(profileTarget, database.get());
      ProfileMembersInjector.injectPushProvider(profileTarget, pushProvider.get());
      ProfileMembersInjector.injectLocationProvider(profileTarget, locationProvider.get());
      ProfileMembersInjector.injectAppPreferences(profileTarget, appPreferences.get());
      return profileTarget;
    }

    /**
     * Injects the dependencies of class: 'OrdersHistoryPresenterImpl'
     *
     * @param ordersHistoryPresenterImpl target
     * @return OrdersHistoryPresenterImpl
     */
    private OrdersHistoryPresenterImpl injectOrdersHistoryPresenterImpl(
        OrdersHistoryPresenterImpl ordersHistoryPresenterImpl) {
      // The widest helper, with eleven bindings. ordersHistoryService and crewManager are created
      // on the first call here, because no other helper reads them.
      OrdersHistoryPresenterInjector.injectAnalytics(ordersHistoryPresenterImpl, analytics.get());
      OrdersHistoryPresenterInjector.injectOrdersHistoryService(ordersHistoryPresenterImpl, ordersHistoryService.get());
      OrdersHistoryPresenterInjector.injectLoggingProvider(ordersHistoryPresenterImpl, loggingProvider.get());
      OrdersHistoryPresenterInjector.injectClientInfoRepository(ordersHistoryPresenterImpl, clientInfoRepository.get());
      OrdersHistoryPresenterInjector.injectCrewManager(ordersHistoryPresenterImpl, crewManager.get());
      OrdersHistoryPresenterInjector.injectFamilyInviteSettings(ordersHistoryPresenterImpl, familyInviteSettings.get());
      OrdersHistoryPresenterInjector.injectSavedAddresses(ordersHistoryPresenterImpl, savedAddresses.get());
      OrdersHistoryPresenterInjector.injectTripStore(ordersHistoryPresenterImpl, tripStore.get());
      OrdersHistoryPresenterInjector.injectTariffRepository(ordersHistoryPresenterImpl, tariffRepository.get());
      OrdersHistoryPresenterInjector.injectAppPreferences(ordersHistoryPresenterImpl, appPreferences.get());
      OrdersHistoryPresenterInjector.injectButtonsState(ordersHistoryPresenterImpl, buttonsState.get());
      return ordersHistoryPresenterImpl;
    }

    /**
     * Injects the dependencies of class: 'PaymentTarget'
     *
     * @param paymentTarget target
     * @return PaymentTarget
     */
    private PaymentTarget injectPaymentTarget(PaymentTarget paymentTarget) {
      // PaymentTarget is the only target holding a reference to the payment gateway service.
      PaymentMembersInjector.injectPaymentGateApi(paymentTarget, paymentGateApi.get());
      return paymentTarget;
    }

    /**
     * Injects the dependencies of class: 'ClientTarget'
     *
     * @param clientTarget target
     * @return ClientTarget
     */
    private ClientTarget injectClientTarget(ClientTarget clientTarget) {
      // Takes authManager and taxiCompanyProvider alongside analytics, but no loggingProvider.
      ClientMembersInjector.injectAnalytics(clientTarget, analytics.get());
      ClientMembersInjector.injectTaxiCompanyProvider(clientTarget, taxiCompanyProvider.get());
      ClientMembersInjector.injectAuthManager(clientTarget, authManager.get());
      return clientTarget;
    }

    /**
     * Injects the dependencies of class: 'PushTarget'
     *
     * @param pushTarget target
     * @return PushTarget
     */
    private PushTarget injectPushTarget(PushTarget pushTarget) {
      // Receives pushApi only. The PushProvider binding given to presenters is a separate object
      // and never reaches this target.
      PushMembersInjector.injectPushApi(pushTarget, pushApi.get());
      return pushTarget;
    }

    /**
     * Injects the dependencies of class: 'SelectLangPresenterImpl'
     *
     * @param selectLangPresenterImpl target
     * @return SelectLangPresenterImpl
     */
    private SelectLangPresenterImpl injectSelectLangPresenterImpl(
        SelectLangPresenterImpl selectLangPresenterImpl) {
      // Receives preferencesHolder, not appPreferences. The two bindings are separate objects
      // built from different modules.
      SelectLangPresenterInjector.injectAnalytics(selectLangPresenterImpl, analytics.get());
      SelectLangPresenterInjector.injectPreferencesHolder(selectLangPresenterImpl, preferencesHolder.get());
      SelectLangPresenterInjector.injectLoggingProvider(selectLangPresenterImpl, loggingProvider.get());
      return selectLangPresenterImpl;
    }

    /**
     * Injects the dependencies of class: 'AdapterTarget'
     *
     * @param adapterTarget target
     * @return AdapterTarget
     */
    private AdapterTarget injectAdapterTarget(AdapterTarget adapterTarget) {
      // Takes only the cached Context, like both FinishOrderChoiceAdapter helpers.
      AdapterMembersInjector.injectContext(adapterTarget, context.get());
      return adapterTarget;
    }

    /**
     * Injects the dependencies of class: 'SettingsPresenterImpl'
     *
     * @param settingsPresenterImpl target
     * @return SettingsPresenterImpl
     */
    private SettingsPresenterImpl injectSettingsPresenterImpl(
        SettingsPresenterImpl settingsPresenterImpl) {
      // Nine bindings, the same count as BonusPresenter. Both take vtmGroupManager, authManager,
      // clientInfoRepository, pushProvider, analytics and loggingProvider.
      SettingsPresenterInjector.injectVtmGroupManager(settingsPresenterImpl, vtmGroupManager.get());
      SettingsPresenterInjector.injectPreferencesHolder(settingsPresenterImpl, preferencesHolder.get());
      SettingsPresenterInjector.injectLoggingProvider(settingsPresenterImpl, loggingProvider.get());
      SettingsPresenterInjector.injectTaxiCompanyProvider(settingsPresenterImpl, taxiCompanyProvider.get());
      SettingsPresenterInjector.injectAuthManager(settingsPresenterImpl, authManager.get());
      SettingsPresenterInjector.injectClientInfoRepository(settingsPresenterImpl, clientInfoRepository.get());
      SettingsPresenterInjector.injectPushProvider(settingsPresenterImpl, pushProvider.get());
      SettingsPresenterInjector.injectAnalytics(settingsPresenterImpl, analytics.get());
      SettingsPresenterInjector.injectAppPreferences(settingsPresenterImpl, appPreferences.get());
      return settingsPresenterImpl;
    }

    /**
     * Injects the dependencies of class:
     * 'OrderView'
     *
     * @param orderView target
     * @return OrderView
     */
    private OrderView injectOrderView(
        OrderView orderView) {
      // tripStore here is the same object that BundlesTarget, BundlesHistoryPresenterImpl and
      // OrdersHistoryPresenterImpl hold.
      SpecialTransportMembersInjector.injectTripStore(orderView, tripStore.get());
      SpecialTransportMembersInjector.injectPreferencesHolder(orderView, preferencesHolder.get());
      return orderView;
    }

    /**
     * Injects the dependencies of class: 'PromotionTarget'
     *
     * @param promotionTarget target
     * @return PromotionTarget
     */
    private PromotionTarget injectPromotionTarget(PromotionTarget promotionTarget) {
      PromotionMembersInjector.injectAnalytics(promotionTarget, analytics.get());
      // promotionProvider holds PromotionProvider. It is shared with BonusPresenter only.
      PromotionMembersInjector.injectPromotionProvider(promotionTarget, promotionProvider.get());
      PromotionMembersInjector.injectAppServices(promotionTarget, appServices.get());
      PromotionMembersInjector.injectLoggingProvider(promotionTarget, loggingProvider.get());
      return promotionTarget;
    }

    /**
     * Injects the dependencies of class: 'GeoserviceTarget'
     *
     * @param geoserviceTarget target
     * @return GeoserviceTarget
     */
    private GeoserviceTarget injectGeoserviceTarget(GeoserviceTarget geoserviceTarget) {
      // This helper is the sole reader of tmGeoserviceApi, so an exception from that factory shows
      // up only here.
      GeoserviceMembersInjector.injectTmGeoserviceApi(geoserviceTarget, tmGeoserviceApi.get());
      return geoserviceTarget;
    }

    /**
     * Injects the dependencies of class: 'CacheTarget'
     *
     * @param cacheTarget target
     * @return CacheTarget
     */
    private CacheTarget injectCacheTarget(CacheTarget cacheTarget) {
      // Receives the same four instances VtmTarget gets, without database.
      CacheMembersInjector.injectVtmGroupManager(cacheTarget, vtmGroupManager.get());
      CacheMembersInjector.injectTaxiCompanyProvider(cacheTarget, taxiCompanyProvider.get());
      CacheMembersInjector.injectAnalytics(cacheTarget, analytics.get());
      CacheMembersInjector.injectLoggingProvider(cacheTarget, loggingProvider.get());
      return cacheTarget;
    }

    /**
     * Injects the dependencies of class: 'TaxophoneTarget'
     *
     * @param taxophoneTarget target
     * @return TaxophoneTarget
     */
    private TaxophoneTarget injectTaxophoneTarget(TaxophoneTarget taxophoneTarget) {
      // The two setters receive two distinct TaxophoneApiService objects: the holder-built one
      // goes to injectTaxophoneApi, the pricingModuleParam one to injectTaxophoneApiLegacy.
      // Because the types match, swapping the two providers would still compile.
      TaxophoneMembersInjector.injectTaxophoneApi(taxophoneTarget, taxophoneApi.get());
      TaxophoneMembersInjector.injectTaxophoneApiLegacy(taxophoneTarget, taxophoneApiLegacy.get());
      return taxophoneTarget;
    }

    /**
     * Injects the dependencies of class: 'BonusPresenter'
     *
     * @param bonusPresenter target
     * @return BonusPresenter
     */
    private BonusPresenter injectBonusPresenter(BonusPresenter bonusPresenter) {
      // Filled through MainMembersInjector. It shares clientDataLoader with LocationTarget,
      // AuthPresenter, BundlesTarget and SettingsTarget.
      MainMembersInjector.injectAuthManager(bonusPresenter, authManager.get());
      MainMembersInjector.injectClientInfoRepository(bonusPresenter, clientInfoRepository.get());
      MainMembersInjector.injectAnalytics(bonusPresenter, analytics.get());
      MainMembersInjector.injectLoggingProvider(bonusPresenter, loggingProvider.get());
      MainMembersInjector.injectAppServices(bonusPresenter, appServices.get());
      MainMembersInjector.injectPromotionProvider(bonusPresenter, promotionProvider.get());
      MainMembersInjector.injectPushProvider(bonusPresenter, pushProvider.get());
      MainMembersInjector.injectVtmGroupManager(bonusPresenter, vtmGroupManager.get());
      MainMembersInjector.injectClientDataLoader(bonusPresenter, clientDataLoader.get());
      return bonusPresenter;
    }

    /**
     * Injects the dependencies of class: 'YandexTarget'
     *
     * @param yandexTarget target
     * @return YandexTarget
     */
    private YandexTarget injectYandexTarget(YandexTarget yandexTarget) {
      // yandexApi comes from analyticsModuleParam, while the analytics binding comes from
      // geoModuleParam. This target reads yandexApi only.
      YandexMembersInjector.injectYandexApi(yandexTarget, yandexApi.get());
      return yandexTarget;
    }
  }

  /**
   * Collects modules through chained setters, and each setter rejects null at once with a
   * NullPointerException. Setter calls may come in any order, and calling one twice keeps the last
   * value. Nothing is checked for completeness until build().
   */
  public static final class AppComponentBuilder {
    /**
     * Each module field stays null until its setter runs, and build() treats a null field as a
     * missing module.
     */
    private YandexModule yandexModule;

    private ServiceModule serviceModule;

    private AnalyticsModule analyticsModule;

    private MapsModule mapsModule;

    private OrdersHistoryServiceModule ordersHistoryServiceModule;

    private ContextModule contextModule;

    private AppModule appModule;

    private NetworkModule networkModule;

    private StorageModule storageModule;

    private LocationModule locationModule;

    private PaymentModule paymentModule;

    private ApiModule apiModule;

    private ClientInfoModule clientInfoModule;

    private ProviderModule providerModule;

    private OrdersModule ordersModule;

    private GeoModule geoModule;

    private ConfigModule configModule;

    private BundleModule bundleModule;

    private SettingsModule settingsModule;

    private DriverModule driverModule;

    private MapModule mapModule;

    private AppPreferencesModule appPreferencesModule;

    private TaxophoneApiServiceHolder taxophoneApiServiceHolder;

    private PricingModule pricingModule;

    private CacheModule cacheModule;

    private SharedModule sharedModule;

    private UiModule uiModule;

    private TripStoreModule tripStoreModule;

    private RequirementsModule requirementsModule;

    private SavedAddressesProviderHolder savedAddressesProviderHolder;

    private GeoCoderModule geoCoderModule;

    private AddressModule addressModule;

    /**
     * Private, so builders are obtained only through AppGraphComponent.builder().
     */
    private AppComponentBuilder() {
    }

    /**
     * Each setter returns this so calls can be chained, as in
     * builder().appModule(a).networkModule(n) and so on, ending in build(). addressModule feeds
     * tmGeoserviceApi.
     */
    public AppComponentBuilder addressModule(AddressModule addressModule) {
      this.addressModule = Preconditions.checkNotNull(addressModule);
      return this;
    }

    /**
     * storageModule feeds taxiCompanyProvider.
     */
    public AppComponentBuilder storageModule(StorageModule storageModule) {
      this.storageModule = Preconditions.checkNotNull(storageModule);
      return this;
    }

    /**
     * pricingModule feeds taxophoneApiLegacy, not a pricing binding.
     */
    public AppComponentBuilder pricingModule(PricingModule pricingModule) {
      this.pricingModule = Preconditions.checkNotNull(pricingModule);
      return this;
    }

    /**
     * Not a module class, but build() requires it like the others. It is the source of
     * taxophoneApi.
     */
    public AppComponentBuilder taxophoneApiServiceHolder(TaxophoneApiServiceHolder taxophoneApiServiceHolder) {
      this.taxophoneApiServiceHolder = Preconditions.checkNotNull(taxophoneApiServiceHolder);
      return this;
    }

    public AppComponentBuilder tripStoreModule(TripStoreModule tripStoreModule) {
      this.tripStoreModule = Preconditions.checkNotNull(tripStoreModule);
      return this;
    }

    /**
     * networkModule feeds vtmGroupManager.
     */
    public AppComponentBuilder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    /**
     * analyticsModule supplies yandexApi, not the analytics binding. The analytics provider is
     * built from whatever is passed to geoModule.
     */
    public AppComponentBuilder analyticsModule(AnalyticsModule analyticsModule) {
      this.analyticsModule = Preconditions.checkNotNull(analyticsModule);
      return this;
    }

    public AppComponentBuilder geoModule(GeoModule geoModule) {
      this.geoModule = Preconditions.checkNotNull(geoModule);
      return this;
    }

    /**
     * appModule is the source of the Context binding given to the adapters.
     */
    public AppComponentBuilder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * driverModule feeds clientDataLoader.
     */
    public AppComponentBuilder driverModule(DriverModule driverModule) {
      this.driverModule = Preconditions.checkNotNull(driverModule);
      return this;
    }

    /**
     * apiModule feeds authManager.
     */
    public AppComponentBuilder apiModule(ApiModule apiModule) {
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }

    /** Requires every module to be set before the graph is created. */
    public AppGraph build() {
      // checkBuilderRequirement throws IllegalStateException naming the missing class. When
      // several modules are absent, only the first in this sequence is reported, so appModule is
      // named before networkModule and so on.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      Preconditions.checkBuilderRequirement(networkModule, NetworkModule.class);
      Preconditions.checkBuilderRequirement(storageModule, StorageModule.class);
      Preconditions.checkBuilderRequirement(locationModule, LocationModule.class);
      Preconditions.checkBuilderRequirement(paymentModule, PaymentModule.class);
      Preconditions.checkBuilderRequirement(apiModule, ApiModule.class);
      Preconditions.checkBuilderRequirement(clientInfoModule, ClientInfoModule.class);
      Preconditions.checkBuilderRequirement(providerModule, ProviderModule.class);
      Preconditions.checkBuilderRequirement(ordersModule, OrdersModule.class);
      Preconditions.checkBuilderRequirement(geoModule, GeoModule.class);
      Preconditions.checkBuilderRequirement(configModule, ConfigModule.class);
      Preconditions.checkBuilderRequirement(bundleModule, BundleModule.class);
      Preconditions.checkBuilderRequirement(settingsModule, SettingsModule.class);
      Preconditions.checkBuilderRequirement(driverModule, DriverModule.class);
      Preconditions.checkBuilderRequirement(mapModule, MapModule.class);
      Preconditions.checkBuilderRequirement(appPreferencesModule, AppPreferencesModule.class);
      Preconditions.checkBuilderRequirement(taxophoneApiServiceHolder, TaxophoneApiServiceHolder.class);
      Preconditions.checkBuilderRequirement(pricingModule, PricingModule.class);
      Preconditions.checkBuilderRequirement(cacheModule, CacheModule.class);
      Preconditions.checkBuilderRequirement(sharedModule, SharedModule.class);
      Preconditions.checkBuilderRequirement(uiModule, UiModule.class);
      Preconditions.checkBuilderRequirement(tripStoreModule, TripStoreModule.class);
      Preconditions.checkBuilderRequirement(requirementsModule, RequirementsModule.class);
      Preconditions.checkBuilderRequirement(savedAddressesProviderHolder, SavedAddressesProviderHolder.class);
      Preconditions.checkBuilderRequirement(geoCoderModule, GeoCoderModule.class);
      Preconditions.checkBuilderRequirement(addressModule, AddressModule.class);
      Preconditions.checkBuilderRequirement(yandexModule, YandexModule.class);
      Preconditions.checkBuilderRequirement(serviceModule, ServiceModule.class);
      Preconditions.checkBuilderRequirement(analyticsModule, AnalyticsModule.class);
      Preconditions.checkBuilderRequirement(mapsModule, MapsModule.class);
      Preconditions.checkBuilderRequirement(ordersHistoryServiceModule, OrdersHistoryServiceModule.class);
      Preconditions.checkBuilderRequirement(contextModule, ContextModule.class);
      // The argument order follows the AppComponentImpl constructor, not the field or setter
      // order. Each build() call returns a new component, so building twice from one builder
      // yields two graphs with separate cached instances.
      return new AppComponentImpl(appModule, networkModule, storageModule, locationModule, paymentModule,
          apiModule, clientInfoModule, providerModule, ordersModule, geoModule, configModule, bundleModule,
          settingsModule, driverModule, mapModule, appPreferencesModule, taxophoneApiServiceHolder,
          pricingModule, cacheModule, sharedModule, uiModule, tripStoreModule, requirementsModule,
          savedAddressesProviderHolder, geoCoderModule, addressModule, yandexModule, serviceModule,
          analyticsModule, mapsModule, ordersHistoryServiceModule, contextModule);
    }

    /**
     * clientInfoModule feeds clientInfoRepository.
     */
    public AppComponentBuilder clientInfoModule(ClientInfoModule clientInfoModule) {
      this.clientInfoModule = Preconditions.checkNotNull(clientInfoModule);
      return this;
    }

    /**
     * uiModule feeds buttonsState.
     */
    public AppComponentBuilder uiModule(UiModule uiModule) {
      this.uiModule = Preconditions.checkNotNull(uiModule);
      return this;
    }

    /**
     * This module feeds crewManager. The Context binding itself comes from appModule.
     */
    public AppComponentBuilder contextModule(ContextModule contextModule) {
      this.contextModule = Preconditions.checkNotNull(contextModule);
      return this;
    }

    /**
     * mapsModule feeds doubleGisApi. mapModule, set through its own setter, feeds appServices.
     * build() requires both.
     */
    public AppComponentBuilder mapsModule(MapsModule mapsModule) {
      this.mapsModule = Preconditions.checkNotNull(mapsModule);
      return this;
    }

    public AppComponentBuilder geoCoderModule(GeoCoderModule geoCoderModule) {
      this.geoCoderModule = Preconditions.checkNotNull(geoCoderModule);
      return this;
    }

    /**
     * ordersModule feeds database.
     */
    public AppComponentBuilder ordersModule(OrdersModule ordersModule) {
      this.ordersModule = Preconditions.checkNotNull(ordersModule);
      return this;
    }

    /**
     * locationModule feeds preferencesHolder. The LocationProvider binding comes from
     * bundleModule.
     */
    public AppComponentBuilder locationModule(LocationModule locationModule) {
      this.locationModule = Preconditions.checkNotNull(locationModule);
      return this;
    }

    /**
     * bundleModule feeds locationProvider.
     */
    public AppComponentBuilder bundleModule(BundleModule bundleModule) {
      this.bundleModule = Preconditions.checkNotNull(bundleModule);
      return this;
    }

    /**
     * paymentModule feeds loggingProvider.
     */
    public AppComponentBuilder paymentModule(PaymentModule paymentModule) {
      this.paymentModule = Preconditions.checkNotNull(paymentModule);
      return this;
    }

    /**
     * cacheModule feeds tariffRepository.
     */
    public AppComponentBuilder cacheModule(CacheModule cacheModule) {
      this.cacheModule = Preconditions.checkNotNull(cacheModule);
      return this;
    }

    public AppComponentBuilder configModule(ConfigModule configModule) {
      this.configModule = Preconditions.checkNotNull(configModule);
      return this;
    }

    public AppComponentBuilder appPreferencesModule(AppPreferencesModule appPreferencesModule) {
      this.appPreferencesModule = Preconditions.checkNotNull(appPreferencesModule);
      return this;
    }

    public AppComponentBuilder ordersHistoryServiceModule(OrdersHistoryServiceModule ordersHistoryServiceModule) {
      this.ordersHistoryServiceModule = Preconditions.checkNotNull(ordersHistoryServiceModule);
      return this;
    }

    public AppComponentBuilder mapModule(MapModule mapModule) {
      this.mapModule = Preconditions.checkNotNull(mapModule);
      return this;
    }

    /**
     * yandexModule feeds paymentGateApi.
     */
    public AppComponentBuilder yandexModule(YandexModule yandexModule) {
      this.yandexModule = Preconditions.checkNotNull(yandexModule);
      return this;
    }

    /**
     * settingsModule feeds promotionProvider.
     */
    public AppComponentBuilder settingsModule(SettingsModule settingsModule) {
      this.settingsModule = Preconditions.checkNotNull(settingsModule);
      return this;
    }

    /**
     * serviceModule feeds pushApi.
     */
    public AppComponentBuilder serviceModule(ServiceModule serviceModule) {
      this.serviceModule = Preconditions.checkNotNull(serviceModule);
      return this;
    }

    /**
     * providerModule feeds pushProvider.
     */
    public AppComponentBuilder providerModule(ProviderModule providerModule) {
      this.providerModule = Preconditions.checkNotNull(providerModule);
      return this;
    }

    public AppComponentBuilder requirementsModule(RequirementsModule requirementsModule) {
      this.requirementsModule = Preconditions.checkNotNull(requirementsModule);
      return this;
    }

    /**
     * The holder passed here feeds savedAddresses, and it is required by build() like any module.
     */
    public AppComponentBuilder savedAddressesProviderHolder(SavedAddressesProviderHolder savedAddressesProviderHolder) {
      this.savedAddressesProviderHolder = Preconditions.checkNotNull(savedAddressesProviderHolder);
      return this;
    }

    /**
     * sharedModule feeds familyInviteSettings.
     */
    public AppComponentBuilder sharedModule(SharedModule sharedModule) {
      this.sharedModule = Preconditions.checkNotNull(sharedModule);
      return this;
    }
  }
}
