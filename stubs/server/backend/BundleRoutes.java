// Stand-in for the main API's special-transport area (bundles of orders per client, cancel, driver call-back requests) and the road events.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps each client's bundles (by phone). An order's status moves new, assigned (a crew takes it), arrived,
 * transporting, finished, as its driver reports ({@link #advance}); a canceled order is aborted. A bundle is NEW,
 * STARTED once a passenger is on board, then FINISHED or CANCELED when every order has ended. An ended bundle stays
 * in the client's list with its state, as the server keeps it, and is in the history too.
 */
public final class BundleRoutes implements BackendServer.Routes {

    private static final List<String> STATUSES = Arrays.asList("new", "assigned", "arrived", "transporting", "finished");

    private static final JsonArray WORK_TYPES = new JsonArray();

    static {
        String[] names = {"Passenger transport", "Wheelchair transport"};
        for (int i = 0; i < names.length; i++) {
            JsonObject type = new JsonObject();
            type.addProperty("id", i + 1);
            type.addProperty("name", names[i]);
            WORK_TYPES.add(type);
        }
    }

    private final List<Bundle> bundles = new ArrayList<>();
    private final List<JsonObject> roadEvents = new ArrayList<>();
    private BackendServer server;
    private long lastId;
    private boolean driverCall = true;

    private static final class Bundle {
        final long id;
        final String phone;
        final List<JsonObject> orders = new ArrayList<>();
        final JsonArray attributes = new JsonArray();

        Bundle(long id, String phone) {
            this.id = id;
            this.phone = phone;
        }

        boolean ended() {
            return orders.stream().allMatch(o -> "finished".equals(status(o)) || "aborted".equals(status(o)));
        }

        String state() {
            if (ended()) {
                return orders.stream().anyMatch(o -> "finished".equals(status(o))) ? "FINISHED" : "CANCELED";
            }
            return orders.stream().anyMatch(o -> STATUSES.indexOf(status(o)) >= 3) ? "STARTED" : "NEW";
        }
    }

    private static String status(JsonObject order) {
        return order.get("status").getAsString();
    }

    /** The operator forms a bundle of passenger transport for the client: one new order per pickup address. */
    public synchronized long open(String phone, String... addresses) {
        Bundle bundle = new Bundle(++lastId, phone);
        for (String address : addresses) {
            JsonObject order = new JsonObject();
            order.addProperty("id", ++lastId);
            order.addProperty("status", "new");
            order.addProperty("address", address);
            bundle.orders.add(order);
        }
        bundles.add(bundle);
        return bundle.id;
    }

    /** The drivers report the next step of every order of the bundle that has not ended. */
    public synchronized void advance(long bundleId) {
        for (JsonObject order : find(bundleId).orders) {
            int step = STATUSES.indexOf(status(order));
            if (step < 0 || step == STATUSES.size() - 1) continue;
            order.addProperty("status", STATUSES.get(step + 1));
            if (step == 0) {
                long id = order.get("id").getAsLong();
                JsonObject crew = new JsonObject();
                crew.addProperty("id", id);
                crew.addProperty("name", "Van " + id);
                crew.addProperty("driver", "Driver " + id);
                crew.addProperty("phone", String.format("7900%07d", id));
                order.add("crew", crew);
            }
        }
    }

    /** The operator cancels the whole bundle. */
    public synchronized void cancelByOperator(long bundleId) {
        find(bundleId).orders.forEach(order -> order.addProperty("status", "aborted"));
    }

    /** The bundle's order options, by name. */
    public synchronized void setAttributes(long bundleId, String... names) {
        for (String name : names) {
            find(bundleId).attributes.add(name);
        }
    }

    /** Whether the service takes requests for the driver to call back. */
    public synchronized void setDriverCall(boolean driverCall) {
        this.driverCall = driverCall;
    }

    private Bundle find(long bundleId) {
        return bundles.stream().filter(b -> b.id == bundleId).findFirst().orElseThrow(IllegalArgumentException::new);
    }

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.route("/special-transport/bundles/history", call -> call.send(200, list(call.param("phone"), true)));
        server.route("/special-transport/bundles/cancel", call -> call.send(200, cancel(call)));
        server.route("/special-transport/bundles", call -> call.send(200, list(call.param("phone"), false)));
        server.route("/special-transport/driver-call", this::driverCall);
        server.route("/roadevents/add", this::addRoadEvent);
        server.route("/roadevents", call -> {
            JsonObject answer = new JsonObject();
            synchronized (this) {
                JsonArray events = new JsonArray();
                roadEvents.forEach(events::add);
                answer.add("events", events);
            }
            call.sendJson(answer);
        });
    }

    /** The client's bundles, running and ended, or with history the ended ones. */
    private synchronized String list(String phone, boolean history) {
        JsonArray listed = new JsonArray();
        JsonObject orders = new JsonObject();
        for (Bundle bundle : bundles) {
            if (!bundle.phone.equals(phone) || (history && !bundle.ended())) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", bundle.id);
            item.addProperty("state", bundle.state());
            item.addProperty("work_type", 1);
            item.add("attributes", bundle.attributes);
            listed.add(item);
            JsonArray items = new JsonArray();
            bundle.orders.forEach(order -> items.add(order.deepCopy()));
            orders.add(String.valueOf(bundle.id), items);
        }
        JsonObject answer = new JsonObject();
        answer.add("bundles", listed);
        answer.add("orders", orders);
        answer.add("work_types", WORK_TYPES);
        answer.addProperty("driver_call", driverCall);
        return answer.toString();
    }

    /** Orders no passenger has boarded yet are aborted; the others go on. */
    private synchronized String cancel(BackendServer.Call call) {
        JsonObject answer = new JsonObject();
        Bundle bundle = bundles.stream()
                .filter(b -> b.phone.equals(call.param("phone")) && String.valueOf(b.id).equals(call.param("bundle_id")))
                .findFirst().orElse(null);
        answer.addProperty("result", bundle != null);
        if (bundle != null) {
            for (JsonObject order : bundle.orders) {
                if (STATUSES.indexOf(status(order)) >= 0 && STATUSES.indexOf(status(order)) < 3) {
                    order.addProperty("status", "aborted");
                }
            }
            server.print("bundle " + bundle.id + " canceled by " + bundle.phone);
        }
        return answer.toString();
    }

    /** The driver of the order is asked to call the client; an order without a crew has no driver to ask. */
    private void driverCall(BackendServer.Call call) throws IOException {
        JsonObject crew = null;
        synchronized (this) {
            for (Bundle bundle : bundles) {
                for (JsonObject order : bundle.orders) {
                    if (bundle.phone.equals(call.param("phone")) && order.get("id").getAsString().equals(call.param("order_id"))) {
                        crew = order.has("crew") ? order.getAsJsonObject("crew") : null;
                    }
                }
            }
        }
        if (crew == null) {
            call.send(409, "{\"result\":false}");
            return;
        }
        server.print("call request: driver " + crew.get("phone").getAsString() + " to call " + call.param("phone"));
        call.send(200, "{\"result\":true}");
    }

    /** A user reports what is on the road at a point. */
    private void addRoadEvent(BackendServer.Call call) throws IOException {
        reportRoadEvent(call.param("type"), Double.parseDouble(call.param("lat")), Double.parseDouble(call.param("lon")));
        call.send(200, "{\"code\":0}");
    }

    /** A user reports what is on the road at a point. */
    public synchronized void reportRoadEvent(String type, double lat, double lon) {
        JsonObject event = new JsonObject();
        event.addProperty("id", ++lastId);
        event.addProperty("type", type);
        event.addProperty("comment", "");
        event.addProperty("lat", lat);
        event.addProperty("lon", lon);
        roadEvents.add(event);
    }
}
