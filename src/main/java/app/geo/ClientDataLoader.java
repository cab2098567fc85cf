/*
 * Loads and synchronizes client data through shared RxJava singletons and reports progress on
 * subjects. startDataSync starts five conditional updates at once and emits true on
 * draraRexChecked when all of them finish. One of these, loadPaymentConfig, loads the auth state;
 * for a stored login whose state loads as true, it runs loadCoreData, whose long sequential chain
 * ends in finishLoading, which sets the loaded and ready flags. Every subscription goes into one
 * CompositeDisposable, and the loaded and ready booleans are mirrored into BehaviorSubjects. Of
 * the reset methods, only resetAllData also clears the running subscriptions.
 */
package app.geo;

import addresses.SavedAddress;

import ordersettings.AiProvider;

import analytics.Analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import api.ApiVersion;

import appinfo.AppInfo;

import app.auth.AuthManager;

import buttons.ButtonsState;

import cache.CacheStatus;

import clientinfo.ClientInfoRepository;

import company.TaxiCompanyProvider;

import config.ConfigProvider;

import crews.CrewManager;

import groups.EventMessage;
import events.UpdateParams;

import io.reactivex.Single;

import invites.FamilyInviteSettings;

import io.reactivex.Completable;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lang.Language;

import listcache.ListCache;

import location.LocationProvider;

import logging.LoggingProvider;

import preferences.AppPreferences;

import preferences.PreferencesHolder;

import promotion.PromotionProvider;

import push.PushProvider;

import config.RemoteConfig;

import app.requirements.RequirementsManager;
import com.bumptech.glide.Glide;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.client_info_provider.models.ClientInfo;
import ru.zenrenix.taxophone.provider.saved_addresses_provider.SavedAddressesProvider;
import ru.zenrenix.taxophone.view.activities.TaxiCompanyActivity;

import services.AppServices;

import sessioncache.SessionCache;

import statecache.StateCache;

import storage.ClientStorage;
import storage.DeviceIdHelper;

import vtm.VtmGroupManager;

/**
 * A class that retrieves client data in parallel from different sources, synchronizes them, and provides callbacks for loading, synchronization completion, and readiness for use.
 */
public class ClientDataLoader {
  private static ClientDataLoader instance;
  /**
   * Starts at false and follows setLoadedFlag, so a new subscriber gets the current value at once.
   */
  private final BehaviorSubject<Boolean> loadedState;
  /**
   * Has no initial value. It emits true after a server date loads and false if that load fails, so
   * subscribers wait for the first outcome.
   */
  private final BehaviorProcessor<Boolean> updateDates;
  private final BehaviorSubject<Boolean> readyState;
  private final DeviceIdHelper deviceIdHelper;
  /**
   * Replaced on every startDataSync call, so a subscriber holding an earlier instance never sees
   * the outcome of later syncs.
   */
  private BehaviorSubject<Boolean> draraRexChecked = BehaviorSubject.create();
  /**
   * Receives true only when the list requirements load in loadCoreData completes; a failed load
   * emits nothing here.
   */
  private final BehaviorSubject<Boolean> listRequirementsChecked = BehaviorSubject.create();
  /**
   * Receives true from finishLoading, which runs however the core chain in loadCoreData ends.
   */
  private final BehaviorSubject<Boolean> taxiCompanyChecked = BehaviorSubject.create();

  /**
   * Null until startSyncTimer first runs, hence the null check in disposeSyncTimerIfActive.
   */
  private Disposable syncTimer;
  private boolean loaded = false;
  private boolean ready = false;

  /**
   * Holds every load subscription. Only clearSessionData clears it, which stops loads still in
   * flight.
   */
  private final CompositeDisposable disposables = new CompositeDisposable();

  /**
   * A class constructor that initializes some dependencies and preferences.
   */
  public ClientDataLoader() {
    loadedState = BehaviorSubject.createDefault(false);
    readyState = BehaviorSubject.createDefault(false);
    updateDates = BehaviorProcessor.create();

    // The shared AuthManager is disconnected on construction, so the first getInstance call has
    // this side effect.
    AuthManager.getInstance().disconnect();
    deviceIdHelper = new DeviceIdHelper();
  }

  private void publishListRequirementsChecked() throws Exception {
    listRequirementsChecked.onNext(true);
  }

  /**
   * Basic (background) loading of client data.
   */
  private void loadCoreData(final BehaviorSubject<Boolean> loadedState,
                            final UpdateParams shouldUpdateData,
                            final Boolean loadPaymentEnabled) throws Exception {

    final Completable loadDefaults = ClientInfoRepository.getInstance()
      .fetchAllClientInfos()
      .ignoreElement();

    final Completable loadListRequirements = AppPreferences.getInstance().loadListRequirements();

    final Completable loadDefaultsAndListRequirements = Completable.mergeArray(loadDefaults, loadListRequirements);

    final BehaviorSubject<Boolean> clientInfoLoadedState = BehaviorSubject.create();
    final BehaviorSubject<Boolean> ready = BehaviorSubject.create();

    final BehaviorSubject<Boolean> listRequirementsLoaded = BehaviorSubject.create();

    // The loadedState parameter here is loadPaymentConfig's subject, not the field. It completes
    // once both client infos and list requirements load, and fails on the first error of either;
    // the field itself is set only later, by finishLoading.
    final Disposable clientDataDisposable = loadDefaultsAndListRequirements
      .subscribe(
        loadedState::onComplete,
        syncError -> failSubject(loadedState, syncError)
      );

    disposables.add(clientDataDisposable);

    // Runs strictly in sequence: client infos, a profile update if the city is empty, a delay,
    // client infos again, the region check, then the ButtonsState update, services, service
    // groups, card binding, saved-address sync and family invite settings. getSyncDelay and
    // updateListDraraRexIfNeeded are evaluated while this chain is built. The delay is therefore
    // fixed before any client info is fetched here, and the ButtonsState load starts at once, with
    // the chain only waiting for its outcome.
    final Disposable loadFavRecentDisposable = loadDefaults
      .andThen(fetchClientProfileIfEmpty().ignoreElement())
      .delay(getSyncDelay(), TimeUnit.MILLISECONDS)
      .andThen(
        ClientInfoRepository.getInstance()
          .fetchClientInfos()
          .ignoreElement()
      )
      .subscribeOn(Schedulers.io())
      .doOnComplete(
        () -> checkClientRegion()
      )
      .andThen(updateListDraraRexIfNeeded(shouldUpdateData))
      .andThen(
        AppServices.getInstance()
          .loadServices(true)
          .ignoreElement()
      )
      .andThen(
        AppServices.getInstance()
          .loadServiceGroups(true)
          .ignoreElements()
      )
      .andThen(AppServices.getInstance().loadCardBound())
      .andThen(SavedAddressesProvider.getInstance().loadAddresses())
      .flatMapCompletable(savedAddressesResult -> syncSavedAddresses(savedAddressesResult))
      .andThen(FamilyInviteSettings.getInstance().load().ignoreElement())
      .doFinally(
        () -> finishLoading(clientInfoLoadedState, ready)
      )
      .subscribe(() -> {
        },
        syncError -> {
        }
      );

    // doFinally in the chain calls finishLoading on success, on any error (errors are otherwise
    // swallowed) and on disposal. Clearing the disposables mid-load therefore still marks the data
    // loaded and ready.
    disposables.add(loadFavRecentDisposable);

    // Subscribes to loadListRequirements a second time, apart from the merge above. Only a
    // successful completion publishes listRequirementsChecked, and errors are dropped.
    final Disposable listRequirementsDisposable = loadListRequirements
      .subscribeOn(Schedulers.io())
      .doFinally(() -> {
        listRequirementsLoaded.onComplete();
      })
      .doOnComplete(
        () -> publishListRequirementsChecked()
      )
      .subscribe(
        () -> {
        },
        logError -> {
        }
      );

    disposables.add(listRequirementsDisposable);
  }

  private Completable updateListDraraRexIfNeeded(final UpdateParams shouldUpdateData) {
    // A BehaviorSubject replays its terminal event, so the returned Completable reports the
    // outcome even if it is subscribed after the load has finished. The load itself starts when
    // this method is called, not on subscription.
    final BehaviorSubject<Object> objectRxSource = BehaviorSubject.create();

    final ButtonsState buttonsState = ButtonsState.getInstance();
    final boolean shouldUpdateListDraraRex = ButtonsState.shouldUpdate(buttonsState.getState(), shouldUpdateData);

    if (shouldUpdateListDraraRex) {
      LoggingProvider.getInstance().logDebug(ClientDataLoader.class, "shouldUpdateListDraraRex == true");
      // On failure, doOnError passes the error to the subject, failing the returned Completable,
      // while the subscriber only logs it. On success, the subject completes.
      disposables.add(
        buttonsState
          .loadDraraRex()
          .ignoreElement()
          .subscribeOn(Schedulers.io())
          .doOnError(objectRxSource::onError)
          .subscribe(objectRxSource::onComplete,
            draraRexError -> logDraraRexError(draraRexError)
          )
      );
    } else {
      // When no update is needed, the cached state is marked checked and the Completable completes
      // at once.
      buttonsState.setState(CacheStatus.State.CACHE_CHECKED);
      objectRxSource.onComplete();
    }

    return objectRxSource.ignoreElements();
  }

  /**
   * Same pattern as updateListDraraRexIfNeeded, applied to remote customization.
   */
  private Completable updateCustomizationIfNeeded(final UpdateParams shouldUpdateData) {
    final BehaviorSubject<Object> result = BehaviorSubject.create();
    final RemoteConfig remoteConfig = RemoteConfig.getInstance();
    final boolean shouldUpdateCustomization = RemoteConfig.shouldUpdate(
      remoteConfig.getState(),
      shouldUpdateData
    );

    if (shouldUpdateCustomization) {
      LoggingProvider.getInstance().logDebug(ClientDataLoader.class, "shouldUpdateCustomization == true");
      disposables.add(
        remoteConfig.loadCustomization()
          .subscribeOn(Schedulers.io())
          .doOnError(result::onError)
          .subscribe(
            result::onComplete,
            customizeError -> logCustomizationError(customizeError)
          )
      );
      // Called right after the load is launched, not after it finishes, so the disk cache is
      // cleared in parallel with loading the customization.
      startSyncTimer();
    } else {
      remoteConfig.setState(CacheStatus.State.CACHE_CHECKED);
      result.onComplete();
    }

    return result.ignoreElements();
  }

  private void checkClientRegion() {
    final ClientInfo clientInfo = findActiveClientInfo();
    final String storedCity = ClientStorage.getCity();

    // With no active client, no payment check runs at all.
    if (clientInfo == null) {
      return;
    }

    final String clientCity = clientInfo.getCity();

    // Example: a stored city "Kazan" and a client city "kazan" compare equal ignoring case, so
    // only checkPaymentEnabledAndLoad runs. A null stored city never compares equal, so any
    // non-empty client city is saved and loadClientCity runs.
    if (clientCity != null && !clientCity.isEmpty() && !clientCity.equalsIgnoreCase(storedCity)) {
      // Сохраняем в настройках город клиента.
      saveClientCity(clientCity);
      loadClientCity();
    } else {
      checkPaymentEnabledAndLoad();
    }
  }

  private void loadClientCity() {
    final String clientId = AuthManager.getInstance().getSavedLogin();
    // Syncs push data for the saved login, then runs the payment availability sync whatever the
    // first result was; both results are discarded.
    final Disposable disposable = PushProvider.getInstance().syncForClient(clientId, true)
      .flatMap(clientCityResult -> fetchPaymentFlag(clientCityResult))
      .observeOn(Schedulers.io())
      .subscribeOn(Schedulers.io())
      .subscribe(payResult -> onClientCityResult(payResult),
        localError -> onClientCityError(localError)
      );

    disposables.add(disposable);
  }

  private SingleSource<Boolean> fetchPaymentFlag(final Boolean flag) throws Exception {
    // The flag is ignored; checkPaymentServiceAvailable always runs.
    return checkPaymentServiceAvailable();
  }

  private static void onClientCityResult(final Boolean aBoolean) throws Exception {

  }

  private static void onClientCityError(final Throwable throwable) throws Exception {

  }

  private void checkPaymentEnabledAndLoad() {
    // Syncs only if not yet synced. The result is ignored, and errors are logged by
    // onPaymentEnabledError.
    final Single<Boolean> checkPaymentEnabled = checkPaymentServiceIfNotSynced();
    final Disposable loadClientCityDisposable = checkPaymentEnabled
      .observeOn(Schedulers.io())
      .subscribeOn(Schedulers.io())
      .subscribe(
        ClientDataLoader::onPaymentEnabled,
        ClientDataLoader::onPaymentEnabledError
      );

    disposables.add(loadClientCityDisposable);
  }

  private Single<Boolean> checkPaymentServiceIfNotSynced() {
    // Requires a stored login and a non-empty push token, and skips the sync if one has already
    // happened. Otherwise it yields true without a request, so subscribers always get a value.
    if (AuthManager.getInstance().hasStoredLogin()
      && !PushProvider.getInstance().isSynced()
      && PushProvider.getInstance().getToken() != null
      && !PushProvider.getInstance().getToken().isEmpty()) {
      return PushProvider.getInstance().sync(true);
    } else {
      return Single.just(true);
    }
  }

  private Single<Boolean> checkPaymentServiceAvailable() {
    // Same conditions as checkPaymentServiceIfNotSynced, except that it syncs even when a sync has
    // already happened.
    if (AuthManager.getInstance().hasStoredLogin()
      && PushProvider.getInstance().getToken() != null
      && !PushProvider.getInstance().getToken().isEmpty()) {
      return PushProvider.getInstance().sync(true);
    } else {
      return Single.just(true);
    }
  }

  private static void onPaymentEnabled(final Boolean paymentEnabled) throws Exception {
  }

  private static void onPaymentEnabledError(final Throwable throwable) throws Exception {
    LoggingProvider.getInstance().logError(throwable);
  }

  /**
   * Same pattern as updateListDraraRexIfNeeded, applied to the list of requirements.
   */
  private Completable updateListRequirementsIfNeeded(final UpdateParams shouldUpdateData) {
    final BehaviorSubject<Object> result = BehaviorSubject.create();

    final RequirementsManager requirements = RequirementsManager.getInstance();
    final boolean shouldUpdateListRequirements = RequirementsManager.needsReload(
      requirements.getUserRequirement(),
      shouldUpdateData
    );
    if (shouldUpdateListRequirements) {
      LoggingProvider.getInstance().logDebug(ClientDataLoader.class, "shouldUpdateListRequirements == true");
      disposables.add(
        requirements.loadRequirements()
          .subscribeOn(Schedulers.io())
          .doOnError(result::onError)
          .subscribe(
            result::onComplete,
            listRequirementsError -> logListRequirementsError(listRequirementsError)
          )
      );
    } else {
      // On the cached path, the requirements manager's network state is set to checked and the
      // Completable completes at once.
      requirements.updateNetworkState(CacheStatus.State.CACHE_CHECKED);
      result.onComplete();
    }

    return result.ignoreElements();
  }

  private Completable updateTaxiCompanyIfNeeded(final UpdateParams shouldUpdateData) {
    final BehaviorSubject<Object> result = BehaviorSubject.create();

    final TaxiCompanyProvider taxiCompanyProvider = TaxiCompanyProvider.getInstance();
    // The state is read and written together with shouldUpdateData, and the load uses its company
    // id.
    final boolean shouldUpdateTaxiCompany = TaxiCompanyProvider.shouldUpdate(
      taxiCompanyProvider.getState(shouldUpdateData),
      shouldUpdateData
    );
    if (shouldUpdateTaxiCompany) {
      // Logged under TaxiCompanyActivity's class rather than this one.
      LoggingProvider.getInstance().logDebug(TaxiCompanyActivity.class, "shouldUpdateTaxiCompany == true");
      disposables.add(
        taxiCompanyProvider.loadTaxiCompany(shouldUpdateData.getCompanyId())
          .subscribeOn(Schedulers.io())
          .doOnError(result::onError)
          .subscribe(
            taxiCompany -> result.onComplete(),
            taxiCompanyError -> logTaxiCompanyError(taxiCompanyError)
          )
      );
      // Like the customization path, this starts clearing the disk cache alongside the load.
      startSyncTimer();
    } else {
      taxiCompanyProvider.setState(CacheStatus.State.CACHE_CHECKED, shouldUpdateData);
      result.onComplete();
    }

    return result.ignoreElements();
  }

  private Completable loadPaymentConfig(final UpdateParams shouldUpdateData) {
    final BehaviorSubject<Boolean> loadDefaultsWithPay = BehaviorSubject.create();

    // With a stored login, loadAuthState decides. A false value completes the subject through
    // completeIfFalse and is filtered out. A true value runs loadCoreData, which completes the
    // subject once client infos and list requirements load. Errors from loading the state, or
    // thrown by loadCoreData, fail the subject and are logged.
    if (AuthManager.getInstance().hasStoredLogin()) {
      disposables.add(
        AuthManager.getInstance()
          .loadAuthState()
          .subscribeOn(Schedulers.io())
          .filter(initStateFinished -> completeIfFalse(loadDefaultsWithPay, initStateFinished))
          .doOnSuccess(
            initStateFinished -> loadCoreData(loadDefaultsWithPay, shouldUpdateData, initStateFinished)
          )
          .subscribe(
            ignoredResult -> {
            },
            loadError -> failSubject(loadDefaultsWithPay, loadError)
          )
      );
    } else {
      // Without a stored login, only the ButtonsState update runs (its errors are logged), and the
      // loader is marked ready and loaded straight away.
      final Disposable startSyncDisposable = updateListDraraRexIfNeeded(shouldUpdateData)
        .subscribe(
          () -> {
          },
          LoggingProvider.getInstance()::logError
        );

      disposables.add(startSyncDisposable);

      // Both flags are published before the subject completes, so anyone waiting on the returned
      // Completable already sees loaded and ready as true.
      setReadyFlag(true);
      setLoadedFlag(true);
      loadDefaultsWithPay.onComplete();
    }

    return loadDefaultsWithPay.ignoreElements();
  }

  private Completable applySystemLanguageIfChanged() {
    final BehaviorSubject<Object> result = BehaviorSubject.create();
    // Acts only with a stored login. When isLanguageChanged reports that the system language code
    // differs, it is applied as a SYSTEM Language; otherwise the Completable completes at once.
    if (AuthManager.getInstance().hasStoredLogin()) {
      final String languageCode = PreferencesHolder.getInstance().getLanguageCode(TaxophoneApplication.instance());
      final boolean languageFlag = PreferencesHolder.getInstance().isLanguageChanged(languageCode);

      if (languageFlag) {
        final Language language = new Language(languageCode, Language.LanguageType.SYSTEM);

        final Disposable applyLanguageDisposable = PreferencesHolder.getInstance().applyLanguage(language)
          .subscribeOn(Schedulers.io())
          .doOnError(result::onError)
          .subscribe(
            result::onComplete,
            LoggingProvider.getInstance()::logError
          );

        disposables.add(applyLanguageDisposable);
      } else {
        result.onComplete();
      }
    } else {
      result.onComplete();
    }

    return result.ignoreElements();
  }

  /**
   * Удаляем подписки на всех слушателей.
   */
  private void disposeSubscriptions() {
    // clear() disposes every subscription but keeps the container usable, so later loads can still
    // be added. dispose() would make every later add dispose its argument immediately.
    disposables.clear();
  }

  private void disposeSyncTimerIfActive() {
    if (syncTimer != null && !syncTimer.isDisposed()) {
      syncTimer.dispose();
    }
  }

  /**
   * Устанавливаем, что процесс загрузки данных завершен.
   */
  private void setLoadedFlag(final boolean isLoaded) {
    // Keeps the boolean and its subject in step; isLoaded reads the boolean.
    loaded = isLoaded;
    loadedState.onNext(loaded);
  }

  private void setReadyFlag(final boolean isReady) {
    ready = isReady;
    readyState.onNext(ready);
  }

  private Single<Boolean> fetchClientProfileIfEmpty() {
    final ClientInfo clientInfo = findActiveClientInfo();

    // The client info is updated only when the active client has no city, passing just the stored
    // client id. Otherwise the method yields true with no request.
    if (clientInfo != null && TextUtils.isEmpty(clientInfo.getCity())) {
      return ClientInfoRepository.getInstance()
        .updateClientInfo(
          null, null, null, null, getStoredClientId(), null
        );
    } else {
      return Single.just(true);
    }
  }

  private Completable syncSavedAddresses(final List<SavedAddress> loadedAddresses) {
    final ClientInfoRepository repository = ClientInfoRepository.getInstance();
    final ClientInfo selectedClientInfo = repository.getSelectedClient();

    // With no selected client, nothing is reconciled.
    if (selectedClientInfo == null) {
      return Completable.complete();
    }

    // Favourites present and no loaded addresses: the repository's favourite addresses are saved
    // through SavedAddressesProvider.
    if (selectedClientInfo.getFavourites() != null
      && !selectedClientInfo.getFavourites().isEmpty()
      && (loadedAddresses == null || loadedAddresses.isEmpty())) {

      final List<SavedAddress> clientAddresses = repository.getFavouriteAddresses();

      if (clientAddresses != null && !clientAddresses.isEmpty()) {

        return SavedAddressesProvider.getInstance().saveAddresses(clientAddresses);
      } else {
        return Completable.complete();
      }
    } else if (loadedAddresses != null
      && !loadedAddresses.isEmpty()
      && (selectedClientInfo.getFavourites() == null || selectedClientInfo.getFavourites().isEmpty())) {

      // Loaded addresses present and no favourites: the addresses are converted and written to the
      // client info as favourites.
      final List<ClientInfo.Favourite> favourites = repository.convertFavourites(loadedAddresses);

      return ClientInfoRepository.getInstance()
        .updateClientInfoWithFavourites(null, null, null, null, null, favourites)
        .ignoreElement();
    } else if (SavedAddressesProvider.getInstance().isChanged(loadedAddresses, selectedClientInfo.getFavourites())) {
      // Reached when both sides are present or both are empty. If isChanged reports a difference,
      // the repository's favourites overwrite the saved addresses.
      final List<SavedAddress> clientAddresses = repository.getFavouriteAddresses();

      if (clientAddresses != null && !clientAddresses.isEmpty()) {

        return SavedAddressesProvider.getInstance().saveAddresses(clientAddresses);
      } else {
        return Completable.complete();
      }
    } else {
      return Completable.complete();
    }
  }

  private long getSyncDelay() {
    final ClientInfo clientInfo = findActiveClientInfo();

    //Задержка запроса после получения клиентской информации.
    if (clientInfo != null && TextUtils.isEmpty(clientInfo.getCity())) {
      // One second when the active client has no city, which is the case where
      // fetchClientProfileIfEmpty sends an update first; one millisecond otherwise.
      return 1000L;
    } else {
      return 1L;
    }
  }

  private ClientInfo findActiveClientInfo() {
    final List<ClientInfo> storedClients = ClientInfoRepository.getInstance().getClientInfos();

    if (storedClients != null && !storedClients.isEmpty()) {

      for (ClientInfo info : storedClients) {

        // Returns the first entry in list order that matches any of the three conditions. For a
        // list [default A, selected B], the result is A. A null or empty list, or no match, yields
        // null.
        if (info != null && (info.isSelected()
          || info.isDefault()
          || (info.isActive()
          && !info.isDeleted()))) {

          return info;
        }
      }
    }

    return null;
  }

  private static void clearGlideCache() throws Exception {
    // Glide clears its disk cache only off the main thread, which is why startSyncTimer subscribes
    // on the io scheduler.
    Glide.get(TaxophoneApplication.instance()).clearDiskCache();
  }

  private void disposeSyncTimer() throws Exception {
    syncTimer.dispose();
  }

  /**
   * The widest reset. It reloads client infos and clears config, services and preferences. It then
   * resets auth completion and runs clearCachedData and clearSessionData, the latter also
   * disposing every running load.
   */
  public void resetAllData() {
    final ClientInfoRepository clientInfoRepository = ClientInfoRepository.getInstance();
    clientInfoRepository.requestReload();

    RemoteConfig.getInstance().clear();
    AppServices.getInstance().clear();
    AppPreferences.getInstance().clearAll();

    AuthManager.getInstance().resetCompletion();

    clearCachedData();
    clearSessionData();
  }

  /**
   * Resets client, order and options state and the caches, but keeps auth data, session
   * preferences and running subscriptions.
   */
  public void refreshClientData() {
    AppPreferences.getInstance().resetClientState();
    AppPreferences.getInstance().resetOrderState();
    AppPreferences.getInstance().resetOptionsState();

    AppServices.getInstance().refresh();
    StateCache.getInstance().reset();

    PromotionProvider.getInstance().clear();

    clearCachedData();
  }

  public void refreshSessionData() {
    // Resets only session state, then clears promotions, the state cache and the shared caches.
    AppPreferences.getInstance().resetSessionState();

    AppServices.getInstance().refreshSession();

    PromotionProvider.getInstance().clear();
    StateCache.getInstance().reset();

    clearCachedData();
  }

  private static boolean completeIfFalse(final BehaviorSubject<Boolean> result,
                                         final Boolean someBoolean) throws Exception {
    // Used as a filter: a false value completes the subject and is dropped, while true passes on.
    // A null Boolean throws on unboxing.
    if (!someBoolean) {
      result.onComplete();
    }
    return someBoolean;
  }

  private static void failSubject(final BehaviorSubject<Boolean> result,
                                  final Throwable e) throws Exception {
    // The subject is terminated with the error first, then the error is logged.
    result.onError(e);
    LoggingProvider.getInstance().logError(e);
  }

  private void clearCachedData() {
    PushProvider.getInstance().clear();
    ButtonsState.getInstance().clear();
    RequirementsManager.getInstance().reset();
    AppServices.getInstance().clearCache();
    CrewManager.getInstance().clear();
    AppPreferences.getInstance().clearCache();
    LocationProvider.getInstance().clear();
    LocationProvider.getInstance().setLocation(null);
    SessionCache.getInstance().clear();
    ListCache.getInstance().clear();
    PromotionProvider.getInstance().setLoaded(false);
    FamilyInviteSettings.getInstance().clear();
    // Also stops a disk-cache clear still in flight.
    disposeSyncTimerIfActive();
  }

  private void clearSessionData() {
    PreferencesHolder.getInstance().clear();
    ConfigProvider.getInstance().reset();
    ClientInfoRepository.getInstance().clearClientInfos();
    AuthManager.getInstance().clear();
    AppPreferences.getInstance().reset();
    disposeSubscriptions();
  }

  public void saveClientCity(final String city) {
    // A null or empty city is ignored, keeping the stored one.
    if (city != null && !city.isEmpty()) {
      ClientStorage.saveCity(city);
    }
  }

  public void clearCachedClientId() {
    ClientStorage.clearClientId();
  }

  public void startSyncTimer() {
    // Runs once, with no period. It clears Glide's disk cache on an io thread, then disposes its
    // own subscription; errors are logged. A second call replaces the field, so
    // disposeSyncTimerIfActive reaches only the latest run.
    syncTimer = Completable.fromAction(() -> {
        clearGlideCache();
      })
      .observeOn(Schedulers.io())
      .subscribeOn(Schedulers.io())
      .subscribe(
        () -> {
          disposeSyncTimer();
        },
        ErrorOnRetrofitCall -> {
          LoggingProvider.getInstance().logError(ErrorOnRetrofitCall);
        }
      );
  }

  public String getStoredClientId() {
    return ClientStorage.getClientId();
  }

  public String getDeviceId() {
    return deviceIdHelper.getDeviceId(TaxophoneApplication.instance());
  }

  public static ClientDataLoader getInstance() {
    // Creates the shared instance lazily on the first call.
    if (instance == null) {
      instance = new ClientDataLoader();
    }

    return instance;
  }

  private static void logDraraRexError(final Throwable throwable) throws Exception {
    LoggingProvider.getInstance().logError(throwable);
  }

  private static void logCustomizationError(final Throwable throwable) throws Exception {
    LoggingProvider.getInstance().logError(throwable);
  }

  private static void logListRequirementsError(final Throwable throwable) throws Exception {
    LoggingProvider.getInstance().logError(throwable);
  }

  private static void logTaxiCompanyError(final Throwable throwable) throws Exception {
    LoggingProvider.getInstance().logError(throwable);
  }

  private void notifyDraraRexChecked() throws Exception {
    draraRexChecked.onNext(
      true
    );
  }

  private void notifyUpdateDate(final Date date) throws Exception {
    // The date value itself is not forwarded; any successful server date load emits true.
    updateDates.onNext(
      true
    );
  }

  private void notifyUpdateError(final Throwable throwable) throws Exception {
    updateDates.onNext(
      false
    );
  }

  public BehaviorSubject<Boolean> getLoadedState() {
    return loadedState;
  }

  public BehaviorProcessor<Boolean> getUpdateDates() {
    return updateDates;
  }

  public BehaviorSubject<Boolean> getReadyState() {
    return readyState;
  }

  public BehaviorSubject<Boolean> getTaxiCompanyChecked() {
    return taxiCompanyChecked;
  }

  public BehaviorSubject<Boolean> getListRequirementsChecked() {
    return listRequirementsChecked;
  }

  public BehaviorSubject<Boolean> getDraraRexChecked() {
    return draraRexChecked;
  }

  public int getMinAndroidVersion() {
    // Read from remote config under "min_android_version" and compared in
    // isAndroidVersionSupported.
    return RemoteConfig.getInstance().getInt("min_android_version");
  }

  public ApiVersion getApiVersion() {
    String apiVersionBinary = TaxophoneApplication.instance().getString(R.string.api_version);
    String[] versions = apiVersionBinary.split("\\.");

    int major;
    int minor;
    // Only a two-part string is parsed: "3.14" gives major 3 and minor 14. "3.14.1" has three
    // parts, and "3.x" throws while parsing, which is logged; both fall back to the default.
    if (versions.length == 2) {
      try {
        major = Integer.parseInt(versions[0]);
        minor = Integer.parseInt(versions[1]);
        return new ApiVersion(major, minor);
      } catch (Throwable throwable) {
        LoggingProvider.getInstance().logError(throwable);
      }
    }
    return ApiVersion.getDefault();
  }

  public boolean isAndroidVersionSupported(final Context ctx) {
    int min = getMinAndroidVersion();

    int current;
    try {
      // The app's version code is compared with the minimum: with a minimum of 120, code 118 gives
      // false and code 120 gives true.
      current = AppInfo.getVersionCode(ctx);
    } catch (PackageManager.NameNotFoundException e) {
      LoggingProvider.getInstance().logError(e);
      // If the package lookup fails, the current version is taken to equal the minimum, so the
      // check passes.
      current = min;
    }

    return current >= min;
  }

  public boolean isLoaded() {
    return loaded;
  }

  public boolean isReady() {
    return ready;
  }

  /**
   * Запускаем загрузку данных с сервера и их синхронизацию; когда все части загружены,
   * публикуется draraRexChecked.
   */
  public void startDataSync(final UpdateParams shouldUpdateData) {
    // Each sync reports on a subject of its own: an error ends a subject for good, and a screen waits for the
    // outcome of the sync it started, not an earlier one's.
    draraRexChecked = BehaviorSubject.create();

    EventMessage selectedServiceOrNull = VtmGroupManager.getInstance().getSelectedServiceOrNull();

    if (selectedServiceOrNull != null) {
      // Logged only when a service is currently selected.
      Analytics.getInstance().logSelectedService(selectedServiceOrNull.getId(), shouldUpdateData.getName());
    }

    // All five helpers are called here, so their loads start immediately. mergeArray completes
    // once all of them complete and fails on the first error, which terminates this call's
    // draraRexChecked without emitting true.
    final Disposable clientDataSyncDisposable = Completable.mergeArray(
        updateListRequirementsIfNeeded(shouldUpdateData),
        updateCustomizationIfNeeded(shouldUpdateData),
        updateTaxiCompanyIfNeeded(shouldUpdateData),
        loadPaymentConfig(shouldUpdateData),
        applySystemLanguageIfChanged()
      )
      .subscribe(
        this::notifyDraraRexChecked,
        draraRexChecked::onError
      );

    disposables.add(clientDataSyncDisposable);

    // The result is observed on the main thread, so updateDates subscribers receive true or false
    // there.
    final Disposable updateProfileDisposable = AiProvider.getInstance()
      .loadServerDate()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        this::notifyUpdateDate,
        this::notifyUpdateError
      );

    disposables.add(updateProfileDisposable);

    // Loaded items are discarded; only errors are logged.
    final Disposable syncSavedAddresses = ConfigProvider.getInstance().loadItems()
      .subscribeOn(Schedulers.io())
      .subscribe(
        ignoredResult -> ignoreSavedAddresses(ignoredResult),
        ErrorAddresses -> logSyncError(ErrorAddresses)
      );

    disposables.add(syncSavedAddresses);
  }

  private static void ignoreSavedAddresses(final List result) throws Exception {

  }

  private static void logSyncError(final Throwable syncError) throws Exception {
    LoggingProvider.getInstance().logError(syncError);
  }

  private void finishLoading(final BehaviorSubject<Boolean> state,
                             final BehaviorSubject<Boolean> ready) throws Exception {
    // Loaded is published first, then AppServices is refreshed, and ready is published only after
    // that refresh call.
    setLoadedFlag(true);
    state.onComplete();

    AppServices.getInstance().refresh();

    setReadyFlag(true);
    ready.onComplete();

    taxiCompanyChecked.onNext(
      true
    );
    ButtonsState.getInstance().markLoaded();

    ClientInfoRepository.getInstance().syncDefaultClient();
  }
}
