package buttons;

import java.util.List;

import cache.CacheStatus;
import events.UpdateParams;
import io.reactivex.Maybe;
import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;
import taxophoneapi.TaxophoneApiProvider;

/**
 * The crew types on offer and the one chosen.
 */
public class ButtonsState {

    private static ButtonsState instance;

    private CrewType crewType;
    private boolean blocked;
    private boolean disabled;
    private List<CrewType> crewTypes;
    private CacheStatus.State state;
    private boolean loaded;
    private boolean active;

    public static synchronized ButtonsState getInstance() {
        if (instance == null) {
            instance = new ButtonsState();
        }
        return instance;
    }

    /** Crew types never loaded, or kept in another state than the sync asks for, are loaded. */
    public static boolean shouldUpdate(CacheStatus.State state, UpdateParams params) {
        return state == null || state != params.getNetworkState();
    }

    public CrewType getCrewType() {
        return crewType;
    }

    /** The crew type on offer with this id; null when none has it. */
    public synchronized CrewType getCrewType(int id) {
        if (crewTypes != null) {
            for (CrewType type : crewTypes) {
                if (type.getId() == id) {
                    return type;
                }
            }
        }
        return null;
    }

    /** The crew types on offer; null before they are loaded. */
    public synchronized List<CrewType> getCrewTypes() {
        return crewTypes;
    }

    /** The first crew type on offer; null before they are loaded. */
    public synchronized CrewType getDefaultCrewType() {
        return crewTypes == null || crewTypes.isEmpty() ? null : crewTypes.get(0);
    }

    public void setCrewType(CrewType crewType) {
        this.crewType = crewType;
    }

    /** An order is being made with the chosen crew type. */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Someone signed in anew: the choice starts over. */
    public void reset() {
        crewType = null;
    }

    /** The user switched to another of their clients: the choice stays. */
    public void update() {
    }

    /**
     * The order buttons show while the order group is shown and a crew type is there to order.
     */
    public boolean isVisible(boolean orderGroupShown) {
        return orderGroupShown && crewType != null;
    }

    /** The order buttons refuse orders for a while (an order is on its way to the service). */
    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    /** The order buttons are greyed out: nothing can be ordered now. */
    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public synchronized CacheStatus.State getState() {
        return state;
    }

    public synchronized void setState(CacheStatus.State state) {
        this.state = state;
    }

    /** Loads the crew types the service offers from the main API. */
    public Maybe<List<CrewType>> loadDraraRex() {
        return Maybe.fromCallable(() -> {
            List<CrewType> loadedTypes = TaxophoneApiProvider.execute(new TaxophoneApiProvider().getApiService().crewTypes());
            synchronized (this) {
                crewTypes = loadedTypes;
                state = CacheStatus.State.NETWORK_VALID;
            }
            return loadedTypes;
        });
    }

    /** The start-up data is in: the buttons can offer what was loaded. */
    public synchronized void markLoaded() {
        loaded = true;
    }

    /** Signs out: the crew types and the choice go. */
    public synchronized void clear() {
        crewType = null;
        crewTypes = null;
        state = null;
        loaded = false;
    }
}
