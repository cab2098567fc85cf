/*
 * Process-wide holder for taxi crew requirements, split across two stores. The crew store keeps
 * per-crew-type and default lists. The user store keeps the user's chosen requirements and a
 * snapshot published through a BehaviorSubject. When a method is given no crew type, it falls back
 * either to the current crew type held by ButtonsState or to an EmptyCrewType. Most read methods
 * sort the list they return in place by ascending index. loadRequirements fetches a snapshot,
 * marks it network-valid, persists it and saves it into the user store, which feeds the subject
 * returned by getSubject.
 */
package app.requirements;

import io.reactivex.Completable;
import io.reactivex.Maybe;

import io.reactivex.subjects.BehaviorSubject;

import preferences.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import drag.DragTouchHelper;

import stores.CrewRequirementsStore;
import stores.RequirementsFilter;
import stores.RequirementsSource;
import stores.UserRequirementsStore;

import events.UpdateParams;

import cache.CacheStatus;

import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;
import ru.zenrenix.taxophone.provider.crew_types_provider.models.EmptyCrewType;
import ru.zenrenix.taxophone.provider.requirements_provider.models.Requirement;
import ru.zenrenix.taxophone.provider.requirements_provider.models.RequirementsSnapshot;

import buttons.ButtonsState;

import logging.LoggingProvider;

public class RequirementsManager {
    /**
     * Lazily created by getInstance. reset sets it back to null, so the next getInstance call
     * builds fresh stores.
     */
    private static RequirementsManager instance;

    private final CrewRequirementsStore crewRequirements;
    private final UserRequirementsStore userRequirements;
    /**
     * Taken from the user store at construction, so getSubject exposes the store's own subject
     * rather than a separate one.
     */
    private final BehaviorSubject<RequirementsSnapshot> requirementsSubject;

    private RequirementsManager() {
        crewRequirements = new CrewRequirementsStore();
        userRequirements = new UserRequirementsStore();
        requirementsSubject = userRequirements.getSubject();
    }

    public static RequirementsManager getInstance() {
        if (instance == null) {
            synchronized (RequirementsManager.class) {
                if (instance == null) {
                    instance = new RequirementsManager();
                }
            }
        }
        return instance;
    }


    /**
     * Falls back to the user requirements for the ButtonsState crew type when the crew store has
     * none. A non-empty fallback is cached as the crew defaults, so later calls find it in the
     * crew store. Returns null when the store gives null and no crew type is selected.
     */
    public List<Requirement> getCurrentRequirements(Boolean isNightUsage) {
        List<Requirement> requirements = crewRequirements.getAll(isNightUsage);
        if (requirements == null || requirements.isEmpty()) {
            CrewType currentCrewType = ButtonsState.getInstance().getCrewType();
            if (currentCrewType != null) {
                requirements = fetchSortedRequirements(currentCrewType);
                if (requirements != null && !requirements.isEmpty()) {
                    crewRequirements.setDefaultRequirements(requirements);
                }
            }
        }
        if (requirements != null) {
            Collections.sort(requirements, getComparator());
        }
        return requirements;
    }

    public void cleanCrewType(CrewType crewType) {
        RequirementsFilter.removeCrewType(crewRequirements, crewType);
        RequirementsFilter.removeDefaultType(crewRequirements, crewType);
    }


    /**
     * Sorts the list returned by getForType(crewType, true) in place, so that call must yield a
     * non-null list.
     */
    public List<Requirement> fetchSortedRequirements(CrewType crewType) {
        List<Requirement> requirements = userRequirements.getForType(crewType, true);
        Collections.sort(requirements, getComparator());
        return requirements;
    }

    public List<Requirement> getSortedRequirements(CrewType crewType) {
        // A null argument means the crew type currently selected in ButtonsState.
        CrewType activeCrew = crewType != null ? crewType : ButtonsState.getInstance().getCrewType();
        List<Requirement> requirements = userRequirements.getRequirements(activeCrew);
        if (requirements != null) {
            Collections.sort(requirements, getComparator());
        }
        return requirements;
    }

    public Requirement getRequirementByIndex(int index) {
        return userRequirements.getByIndex(index);
    }


    public boolean hasRequirements() {
        // Uses the crew type selected in ButtonsState as is, even when it is null.
        // hasRequirementsForCurrentType substitutes EmptyCrewType in that case.
        return !getRequirementCopies(ButtonsState.getInstance().getCrewType()).isEmpty();
    }


    public boolean hasRequirementsForCurrentType() {
        CrewType currentCrewType = ButtonsState.getInstance().getCrewType();
        if (currentCrewType == null) {
            currentCrewType = new EmptyCrewType();
        }
        List<Requirement> requirements = getRequirementCopies(currentCrewType);
        return requirements != null && !requirements.isEmpty();
    }

    /**
     * isStrict is forwarded to the crew store. rawList true skips RequirementsFilter, but the
     * result is sorted either way.
     */
    public List<Requirement> getRequirementsForType(CrewType crewType, boolean isStrict, boolean rawList) {
        CrewType activeCrew = crewType != null ? crewType : new EmptyCrewType();
        List<Requirement> requirements = crewRequirements.getRequirementsForType(activeCrew, isStrict);
        if (!rawList) {
            requirements = filterIfEnabled(requirements);
        }
        if (requirements != null) {
            Collections.sort(requirements, getComparator());
        }
        return requirements;
    }

    public List<Requirement> getRequirementsOrEmpty(CrewType crewType) {
        List<Requirement> requirements = userRequirements.getRequirements(crewType);
        return requirements != null ? requirements : new ArrayList<>();
    }

    /**
     * Concatenates the base list and then the filtered per-type list, with no de-duplication and
     * no sorting. For example, base [a, b] and type [c] give [a, b, c]. tipsEnabled is passed both
     * as the getAll argument and as the isStrict flag.
     */
    public List<Requirement> getAllRequirements(CrewType crewType, Boolean tipsEnabled) {
        List<Requirement> result = new ArrayList<>();
        List<Requirement> baseList = crewRequirements.getAll(tipsEnabled);
        List<Requirement> typeList = crewRequirements.getRequirementsForType(crewType, tipsEnabled);
        typeList = filterIfEnabled(typeList);

        if (baseList != null && !baseList.isEmpty()) {
            result.addAll(baseList);
        }
        if (typeList != null && !typeList.isEmpty()) {
            result.addAll(typeList);
        }
        return result;
    }

    public Requirement getRequirement(CrewType crewType) {
        return crewType != null ? userRequirements.getRequirement(crewType) : null;
    }

    public void clearForCrewType(CrewType crewType) {
        crewRequirements.clearForCrewType(crewType);
    }

    public void replaceAll(List<Requirement> requirements) {
        userRequirements.replaceAll(requirements);
    }

    /**
     * Sorts the store's list in place, then builds copies through the Requirement copy constructor
     * and skips null entries. For example, indices [3, 1] become new objects in the order [1, 3].
     * When the list is empty, the store's own list is returned instead of a new one.
     */
    public List<Requirement> getRequirementCopies(CrewType crewType) {
        List<Requirement> original = userRequirements.getForType(crewType, false);
        Collections.sort(original, getComparator());
        List<Requirement> copies = new ArrayList<>();

        if (original != null && !original.isEmpty()) {
            for (Requirement requirement : original) {
                if (requirement != null) {
                    copies.add(new Requirement(requirement));
                }
            }
            return copies;
        }

        return original;
    }

    public void copyRequirements(CrewType fromType, CrewType toType) {
        // The list handed to the store is built from copies of toType's requirements, or is empty
        // when there are none.
        List<Requirement> sourceCopies = getRequirementCopies(toType);
        ArrayList<Requirement> targetList = sourceCopies != null ? new ArrayList<>(sourceCopies) : new ArrayList<>();
        crewRequirements.copy(fromType, toType, targetList);
    }

    public RequirementsSnapshot getUserRequirement() {
        return userRequirements.getSnapshot();
    }

    public void putForCrewType(CrewType crewType, List<Requirement> requirements) {
        // A null crew type or a null or empty list leaves the crew store unchanged.
        if (crewType != null && requirements != null && !requirements.isEmpty()) {
            crewRequirements.putForCrewType(crewType, requirements);
        }
    }

    public void setDefaultRequirements(List<Requirement> requirements) {
        crewRequirements.setDefaultRequirements(requirements);
    }

    public void setRequirementState(Requirement requirement, boolean enabled) {
        userRequirements.setRequirementState(requirement, enabled);
    }

    public void enableAll(List<Requirement> requirements) {
        if (requirements == null) return;
        for (Requirement req : requirements) {
            setRequirementState(req, true);
        }
    }

    /**
     * Reads the current snapshot, changes only its network state, and saves it back into the user
     * store.
     */
    public void updateNetworkState(CacheStatus.State status) {
        RequirementsSnapshot snapshot = getUserRequirement();
        snapshot.setNetworkState(status);
        userRequirements.save(snapshot);
    }

    void clearAll() {
        userRequirements.clearAll();
    }

    public Completable loadRequirements() {
        // The log line runs when this method is called, while the load itself waits for
        // subscription. If RequirementsSource.load returns null, the Maybe completes empty, map is
        // skipped and nothing is saved. Errors from load surface as the Completable's error.
        LoggingProvider.getInstance().log(RequirementsManager.class, "LOADING", "I started");
        return Maybe.fromCallable(RequirementsSource::load)
                .map(this::saveWithNetworkState)
                .ignoreElement();
    }

    public void clearUserRequirements() {
        userRequirements.clear();
    }

    public void addRequirements(CrewType crewType, List<Requirement> requirements) {
        CrewType targetCrew = crewType != null ? crewType : new EmptyCrewType();
        if (requirements != null && !requirements.isEmpty()) {
            crewRequirements.addRequirements(targetCrew, requirements);
        }
    }

    public void addRequirement(CrewType crewType, Requirement requirement) {
        CrewType targetCrew = crewType != null ? crewType : new EmptyCrewType();
        if (requirement != null) {
            crewRequirements.addRequirement(targetCrew, requirement);
        }
    }

    private RequirementsSnapshot saveWithNetworkState(RequirementsSnapshot snapshot) throws Exception {
        // The state is set before persisting, so the stored copy also carries NETWORK_VALID. If
        // persist throws, the in-memory save is skipped.
        snapshot.setNetworkState(CacheStatus.State.NETWORK_VALID);
        UserRequirementsStore.persist(snapshot);
        userRequirements.save(snapshot);
        return snapshot;
    }


    /**
     * Returns true when there is no snapshot, when its network state differs from crewTypeState,
     * or when DragTouchHelper reports ready. crewTypeState is only read when the snapshot is
     * non-null.
     */
    public static boolean needsReload(RequirementsSnapshot snapshot, UpdateParams crewTypeState) {
        return snapshot == null
                || snapshot.getNetworkState() != crewTypeState.getNetworkState()
                || DragTouchHelper.getInstance().isReady();
    }

    private List<Requirement> filterIfEnabled(List<Requirement> requirements) {
        // The filter runs only when it is enabled and the list is non-empty. Otherwise the input
        // is returned unchanged, including null.
        return RequirementsFilter.isEnabled() && requirements != null && !requirements.isEmpty()
                ? RequirementsFilter.filter(requirements)
                : requirements;
    }

    /**
     * Also returns true with no requirements at all when preferences show a pending sync or a
     * verified state.
     */
    public boolean hasAnyRequirement() {
        return hasRequirements()
                || AppPreferences.getInstance().isPendingSync()
                || AppPreferences.getInstance().isVerified();
    }

    public void clearCache() {
        crewRequirements.clear();
    }

    public void resetStores() {
        crewRequirements.clear();
        // Runs after clear, passing null as the crew type.
        crewRequirements.clearForCrewType(null);
    }

    public void reset() {
        // Only the user store is cleared before the singleton is dropped. Callers still holding
        // the old instance keep using it.
        clearAll();
        instance = null;
    }

    public BehaviorSubject<RequirementsSnapshot> getSubject() {
        return requirementsSubject;
    }

    private static int compareByIndex(Requirement a, Requirement b) {
        // Sorts in ascending index order. For example, indices 2 and 5 give -3, so index 2 comes
        // first.
        return a.getIndex() - b.getIndex();
    }

    public Comparator<Requirement> getComparator() {
        return (RequirementsManager::compareByIndex);
    }
}
