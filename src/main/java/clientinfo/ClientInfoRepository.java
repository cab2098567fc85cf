/*
 * Keeps the signed-in user's list of client accounts, loads it from the server, decides which
 * client is selected and publishes that choice. fetchClientInfos and fetchAllClientInfos return
 * Singles whose success step filters the list by entity-only mode, sorts it, picks the selected
 * client from the id stored under "client_id" and completes loadingSubject. selectClient saves
 * that id and then applyClientInfo resets favourite calls, runs any pending data reload and may
 * emit on selectedClientSubject. The update, family-account, employee and history methods capture
 * the token and build the payload at once, but the network call inside Single.fromCallable runs
 * only on subscription. The shared state is the clientInfos field, which is null before the first
 * load and after clearClientInfos.
 */
package clientinfo;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.processors.PublishProcessor;

import vtm.VtmGroupManager;

import io.reactivex.Single;

import io.reactivex.subjects.PublishSubject;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;


import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import app.auth.AuthManager;

import services.AppServices;

import calls.FavouriteCallsManager;

import clientinfo.data.ClientInfoApi;
import clientinfo.data.ClientInfoMapper;

import ru.zenrenix.taxophone.provider.client_info_provider.internal.ChangeEmployeeRequest;
import ru.zenrenix.taxophone.provider.client_info_provider.internal.ChangeFamilyAccountRequest;
import ru.zenrenix.taxophone.provider.client_info_provider.models.AccountHistoryItem;
import ru.zenrenix.taxophone.provider.client_info_provider.models.ClientInfo;

import prefs.PrefsStorage;

import logging.LoggingProvider;

import buttons.ButtonsState;

import addresses.SavedAddress;

public class ClientInfoRepository {
    /**
     * Set once by getInstance; nothing in this class resets it.
     */
    private static ClientInfoRepository instance;

    /**
     * Only onComplete is ever called on this subject, so it carries a completion signal and no
     * items; under RxJava rules a subscriber that arrives after the first completion is completed
     * at once.
     */
    private final PublishSubject loadingSubject = PublishSubject.create();
    /**
     * Emits only from applyClientInfo, and only when AuthManager reported the user as authorized
     * at that moment.
     */
    private final PublishProcessor<ClientInfo> selectedClientSubject = PublishProcessor.create();
    /**
     * Holds the subscription made by subscribeToClientInfos so that clearRequests can cancel it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Filtered by mode and sorted by the load handlers; findClientById and hasClientId read it
     * directly, while findSelectedClient reads it through getClientInfos.
     */
    private List<ClientInfo> clientInfos;

    /**
     * One-shot flag: requestReload sets it and the next applyClientInfo clears it and reloads the
     * data manager.
     */
    private boolean reloadRequired;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static ClientInfoRepository getInstance() {
        if (instance == null) {
            synchronized (ClientInfoRepository.class) {
                if (instance == null) {
                    instance = new ClientInfoRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Wraps the API call so it can run lazily inside Single.fromCallable; an exception it throws
     * reaches the subscriber as onError.
     */
    private static Integer sendCreateEmployee(String authParam, JsonObject param) throws Exception {
        return ClientInfoApi.createEmployee(authParam, param);
    }

    // Individual clients are ordered after all other client types
    private static int compareClientInfos(ClientInfo first, ClientInfo second) {
        // A null on either side compares as equal, and because Collections.sort is stable, equal
        // elements keep the order sortClientInfos gave them.
        if (first == null || second == null) {
            return 0;
        }

        // Example: for [INDIVIDUAL a, ENTITY b], compare(a, b) returns 1, so the sorted list is
        // [b, a].
        if (first.getClientType() == ClientInfo.ClientType.INDIVIDUAL && second.getClientType() != ClientInfo.ClientType.INDIVIDUAL) {
            return 1;
        } else if (second.getClientType() == ClientInfo.ClientType.INDIVIDUAL && first.getClientType() != ClientInfo.ClientType.INDIVIDUAL) {
            return -1;
        } else {
            return 0;
        }
    }

    private static List<AccountHistoryItem> sendAccountHistory(AccountHistoryItem.AccountKind kind, int limit, int offset, int status) throws Exception {
        return ClientInfoApi.loadAccountHistory(kind, limit, offset, status);
    }

    private static List<ClientInfo> sendLoadClientInfos(String authParam) throws Exception {
        return ClientInfoApi.loadClientInfos(authParam);
    }

    /**
     * Success handler of fetchClientInfos; it runs on the subscribing thread before the list
     * reaches downstream, and an exception here turns the Single into an error.
     */
    private void onClientInfosLoaded(List list) throws Exception {
        List filteredList = filterByMode(list);
        clientInfos = filteredList;

        // clientInfos is reassigned to the sorted list, so the in-place sort below reorders the
        // stored field itself.
        List sortedList = sortClientInfos(filteredList);
        clientInfos = sortedList;

        Collections.sort(sortedList, clientInfoComparator());

        // findSelectedClient reads the list through getClientInfos, so it has to run after
        // clientInfos is assigned.
        ClientInfo selectedClient = findSelectedClient();
        if (selectedClient != null) {
            selectClient(selectedClient);
        }

        // Completes only after selectClient has saved the id, so listeners waiting on
        // loadingSubject see the new selection.
        loadingSubject.onComplete();
    }

    /**
     * Used by subscribeToClientInfos after the fetch's own handler has already completed
     * loadingSubject; the list is ignored.
     */
    private void completeLoading(List list) throws Exception {
        loadingSubject.onComplete();
    }

    /**
     * Final consumer of subscribeToClientInfos; all the work is done in the doOnSuccess stages
     * before it.
     */
    private static void ignoreLoadedList(List list) throws Exception {
    }

    private static Boolean sendChangeFamilyAccount(String authParam, JsonObject param) throws Exception {
        return ClientInfoApi.changeFamilyAccount(authParam, param);
    }

    private static List<ClientInfo> sendFetchClientInfos(String authParam) throws Exception {
        return ClientInfoApi.fetchClientInfos(authParam);
    }

    private static Boolean sendClientInfoFlags(String authParam, String groupParam, JsonObject param) throws Exception {
        return ClientInfoApi.updateClientInfo(authParam, groupParam, param);
    }

    private static Boolean sendClientInfoBasic(String authParam, String groupParam, JsonObject param) throws Exception {
        return ClientInfoApi.updateClientInfo(authParam, groupParam, param);
    }

    private static Boolean sendClientInfoWithFavourites(String authParam, String groupParam, JsonObject param) throws Exception {
        return ClientInfoApi.updateClientInfo(authParam, groupParam, param);
    }

    /**
     * Steps run in a fixed order: the favourite calls are reset and reloaded for the client, then
     * any pending data reload runs, then the authorization and button-state branch.
     */
    private void applyClientInfo(ClientInfo clientInfo) {
        if (clientInfo != null) {
            FavouriteCallsManager favouriteCallsManager = FavouriteCallsManager.getInstance();
            favouriteCallsManager.resetForClient();
            FavouriteCallsManager.getInstance().reloadForClient();
        }
        // The flag is cleared before the reload, so one requestReload triggers exactly one reload.
        if (reloadRequired) {
            reloadRequired = false;
            AppServices.getInstance().getDataManager().reload();
        }
        AuthManager authManager = AuthManager.getInstance();
        if (clientInfo != null) {
            // Because the authorized flag is cleared here, later selections only update the
            // buttons until something sets the flag again.
            if (authManager.isAuthorized()) {
                authManager.setAuthorized(false);
                selectedClientSubject.onNext(clientInfo);
                ButtonsState.getInstance().reset();
            } else {
                ButtonsState.getInstance().update();
            }
        }
    }

    private Comparator<ClientInfo> clientInfoComparator() {
        return (first, second) -> compareClientInfos(first, second);
    }

    // In entity-only mode only entity clients are kept, as long as there is at least one
    private List<ClientInfo> filterByMode(List<ClientInfo> inputList) {
        List<ClientInfo> result;
        AppServices services = AppServices.getInstance();
        if (services.isEntityOnlyMode() && !inputList.isEmpty()) {
            ArrayList<ClientInfo> entityClients = new ArrayList<>();
            // Null items are skipped when collecting entities, but the fallback copies below keep
            // them.
            for (ClientInfo item : inputList) if (item != null && item.getClientType().equals(ClientInfo.ClientType.ENTITY)) entityClients.add(item);
            if (!entityClients.isEmpty()) {
                result = entityClients;
            } else {
                result = new ArrayList<>(inputList);
            }
        } else {
            result = new ArrayList<>(inputList);
        }
        return result;
    }

    private List<ClientInfo> sortClientInfos(List<ClientInfo> inputList) {
        return ClientInfoMapper.sortClientInfos(inputList);
    }

    /**
     * Empty name, email and birthday strings count as absent, and absent values leave their key
     * out of the payload; example: name "", email "a@b", everything else null and
     * includeFavourites false gives {"email":"a@b"}.
     */
    private JsonObject buildClientInfoJson(String name, String email, String birthday, Boolean notifyViaEmail, String brandId, List<ClientInfo.Favourite> favouriteList, Boolean disableSmsNotifications, Boolean disableCallbackRequests, boolean includeFavourites) {
        String trimmedName = name;
        boolean hasName = trimmedName != null && !trimmedName.isEmpty();
        if (!hasName) trimmedName = null;
        String normalizedEmail = email;
        boolean hasEmail = normalizedEmail != null && !normalizedEmail.isEmpty();
        if (!hasEmail) normalizedEmail = null;
        String dateOfBirth = birthday;
        boolean hasBirthday = dateOfBirth != null && !dateOfBirth.isEmpty();
        if (!hasBirthday) dateOfBirth = null;
        JsonObject payload = new JsonObject();
        if (trimmedName != null) payload.addProperty("name", trimmedName);
        if (normalizedEmail != null) payload.addProperty("email", normalizedEmail);
        if (notifyViaEmail != null) payload.addProperty("use_email_informing", notifyViaEmail);
        if (dateOfBirth != null) payload.addProperty("birthday", dateOfBirth);
        if (disableSmsNotifications != null)
            payload.addProperty("disable_sms", disableSmsNotifications);
        if (disableCallbackRequests != null)
            payload.addProperty("disable_callback", disableCallbackRequests);
        if (includeFavourites) {
            List<ClientInfo.Favourite> favourites = favouriteList;
            // A null list falls back to the selected client's favourites as they are when the
            // payload is built.
            if (favourites == null) {
                ClientInfoRepository repository = this;
                favourites = repository.getFavourites();
            }
            JsonElement favouritesJson;
            // An empty or missing list is sent as an explicit empty array, so the key is still
            // present.
            if (favourites == null || favourites.isEmpty()) {
                favouritesJson = new JsonArray();
            } else {
                // Modifiers 16, 128 and 8: final, transient and static fields are not serialized
                favouritesJson = JsonParser.parseString(new GsonBuilder().excludeFieldsWithModifiers(16, 128, 8).create().toJson(favourites));
            }
            payload.add("favourite_addresses", favouritesJson);
        }
        // The update methods pass their clientId argument here, so it is sent under this key.
        if (brandId != null) payload.addProperty("payment_gate_owner_id", brandId);
        return payload;
    }

    /**
     * Searches the raw stored list, not the filtered view from getClientInfos.
     */
    public ClientInfo getIndividualClient() {
        return ClientInfoMapper.findIndividualClient(this.getClientInfoList());
    }

    public ClientInfo getEntityClient() {
        return ClientInfoMapper.findEntityClient(this.getClientInfoList());
    }

    public List<SavedAddress> getFavouriteAddresses() {
        return ClientInfoMapper.getFavouriteAddresses(this.getSelectedClient());
    }

    /**
     * Returns null when no client is selected; buildClientInfoJson turns that into an empty array.
     */
    public List<ClientInfo.Favourite> getFavourites() {
        ClientInfo clientInfo = getSelectedClient();
        List<ClientInfo.Favourite> list = null;
        if (clientInfo != null) {
            list = clientInfo.getFavourites();
        }

        return list;
    }

    /**
     * Unlike getClientInfoList, this passes the list through ClientInfoMapper.filterClientInfos;
     * findSelectedClient chooses from this view.
     */
    public List<ClientInfo> getClientInfos() {
        return ClientInfoMapper.filterClientInfos(this.getClientInfoList());
    }

    public PublishSubject getLoadingSubject() {
        return this.loadingSubject;
    }

    /**
     * Returns -1 when nothing was saved; findSelectedClient gives -1 and 0 their own meanings.
     */
    public int getSavedClientId() {
        return PrefsStorage.getInt("client_id", -1);
    }

    // Saved id -1 prefers an entity client, 0 prefers the individual one; otherwise the first client is used
    ClientInfo findSelectedClient() {
        List<ClientInfo> clientInfos = getClientInfos();
        int clientId = getSavedClientId();
        ClientInfo result = null;

        if (clientId != -1) {

            // findClientById searches the unfiltered field, so a saved id wins only if that client
            // is also in the filtered view.
            ClientInfo byId = findClientById(clientId);
            if (byId != null && clientInfos.contains(byId)) {
                return byId;
            }

            // An empty or null view gives no selection.
            if (clientInfos == null || clientInfos.size() <= 0) {
                return result;
            }

            // Example: saved id 0 with [ENTITY e, INDIVIDUAL i] returns i, while saved id 7 with
            // no client 7 falls through to the first element.
            if (clientId == 0) {
                for (ClientInfo item : clientInfos) {
                    if (item.getClientType().equals(ClientInfo.ClientType.INDIVIDUAL)) {
                        return item;
                    }
                }
            }

            result = clientInfos.get(0);
        } else {
            // Example: saved id -1 with [INDIVIDUAL i, ENTITY e] returns e; with no entity it
            // returns the first element.
            if (clientInfos != null && clientInfos.size() > 0) {
                for (ClientInfo item : clientInfos) {
                    if (item.getClientType().equals(ClientInfo.ClientType.ENTITY)) {
                        return item;
                    }
                }

                result = clientInfos.get(0);
            }
        }

        return result;
    }

    public PublishProcessor<ClientInfo> getSelectedClientSubject() {
        return this.selectedClientSubject;
    }

    /**
     * Scans the raw stored list and skips null entries; returns false while the list is null.
     */
    public boolean hasClientId(int id) {
        List<ClientInfo> current = this.clientInfos;
        if (current != null) {
            Iterator iterator = current.iterator();

            while (iterator.hasNext()) {
                ClientInfo item = (ClientInfo) iterator.next();
                if (item != null && item.getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only with a stored login, a non-empty stored list and a client that findSelectedClient
     * can pick.
     */
    public boolean isClientSelected() {
        if (AuthManager.getInstance().hasStoredLogin()) {
            List<ClientInfo> current = this.clientInfos;
            if (current != null && current.size() > 0 && this.findSelectedClient() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Without a stored login it returns an error Single and makes no request; otherwise the token
     * is read now, not at subscription.
     */
    public Single<List<ClientInfo>> fetchClientInfos() {
        LoggingProvider.getInstance().log(ClientInfoRepository.class, "LOADING", "I started");

        if (!AuthManager.getInstance().hasStoredLogin()) {
            return Single.error(new IOException("UNAUTHORIZED"));
        } else {
            String authToken = AuthManager.getInstance().getSavedLogin();
            Single<List<ClientInfo>> loadSingle = Single.fromCallable(() -> {
                return sendLoadClientInfos(authToken);
            }).doOnSuccess((clientInfos) -> onClientInfosLoaded(clientInfos));

            return loadSingle;
        }
    }

    /**
     * Blocks the calling thread for the request. Unlike the load Singles, it does not sort and
     * does not complete loadingSubject.
     */
    public void reloadClientInfos() throws IOException {
        String authToken = AuthManager.getInstance().getSavedLogin();
        List list = ClientInfoApi.loadClientInfos(authToken);
        List loaded = filterByMode(list);
        clientInfos = loaded;
        int savedId = this.getSavedClientId();
        // Example: a saved id of 5 that is missing from the new list leaves the selection as it is
        // and skips selectClient.
        if (savedId == -1 || this.hasClientId(savedId)) {
            ClientInfo selected = this.findSelectedClient();
            this.selectClient(selected);
        }
    }

    /**
     * subscribeOn moves the network call and onClientInfosLoaded onto the io scheduler; errors go
     * to the logger instead of being thrown.
     */
    public void subscribeToClientInfos() {
        ClientInfoRepository repository = this;

        Disposable disposable = repository.fetchClientInfos().subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).doOnSuccess((clientInfos) -> completeLoading(clientInfos)).subscribe((clientInfos) -> ignoreLoadedList(clientInfos), LoggingProvider.getInstance()::logError);

        disposables.add(disposable);
    }

    public boolean isEntityAvailable() {
        List<ClientInfo> list = this.getClientInfoList();
        return ClientInfoMapper.hasEntity(list);
    }

    /**
     * Passes the raw list and the entity client found in it on to the mapper.
     */
    public void syncDefaultClient() {
        List<ClientInfo> infos = this.clientInfos;
        ClientInfo entityClient = this.getEntityClient();
        ClientInfoMapper.syncDefaultClient(infos, entityClient);
    }

    /**
     * Each failed check returns an error Single before any payload is built or request is made.
     */
    public Single<Boolean> changeFamilyAccount(ChangeFamilyAccountRequest request) {
        if (!AuthManager.getInstance().hasStoredLogin()) return Single.error(new IOException("unauthorized access"));

        String authToken = AuthManager.getInstance().getSavedLogin();
        if (!AuthManager.getInstance().hasStoredLogin()) return Single.error(new IOException("auth token cannot be empty"));

        if (request == null) return Single.error(new IOException("request param cannot be empty"));

        JsonObject jsonObject = ClientInfoMapper.familyAccountRequestToJson(request);
        return Single.fromCallable(() -> sendChangeFamilyAccount(authToken, jsonObject));
    }

    /**
     * Takes effect on the next applyClientInfo, which happens only through selectClient.
     */
    public void requestReload() {
        this.reloadRequired = true;
    }

    /**
     * A null client is ignored, so both the saved id and the current state stay as they are.
     */
    public void selectClient(ClientInfo client) {
        if (client != null) {
            // The id is persisted before applyClientInfo runs, so the saved selection already
            // points at client while it is applied.
            PrefsStorage.putInt("client_id", client.getId());
            this.applyClientInfo(client);
        }
    }

    /**
     * Same flow as fetchClientInfos but with the fetch endpoint and onClientInfosFetched; its
     * unauthorized error carries no message.
     */
    public Single<List<ClientInfo>> fetchAllClientInfos() {
        LoggingProvider.getInstance().log(ClientInfoRepository.class, "LOADING", "I started");

        if (!AuthManager.getInstance().hasStoredLogin()) {
            return Single.error(new IOException());
        } else {
            String authToken = AuthManager.getInstance().getSavedLogin();
            Single<List<ClientInfo>> loaded = Single.fromCallable(() -> sendFetchClientInfos(authToken)).doOnSuccess((list) -> onClientInfosFetched(list));
            return loaded;
        }
    }

    /**
     * Runs the same filter, sort, select and complete steps as onClientInfosLoaded.
     */
    void onClientInfosFetched(List<ClientInfo> fetchedClientInfos) {
        List filteredList = filterByMode(fetchedClientInfos);
        clientInfos = filteredList;

        List sortedList = sortClientInfos(filteredList);
        clientInfos = sortedList;

        Collections.sort(sortedList, clientInfoComparator());
        ClientInfo selectedClient = this.findSelectedClient();
        if (selectedClient != null) {
            selectClient(selectedClient);
        }

        loadingSubject.onComplete();
    }

    /**
     * The token and the active group key are read when this is called, not when the returned
     * Single is subscribed.
     */
    public Single<Boolean> updateClientInfo(String name, String email, String birthday, Boolean emailNotificationsEnabled, String clientId, List<ClientInfo.Favourite> favourites) {
        String authToken = AuthManager.getInstance().getSavedLogin();
        String groupName = VtmGroupManager.getInstance().getActiveGroupKey();

        JsonObject payload = buildClientInfoJson(name, email, birthday, emailNotificationsEnabled, clientId, favourites, null, null, false);

        return Single.fromCallable(() -> sendClientInfoBasic(authToken, groupName, payload));
    }

    /**
     * emailNotificationsEnabled is a primitive, so use_email_informing is always in this payload.
     */
    public Single<Boolean> updateClientInfoFlags(String name, String email, String birthday, boolean emailNotificationsEnabled, String clientId, Boolean disableSms, Boolean disableCallback) {

        String authToken = AuthManager.getInstance().getSavedLogin();
        String groupName = VtmGroupManager.getInstance().getActiveGroupKey();

        JsonObject payload = buildClientInfoJson(name, email, birthday, emailNotificationsEnabled, clientId, null, disableSms, disableCallback, false);

        return Single.fromCallable(() -> sendClientInfoFlags(authToken, groupName, payload));
    }

    /**
     * favourite_addresses is always sent; null favourites fall back to the selected client's list
     * at call time.
     */
    public Single<Boolean> updateClientInfoWithFavourites(String name, String email, String birthday, Boolean emailNotificationsEnabled, String clientId, List<ClientInfo.Favourite> favourites) {
        String authToken = AuthManager.getInstance().getSavedLogin();
        String groupName = VtmGroupManager.getInstance().getActiveGroupKey();

        JsonObject payload = buildClientInfoJson(name, email, birthday, emailNotificationsEnabled, clientId, favourites, null, null, true);

        return Single.fromCallable(() -> sendClientInfoWithFavourites(authToken, groupName, payload));
    }

    /**
     * Checks run in order: stored login, non-null request, then request.isCorrect(); an invalid
     * request puts its toString text into the error message.
     */
    public Single<Integer> createEmployee(ChangeEmployeeRequest request) {
        if (!AuthManager.getInstance().hasStoredLogin()) {
            return Single.error(new IOException("unauthorized access"));
        } else {
            String authToken = AuthManager.getInstance().getSavedLogin();
            if (!AuthManager.getInstance().hasStoredLogin()) {
                return Single.error(new IOException("auth token cannot be empty"));
            } else if (request == null) {
                return Single.error(new IOException("request param cannot be empty"));
            } else {
                if (!request.isCorrect()) {
                    return Single.error(new IOException(String.format("request param is invalid %s", request.toString())));
                } else {
                    JsonObject jsonObject = ClientInfoMapper.employeeRequestToJson(request);
                    return Single.fromCallable(() -> sendCreateEmployee(authToken, jsonObject));
                }
            }
        }
    }

    /**
     * CompositeDisposable.clear disposes the held subscriptions but still accepts new ones, so
     * subscribeToClientInfos can be called again.
     */
    public void clearRequests() {
        disposables.clear();
    }

    public List<ClientInfo.Favourite> convertFavourites(List<SavedAddress> inputList) {
        return ClientInfoMapper.toFavourites(inputList);
    }

    /**
     * After this, hasClientId returns false, findClientById returns null and isClientSelected
     * returns false until the next load.
     */
    public void clearClientInfos() {
        clientInfos = null;
    }

    /**
     * The wrapper takes limit before offset, and entity is passed on as the status argument.
     */
    public Single<List<AccountHistoryItem>> loadAccountHistory(AccountHistoryItem.AccountKind accountKind, int offset, int limit, int entity) {
        return Single.fromCallable(() -> sendAccountHistory(accountKind, limit, offset, entity));
    }

    public String getSelectedClientName() {
        ClientInfo selectedClient = getSelectedClient();
        if (selectedClient == null) {
            return null;
        } else {
            return selectedClient.getName();
        }
    }

    /**
     * Recomputed on every call from the saved id and the current list; nothing is cached.
     */
    public ClientInfo getSelectedClient() {
        return this.findSelectedClient();
    }

    /**
     * Iterates a copy of the list and returns the first client whose id matches.
     */
    public ClientInfo findClientById(int clientId) {
        if (clientInfos != null) {
            List local = new ArrayList<>(clientInfos);
            if (!local.isEmpty()) {
                Iterator iterator = local.iterator();

                while (iterator.hasNext()) {
                    ClientInfo item = (ClientInfo) iterator.next();
                    if (item.getId() == clientId) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * This comes from the mapper and is not the individual-last ordering applied during loads.
     */
    public Comparator<ClientInfo> getClientInfoComparator() {
        return ClientInfoMapper.clientInfoComparator();
    }

    /**
     * Returns the raw stored list, which may be null.
     */
    public List<ClientInfo> getClientInfoList() {
        return this.clientInfos;
    }
}
