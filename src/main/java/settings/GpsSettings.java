package settings;

import app.auth.AuthManager;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import roadevents.RoadEvent;

import ru.zenrenix.taxophone.provider.order_provider.internal.OrderApi;

/**
 * The road events the map shows (accidents, jams, police posts reported by drivers and clients), loaded from
 * the server, and whether a signed-in user may report one by a long press on the map.
 */
public class GpsSettings {
    private static final GpsSettings INSTANCE = new GpsSettings();

    private final OrderApi api = new OrderApi();
    private List<RoadEvent> roadEvents = new ArrayList<>();
    private boolean updated;
    private boolean roadEventsShown;

    public static GpsSettings getInstance() {
        return INSTANCE;
    }

    /** The service shows road events. */
    public boolean isEnabled() {
        return true;
    }

    /** Road events are shown to this user and may be reported: the user is signed in. */
    public boolean isRoadEventsEnabled() {
        return isEnabled() && AuthManager.getInstance().hasStoredLogin();
    }

    public boolean isLongPressEnabled() {
        return isRoadEventsEnabled();
    }

    public List<RoadEvent> getRoadEvents() {
        return roadEvents;
    }

    public Single<List<RoadEvent>> fetchRoadEvents() {
        return Single.fromCallable(() -> roadEvents = api.roadEvents());
    }

    /** The road events as they are now, and again once they changed (setUpdated). */
    public Flowable<List<RoadEvent>> observeRoadEvents() {
        return Flowable.fromCallable(() -> {
            if (updated) {
                updated = false;
                roadEvents = api.roadEvents();
            }
            return roadEvents;
        });
    }

    /** The road events changed on the server: they are loaded again when next observed. */
    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    /** The road events have been put before the user on a map. */
    public void setRoadEventsShown(boolean roadEventsShown) {
        this.roadEventsShown = roadEventsShown;
    }

    public Single<Boolean> addRoadEvent(String type, double lat, double lon) {
        return Single.fromCallable(() -> {
            api.addRoadEvent(type, lat, lon);
            roadEvents = api.roadEvents();
            return Boolean.TRUE;
        });
    }
}
