package vtm;

import vtmdata.VtmCache;
import vtmdata.VtmCacheStore;
import vtmdata.VtmGroups;
import vtmdata.VtmRequests;
import vtmdata.VtmStorage;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import groups.EventMessage;
import groups.VtmGroup;

import logging.LoggingProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import order.OrderContent;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.vtm_group_provider.models.VtmGroupInfo;

/**
 * Центральный менеджер управления группами и службами VTM.
 *
 * Предоставляет API для загрузки конфигурации, выбора активной службы/группы
 * и проверки доступности VTM.
 */
public class VtmGroupManager {
    /** Единственный экземпляр (Singleton). */
    private static VtmGroupManager instance;

    /** Загруженная информация о группах. */
    private VtmGroupInfo vtmGroupInfo;
    /** Шина событий при выборе группы. */
    private final PublishSubject<VtmGroup> subject = PublishSubject.create();
    /** Запомненная выбранная группа. */
    private VtmGroup selectedGroup;
    /** Запомненная выбранная служба. */
    private EventMessage selectedService;

    /**
     * Plain flags with no effect inside this class beyond their getters and setters.
     */
    private boolean vtmActive;
    private boolean userCommentShown;
    private boolean groupNameShown;
    private boolean multipleGroupsMode;
    /** Если установлен, VTM считается неподдерживаемым. */
    private boolean vtmDisabled;

    public static class VtmLoadException extends IOException {}

    /** Возвращает единственный экземпляр {@link VtmGroupManager}. */
    public static VtmGroupManager getInstance() {
        // The first call creates the instance; creation is not synchronized.
        if (instance == null) {
            instance = new VtmGroupManager();
        }
        return instance;
    }

    /** Запрашивает группы VTM с флагом {@code true}. */
    private static Boolean loadGroupsForced() throws Exception {
        return VtmRequests.requestGroups(true);
    }

    /** Запрашивает группы VTM с флагом {@code false}. */
    private static Boolean loadGroupsCached() throws Exception {
        return VtmRequests.requestGroups(false);
    }

    /** Возвращает сохранённую конфигурацию VTM при ошибке загрузки. */
    private VtmGroupInfo loadCachedOnError(Throwable e) throws Exception {
        // The error itself is ignored; the cached config replaces the failed result.
        return loadCachedVtmGroupInfo();
    }

    /** Запоминает конфигурацию и передаёт её в {@link VtmCache}. */
    private VtmGroupInfo storeVtmGroupInfo(VtmGroupInfo groupInfo) throws Exception {
        // Every lookup in this class reads this in-memory copy.
        vtmGroupInfo = groupInfo;
        VtmCache.store(groupInfo);
        return groupInfo;
    }

    /** Сохраняет конфигурацию в кэш по ключу. */
    private void cacheVtmGroupInfo(VtmGroupInfo groupInfo) {
        if (groupInfo != null) {
            VtmCacheStore.save(groupInfo, getVtmListKey());
        }
    }

    /** Возвращает ключ кэширования для списка VTM. */
    private String getVtmListKey() {
        return TaxophoneApplication.instance().getString(R.string.virtual_services_list_key);
    }

    /** Загружает закэшированную конфигурацию из локального хранилища. */
    private VtmGroupInfo loadCachedVtmGroupInfo() {
        return VtmCacheStore.load(getVtmListKey());
    }

    /** Возвращает название группы по ключу. */
    public String getGroupNameByKey(String key) {
        // Matches on group key, not name; gives "" when nothing is loaded or no key matches.
        if (vtmGroupInfo != null && vtmGroupInfo.getGroups() != null) {
            for (VtmGroup group : vtmGroupInfo.getGroups()) {
                if (group != null && group.getKey().equals(key)) {
                    return group.getName();
                }
            }
        }
        return "";
    }

    /** Возвращает полную информацию о группах. */
    public VtmGroupInfo getVtmGroupInfo() {
        return vtmGroupInfo;
    }

    /** Фильтрует список групп, в которых есть заданная служба. */
    public List<VtmGroup> getGroupsOfService(EventMessage service) {
        return VtmGroups.filterGroupsOf(service, getAllGroups());
    }

    /** Возвращает список групп, содержащих заданную доступную службу. */
    public List<VtmGroup> getGroupsContaining(EventMessage service) {
        List<VtmGroup> groupsServices = new ArrayList<>();
        // A null service gives an empty list. Only available entries count, matched by equals, and
        // a group listing the service twice is added once.
        if (service != null && vtmGroupInfo != null && vtmGroupInfo.getGroups() != null) {
            for (VtmGroup group : vtmGroupInfo.getGroups()) {
                if (group != null && group.getServices() != null) {
                    for (EventMessage msg : group.getServices()) {
                        if (msg.equals(service) && msg.isAvailable() && !groupsServices.contains(group)) {
                            groupsServices.add(group);
                        }
                    }
                }
            }
        }
        return groupsServices;
    }

    public boolean isLocationEnabled() {
        return OrderContent.getInstance().isLocationEnabled();
    }

    /** Проверяет, есть ли хотя бы одна доступная служба. */
    public boolean hasActiveServices() {
        // Also re-marks selection flags on available services, as getAvailableServices does.
        return !getAvailableServices(true).isEmpty();
    }

    /** Проверяет, поддерживается ли VTM в приложении. */
    public boolean isVtmSupported() {
        return VtmStorage.isSupported() && !vtmDisabled;
    }

    /**
     * Проверяет, что выбранная служба входит ровно в одну группу;
     * если служба не выбрана, проверяет, что группа всего одна.
     */
    public boolean isSingleServiceSelected() {
        List<VtmGroup> allGroups = Collections.unmodifiableList(getAllGroups());
        List<VtmGroup> groupsContainingSelected = new ArrayList<>();

        EventMessage selectedService = getSelectedServiceOrNull();
        if (selectedService == null) {
            return allGroups.size() == 1;
        }

        // A group is counted once even if it lists the service twice; groups are already
        // deduplicated by getAllGroups.
        for (VtmGroup group : allGroups) {
            if (group != null && group.getServices() != null) {
                for (EventMessage message : group.getServices()) {
                    if (message != null && message.equals(selectedService)) {
                        groupsContainingSelected.add(group);
                        break;
                    }
                }
            }
        }

        return groupsContainingSelected.size() == 1;
    }

    public boolean isUserCommentShown() {
        return userCommentShown;
    }

    public boolean isGroupNameShown() {
        return groupNameShown;
    }

    public boolean isMultipleGroupsMode() {
        return multipleGroupsMode;
    }

    /** Проверяет, находится ли пользователь в нескольких VTM-группах. */
    public boolean hasMultipleGroups() {
        List<VtmGroup> groups = VtmGroupManager.getInstance().getAllGroups();
        // Counts distinct non-null groups, so two equal groups count as one.
        return groups != null && groups.size() > 1;
    }

    /** Проверяет, есть ли хотя бы одна группа. */
    public boolean hasServices() {
        return !getAllGroups().isEmpty();
    }

    /**
     * Загружает конфигурацию VTM, если она ещё не загружена или нужна перезагрузка;
     * при ошибке берёт сохранённую в кэше.
     */
    public Completable fetchVtmGroupInfo(boolean forceReload) {
        // A loaded config is reused unless forceReload is set.
        if (forceReload || vtmGroupInfo == null) {
            return Maybe.fromCallable(VtmRequests::fetchGroupInfo)
                    .doOnSuccess(this::cacheVtmGroupInfo)
                    .onErrorReturn(this::loadCachedOnError)
                    .map(this::storeVtmGroupInfo)
                    .ignoreElement();
        }
        return Observable.empty().ignoreElements();
    }

    /** Сбрасывает сессию VTM. */
    public void resetVtmSession() {
        VtmStorage.resetSession();
    }

    public void setLocationEnabled(boolean value) {
        OrderContent.getInstance().setLocationEnabled(value);
    }

    /** После вызова VTM считается неподдерживаемым. */
    public void disableVtm() {
        vtmDisabled = true;
    }

    /** Запоминает выбранную службу. */
    public void setSelectedService(EventMessage selectedService) {
        this.selectedService = selectedService;
    }

    /** Запоминает выбранную группу. */
    public void setSelectedGroup(VtmGroup selectedGroup) {
        this.selectedGroup = selectedGroup;
    }

    /** Очищает сессию VTM. */
    public void clearVtmSession() {
        VtmStorage.clearSession();
    }

    /** Деактивирует другие службы, выбирает только указанную. */
    public void deselectOtherServices(EventMessage activeService) {
        if (vtmGroupInfo == null || vtmGroupInfo.getGroups() == null) return;

        // Entries before the first match are deselected; the walk stops at the match, so later
        // entries, including copies of it in other groups, keep their flags. With no match every
        // entry is deselected.
        for (VtmGroup group : vtmGroupInfo.getGroups()) {
            if (group != null && group.getServices() != null) {
                for (EventMessage message : group.getServices()) {
                    if (message == null) continue;
                    if (message.matches(activeService)) {
                        message.setSelected(true);
                        VtmStorage.selectService(message);
                        return;
                    }
                    message.setSelected(false);
                }
            }
        }
    }

    /** Выбирает группу, если выбранная служба входит ровно в одну группу. */
    public void selectSingleGroup() {
        // With no flagged service the list is empty and nothing is selected.
        List<VtmGroup> groups = getGroupsContaining(getSelectedServiceOrNull());
        if (groups.size() == 1) {
            selectGroupItem(groups.get(0));
        }
    }

    /** Выбирает группу (снимает выбор с остальных). */
    public void selectGroupItem(VtmGroup selected) {
        if (vtmGroupInfo == null || vtmGroupInfo.getGroups() == null) return;
        // Every group equal to selected is marked and published, so duplicate groups emit several
        // events. A null argument clears all groups and publishes nothing.
        for (VtmGroup group : vtmGroupInfo.getGroups()) {
            if (group != null) {
                if (group.equals(selected)) {
                    group.setSelected(true);
                    VtmStorage.selectGroup(group);
                    subject.onNext(group);
                } else {
                    group.setSelected(false);
                }
            }
        }
    }

    /** Выбирает группу по ключу. */
    public void selectGroupByKey(String key) {
        VtmGroup group = findGroupByKey(key);
        if (group != null) {
            selectGroupItem(group);
        }
    }

    public void setVtmActive(boolean vtmActive) {
        this.vtmActive = vtmActive;
    }

    public void setUserCommentShown(boolean userCommentShown) {
        this.userCommentShown = userCommentShown;
    }

    /** Проверяет, доступно ли несколько служб для выбора. */
    public boolean hasMultipleServices() {
        return getAvailableServices(true).size() > 1;
    }

    public void setGroupNameShown(boolean groupNameShown) {
        this.groupNameShown = groupNameShown;
    }

    public void setMultipleGroupsMode(boolean multipleGroupsMode) {
        this.multipleGroupsMode = multipleGroupsMode;
    }

    /** Включает флаг местоположения и запрашивает группы VTM. */
    public Single<Boolean> requestLocationPermission() {
        setLocationEnabled(true);
        return Single.fromCallable(VtmGroupManager::loadGroupsForced);
    }

    /** Запрашивает группы VTM. */
    /** Loads the groups again in the background; a failure keeps the groups as they are. */
    public void refresh() {
        fetchVtmGroupInfo(false).subscribeOn(Schedulers.io()).subscribe(() -> { }, LoggingProvider.getInstance()::logError);
    }

    public Single<Boolean> loadGroups() {
        return Single.fromCallable(VtmGroupManager::loadGroupsCached);
    }

    /** Проверяет, что локальная конфигурация VTM не загружена. */
    public boolean isVtmGroupInfoNull() {
        return vtmGroupInfo == null;
    }

    /** Снимает выбор со служб и групп. */
    public void resetGroups() {
        getInstance().deselectOtherServices(null);
        // Passing null clears every group flag without publishing.
        getInstance().selectGroupItem(null);
    }

    public boolean isVtmActive() {
        return vtmActive;
    }

    /** Возвращает службы, доступные для выбора, и отмечает среди них выбранную. */
    public List<EventMessage> getAvailableServices(boolean unique) {
        List<EventMessage> availableServices = new ArrayList<>();
        EventMessage selected = getSelectedServiceOrNull();

        if (vtmGroupInfo != null && vtmGroupInfo.getGroups() != null) {
            for (VtmGroup group : vtmGroupInfo.getGroups()) {
                if (group != null && group.getServices() != null) {
                    for (EventMessage message : group.getServices()) {
                        if (message == null) continue;
                        if (!message.isAvailable()) continue;
                        // Duplicates are found by equals and skipped without touching their flags.
                        if (unique && availableServices.contains(message)) continue;

                        // Selection is matched by id, so every kept entry with the selected id is
                        // marked and the rest unmarked. Unavailable entries keep their flags;
                        // callers that only read, like hasActiveServices, still change flags.
                        message.setSelected(selected != null && selected.getId() == message.getId());
                        availableServices.add(message);
                    }
                }
            }
        }

        return availableServices;
    }

    /**
     * Возвращает true, если служб несколько и ни одна не выбрана;
     * единственную службу запоминает как выбранную.
     */
    public boolean shouldAutoSelectService() {
        List<EventMessage> list = getAvailableServices(true);
        // Zero or one service returns false. A single service is stored only in the
        // selectedService field; its flag stays unset, so getSelectedServiceOrNull can still
        // return null.
        if (list.size() <= 1) {
            if (list.size() == 1 && getSelectedServiceOrNull() == null) {
                setSelectedService(list.get(0));
            }
            return false;
        }
        return getSelectedServiceOrNull() == null;
    }

    /** Возвращает все группы. */
    public List<VtmGroup> getAllGroups() {
        List<VtmGroup> allGroups = new ArrayList<>();

        if (vtmGroupInfo == null || vtmGroupInfo.getGroups() == null) {
            return allGroups;
        }

        for (VtmGroup group : vtmGroupInfo.getGroups()) {
            // Keeps first-occurrence order; duplicates by equals are dropped.
            if (group != null && !allGroups.contains(group)) {
                allGroups.add(group);
            }
        }

        return allGroups;
    }

    /** Проверяет, входит ли запомненная служба в несколько групп. */
    public boolean hasMultipleGroupsOfSelected() {
        // Uses the stored field, not the flagged service; with no stored service the list is empty
        // and the result false.
        return getGroupsContaining(getSelectedService()).size() > 1;
    }

    /** Возвращает службы по названию группы. */
    public List<EventMessage> getServicesByName(String group) {
        if (vtmGroupInfo != null && vtmGroupInfo.getGroups() != null) {
            for (VtmGroup vtmGroup : vtmGroupInfo.getGroups()) {
                // Groups with null services are skipped even if the key matches; no match or
                // nothing loaded returns null, not an empty list.
                if (vtmGroup != null && vtmGroup.getServices() != null &&
                        vtmGroup.getKey().equals(group)) {
                    return vtmGroup.getServices();
                }
            }
            return null;
        }
        return null;
    }

    /** Автоматически выбирает группу, подходящую под текущую службу. */
    public boolean autoSelectGroup() {
        EventMessage service = getSelectedService();
        // Uses the stored field; with none, all groups are candidates.
        List<VtmGroup> byService = (service != null) ? getGroupsContaining(service) : getAllGroups();

        // One candidate and no active group: select it.
        if (byService.size() == 1 && getActiveGroup() == null) {
            if (service != null) {
                deselectOtherServices(service);
            }
            selectGroupItem(byService.get(0));
            return false;
        }

        // One candidate, no flagged service and exactly one available service: select it even if
        // another group is active.
        if (byService.size() == 1 &&
                getSelectedServiceOrNull() == null &&
                getAvailableServices(true).size() == 1) {
            if (service != null) {
                deselectOtherServices(service);
            }
            selectGroupItem(byService.get(0));
            return false;
        }

        // True means a group still has to be chosen; both selecting branches return false.
        return getActiveGroup() == null;
    }

    /** Возвращает запомненную службу. */
    public EventMessage getSelectedService() {
        return selectedService;
    }

    /** Синхронизирует выбранную службу с доступным списком. */
    public void syncSelectedService(EventMessage incoming) {
        List<EventMessage> services = getInstance().getAvailableServices(false);
        // Marks by id every available entry, duplicates included; a null incoming leaves the flags
        // set by getAvailableServices.
        if (incoming != null) {
            for (EventMessage existing: services) {
                existing.setSelected(existing.getId() == incoming.getId());
            }
        }
    }

    /** Возвращает запомненную группу. */
    public VtmGroup getSelectedGroup() {
        return selectedGroup;
    }

    /** Переносит идентификатор совпадающей службы из активной группы и отмечает службу выбранной. */
    public EventMessage applySelectedService(EventMessage selected) {
        VtmGroup activeGroup = getInstance().getActiveGroup();
        // Mutates and returns the argument; it is unchanged when there is no active group or no
        // equal entry. Only the first equal entry's id is copied.
        if (activeGroup == null) {
            return selected;
        }

        for(EventMessage service : activeGroup.getServices()) {
            if (service.equals(selected)) {
                selected.setId(service.getId());
                selected.setSelected(true);
                break;
            }
        }

        return selected;
    }

    /** Возвращает название текущей VTM. */
    public String getVtmName() {
        return VtmStorage.getName();
    }

    /** Проверяет, включен ли флаг использования VTM. */
    public boolean isVtmEnabled() {
        return VtmStorage.isEnabled();
    }

    /** Возвращает код текущей VTM. */
    public String getVtmCode() {
        return VtmStorage.getCode();
    }

    /** Возвращает выбранную службу из всех групп, если она есть. */
    public EventMessage getSelectedServiceOrNull() {
        // Reads the flags, not the selectedService field; returns the first flagged entry in group
        // order.
        if (vtmGroupInfo != null && vtmGroupInfo.getGroups() != null) {
            for (VtmGroup group : vtmGroupInfo.getGroups()) {
                if (group != null && group.getServices() != null) {
                    for (EventMessage service : group.getServices()) {
                        if (service != null && service.isSelected()) {
                            return service;
                        }
                    }
                }
            }
        }
        return null;
    }

    /** Возвращает активную службу из текущей группы. */
    public EventMessage findActiveService() {
        VtmGroup vtmService = VtmGroupManager.getInstance().getActiveGroup();
        // Looks only inside the active group.
        if (vtmService != null && vtmService.getServices() != null) {
            for (EventMessage service : vtmService.getServices()) {
                if (service != null && service.isSelected()) {
                    return service;
                }
            }
        }
        return null;
    }

    /**
     * The bundles screen reads the active group; opened straight from a push, it finds the groups
     * not yet loaded, so the cached ones are taken.
     */
    public void onBundlesScreenOpened() {
        if (vtmGroupInfo == null) {
            vtmGroupInfo = loadCachedVtmGroupInfo();
        }
    }

    /** Возвращает текущую выбранную группу. */
    public VtmGroup getActiveGroup() {
        return VtmGroups.findSelectedGroup(vtmGroupInfo);
    }

    /** Возвращает ключ текущей выбранной группы. */
    public String getActiveGroupKey() {
        // ReferralPrefs appends the key to per-user preference keys, so
        // changing it moves those values. null when no group is active.
        if (getActiveGroup() != null) {
            return getActiveGroup().getKey();
        }
        return null;
    }

    /** Находит группу по ключу. */
    public VtmGroup findGroupByKey(String key) {
        if (vtmGroupInfo != null && vtmGroupInfo.getGroups() != null) {
            for (VtmGroup vtmGroup : vtmGroupInfo.getGroups()) {
                if (vtmGroup != null && vtmGroup.getKey().equals(key)) {
                    return vtmGroup;
                }
            }
            return null;
        }
        return null;
    }

    /** Возвращает шину событий выбора группы. */
    public PublishSubject<VtmGroup> getSubject() {
        // Emits each group that selectGroupItem marks.
        return subject;
    }
}
