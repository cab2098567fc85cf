package crews;

import android.location.Location;

import crew.Crew;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

import orders.CurrentOrder;

import preferences.AppPreferences;

import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;
import ru.zenrenix.taxophone.provider.order_provider.internal.OrderApi;

/**
 * The crews around the order: the free ones near its departure, loaded from the server, the one chosen from
 * them, and whether an order is being searched for or tracked.
 */
public class CrewManager {
    private static CrewManager instance;

    private final OrderApi api = new OrderApi();
    private List<Crew> crews;
    private boolean loading;
    private boolean autoSearch;
    private CrewType filter;
    private boolean tracking;

    public static synchronized CrewManager getInstance() {
        if (instance == null) {
            instance = new CrewManager();
        }
        return instance;
    }

    /** The crews loaded last; null until a search has run. */
    public List<Crew> getCrews() {
        return crews;
    }

    public void setCrews(List<Crew> crews) {
        this.crews = crews;
    }

    /** Forgets the cars found, as at a sign-out. */
    public void clear() {
        crews = null;
    }

    /** Loads the crews free near the departure of the order being made. */
    public Flowable<List<Crew>> observeNearbyCrews() {
        return Flowable.fromCallable(() -> {
            Location departure = AppPreferences.getInstance().getOrder().getDepartureLocation();
            loading = true;
            try {
                List<Crew> nearby = departure != null
                        ? api.nearbyCrews(departure.getLatitude(), departure.getLongitude()) : new ArrayList<>();
                if (filter != null) {
                    nearby.removeIf(crew -> crew.getCrewTypeId() != filter.getId());
                }
                crews = nearby;
            } finally {
                loading = false;
            }
            return crews;
        });
    }

    public Flowable<List<Crew>> observeCrews() {
        return observeNearbyCrews();
    }

    /** The crew of the followed order, once it has one. */
    public Flowable<List<Crew>> observeOrderCrews() {
        return Flowable.fromCallable(() -> {
            CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
            List<Crew> orderCrews = new ArrayList<>();
            if (order != null && order.getCrew() != null) {
                orderCrews.add(order.getCrew());
            }
            return orderCrews;
        });
    }

    public boolean isCrewListLoaded() {
        return crews != null;
    }

    public boolean isCrewsLoading() {
        return loading;
    }

    public boolean hasCrews() {
        return crews != null && !crews.isEmpty();
    }

    public boolean isEmpty() {
        return !hasCrews();
    }

    /** The user may choose the crew from the list. */
    public boolean isAvailableCrewsEnabled() {
        return AppPreferences.getInstance().isCrewSelectionAllowed();
    }

    public boolean hasAvailableCrews() {
        return hasCrews();
    }

    /** The crews are those of the followed order, not the free ones. */
    public boolean isOrderCrewsMode() {
        return AppPreferences.getInstance().getCurrentOrder() != null;
    }

    /** A crew of the user's is already on an order. */
    public boolean hasActiveCrew() {
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
        return order != null && order.getCrew() != null && !order.isFinished();
    }

    /** An order of the user's is still waiting for a crew. */
    public boolean hasPendingOrder() {
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
        return order != null && order.getCrew() == null && !order.isFinished();
    }

    public void resetCrews() {
        crews = null;
    }

    public void setAutoSearch(boolean autoSearch) {
        this.autoSearch = autoSearch;
    }

    /** The search for a crew runs (the order was left to the search). */
    public boolean isSearchActive() {
        return autoSearch && hasPendingOrder();
    }

    public boolean isEnabled() {
        return AppPreferences.getInstance().isCrewSelectionAllowed();
    }

    public boolean isStarted() {
        return crews != null;
    }

    /** A crew chosen by hand takes the order instead of the search. */
    public void setManualSelection(boolean manualSelection) {
        autoSearch = !manualSelection;
    }

    /** Only crews of this type are loaded from now; null lets all through. */
    public void setCrewFilter(CrewType filter) {
        this.filter = filter;
    }

    public boolean isTrackingEnabled() {
        return tracking;
    }

    public void startTracking() {
        tracking = true;
    }

    public void stopTracking() {
        tracking = false;
    }
}
