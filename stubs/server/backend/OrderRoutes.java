// Stand-in for the main API's order area: prices, orders that move through their states, cancel, changes, call-backs,
// the chat with the driver, and the free crews around a point. The road events are served by BundleRoutes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/**
 * Calls are made as the signed-in user: "phone" and the sign-in's "password" token ({@link AuthRoutes}); an unknown
 * user is refused (code 7). Answers carry "code": 0 done, else refused with a "message". A price, per crew type
 * (those of {@link ServiceRoutes}, ids 1 to 3), is its base plus a rate per km of the straight lines between the
 * stops, plus what the client adds to find a crew sooner. An order moves new (searching, or waiting_confirm while the
 * crew that the client chose has not confirmed it), crew_assigned,
 * moving_to_source_address, crew_at_place, client_inside, finished: a step every {@link #setStepMillis} of server
 * time, or on {@link #advance}. A canceled order is aborted. A crew is busy while its order runs; when all crews of a
 * type are busy, one more comes on line. An order is paid by card or in cash, and the part that the client chose to
 * pay with bonuses by the bonuses of the account its client code names ({@link ClientRoutes}).
 */
public final class OrderRoutes implements BackendServer.Routes {

    private static final List<String> STATES = Arrays.asList("new", "crew_assigned", "moving_to_source_address",
            "crew_at_place", "client_inside", "finished");
    private static final int LOCKED = STATES.indexOf("client_inside");
    private static final int TYPES = 3;
    private static final String[] CARS = {"White Skoda Octavia", "Grey Kia Rio", "Black Toyota Camry"};
    private static final String[] DRIVERS = {"Ivan", "Sergey", "Oleg", "Anna", "Pavel", "Marina"};

    private final List<Order> orders = new ArrayList<>();
    private final List<JsonObject> crews = new ArrayList<>();
    private BackendServer server;
    private long lastId;
    private long stepMillis = 5000;
    private boolean refuseCancel;

    private static final class Order {
        long id;
        String phone;
        int crewTypeId;
        int chosenCrew;
        JsonArray addresses;
        double cost;
        boolean card;
        double bonus;
        String state = "new";
        JsonObject crew;
        String abortReason;
        long since = System.currentTimeMillis();
        boolean closed;
        final JsonArray chat = new JsonArray();

        boolean ended() {
            return "finished".equals(state) || "aborted".equals(state);
        }
    }

    public OrderRoutes() {
        for (int type = 1; type <= TYPES; type++) {
            addCrew(type);
            addCrew(type);
        }
    }

    /** The order's driver reports its next step (the search assigns a crew to a new order). */
    public synchronized void advance(long orderId) {
        step(order(orderId), System.currentTimeMillis());
    }

    /** While set, the service refuses to cancel orders. */
    public synchronized void refuseCancel(boolean refuse) {
        refuseCancel = refuse;
    }

    /** How long an order stays in a state before it moves on by itself; 0: only {@link #advance} moves it. */
    public synchronized void setStepMillis(long millis) {
        stepMillis = millis;
    }

    /** The state of the order now; an unknown order is refused. */
    public synchronized String state(long orderId) {
        Order order = order(orderId);
        tick(order);
        return order.state;
    }

    /** The id of the phone's latest order, or 0. */
    public synchronized long lastOrder(String phone) {
        return orders.stream().filter(o -> o.phone.equals(phone)).mapToLong(o -> o.id).max().orElse(0);
    }

    /** The name of the crew the client chose for the order, or null when the order was left to the search. */
    public synchronized String chosenCrew(long orderId) {
        JsonObject crew = find(order(orderId).chosenCrew);
        return crew == null ? null : crew.get("name").getAsString();
    }

    /** The order is paid by the user's bound card. */
    public synchronized boolean paidByCard(long orderId) {
        return order(orderId).card;
    }

    /** What the client paid of the order with bonuses. */
    public synchronized double bonusPaid(long orderId) {
        return order(orderId).bonus;
    }

    /** What the order costs now, with what the client added to find a crew sooner. */
    public synchronized double costOf(long orderId) {
        return order(orderId).cost;
    }

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.route("/orders", call -> {
            String phone = user(call);
            JsonObject answer;
            synchronized (this) {
                answer = phone == null ? answer(7, "Sign in to order a taxi") : handle(call, phone);
            }
            call.send(200, answer.toString());
        });
        server.route("/crews/nearby", call -> call.send(200, nearby(num(call.param("lat")), num(call.param("lon")))));
    }

    private Order order(long orderId) {
        return orders.stream().filter(o -> o.id == orderId).findFirst().orElseThrow(IllegalArgumentException::new);
    }

    /** The signed-in user's phone: the password token's session must be the phone's. */
    private String user(BackendServer.Call call) {
        String phone = server.area(AuthRoutes.class).phoneOf(String.valueOf(call.param("password")));
        String sent = call.param("phone");
        return phone != null && sent != null && phone.equals(sent.replaceAll("\\D", "")) ? phone : null;
    }

    private JsonObject handle(BackendServer.Call call, String phone) {
        switch (call.path()) {
            case "/orders/cost": return cost(addresses(call));
            case "/orders/create": return create(call, phone);
            case "/orders/current": return current(phone);
            default:
        }
        long orderId = (long) num(call.param("order_id"));
        Order order = orders.stream().filter(o -> o.id == orderId && o.phone.equals(phone)).findFirst().orElse(null);
        if (order == null) return answer(5, "No such order");
        tick(order);
        JsonObject answer = answer(0, null);
        switch (call.path()) {
            case "/orders/get":
                answer.add("order", json(order));
                return answer;
            case "/orders/cancel":
                if (refuseCancel) return answer(1, "The service cannot cancel the order now");
                // A cancelled order stays cancelled: asking again succeeds.
                if ("aborted".equals(order.state)) return answer;
                if (STATES.indexOf(order.state) >= LOCKED || order.ended()) {
                    return answer(1, "The trip has begun: the order can no longer be cancelled");
                }
                order.state = "aborted";
                order.abortReason = "Cancelled by the client";
                server.print("order " + order.id + " cancelled by " + phone);
                return answer;
            case "/orders/update":
                return update(call, order);
            case "/orders/callback":
                if (order.crew == null) return answer(1, "No crew phone is known for the order yet");
                server.print("call back: " + order.crew.get("phone").getAsString() + " calls " + phone);
                return answer;
            case "/orders/finish":
                if (STATES.indexOf(order.state) < LOCKED) return answer(1, "The trip is not over");
                order.state = "finished";
                order.closed = true;
                return answer;
            case "/orders/chat":
                answer.add("messages", order.chat.deepCopy());
                return answer;
            case "/orders/chat/send":
                if (order.crew == null || order.ended()) return answer(1, "No driver has the order");
                message(order, "client", call.param("text"));
                message(order, "driver", "crew_at_place".equals(order.state) ? "I am here, waiting for you."
                        : "OK, I read you.");
                return answer;
            default:
                return answer(5, "Unknown call");
        }
    }

    private JsonObject cost(JsonArray addresses) {
        if (!located(addresses)) return answer(1, "Choose where the taxi should come");
        JsonArray costs = new JsonArray();
        for (int type = 1; type <= TYPES; type++) {
            JsonObject cost = new JsonObject();
            cost.addProperty("crew_type_id", type);
            cost.addProperty("cost", price(addresses, type));
            costs.add(cost);
        }
        JsonObject answer = answer(0, null);
        answer.add("costs", costs);
        return answer;
    }

    /** Codes as OrderForCreatingResponse reads them: 1 the chosen crew is busy, 2 off line, 5 wrong data. */
    private JsonObject create(BackendServer.Call call, String phone) {
        JsonArray addresses = addresses(call);
        int type = (int) num(call.param("crew_type_id"));
        int crewId = (int) num(call.param("crew_id"));
        if (!located(addresses) || type < 1 || type > TYPES) return answer(5, "Choose where the taxi should come and a car");
        if (crewId != 0 && find(crewId) == null) return answer(2, "The crew is off line");
        if (crewId != 0 && busy(crewId)) return answer(1, "The crew is busy");
        Order order = new Order();
        order.id = ++lastId;
        order.phone = phone;
        order.crewTypeId = type;
        order.chosenCrew = crewId;
        order.addresses = addresses;
        order.cost = price(addresses, type);
        order.card = Boolean.parseBoolean(call.param("card"));
        // The part the client chose to pay with bonuses comes off the bonuses of the account its code names.
        order.bonus = server.area(ClientRoutes.class).payWithBonuses(phone, call.param("client_code"),
                num(call.param("bonus")), "order " + order.id);
        orders.add(order);
        server.print("order " + order.id + " of " + phone + " for " + order.cost + (order.card ? " by card" : "")
                + (order.bonus > 0 ? ", " + order.bonus + " of it with bonuses" : ""));
        JsonObject answer = answer(0, null);
        answer.addProperty("order_id", order.id);
        return answer;
    }

    /** The user's orders not closed; an ended one is listed once more, so the client learns how it ended. */
    private JsonObject current(String phone) {
        JsonArray list = new JsonArray();
        for (Order order : orders) {
            if (!order.phone.equals(phone) || order.closed) continue;
            tick(order);
            order.closed = order.ended();
            list.add(json(order));
        }
        JsonObject answer = answer(0, null);
        answer.add("orders", list);
        return answer;
    }

    /** A change of the price must be confirmed (code 1); a trip that has begun is not changed. */
    private JsonObject update(BackendServer.Call call, Order order) {
        if (STATES.indexOf(order.state) >= LOCKED || order.ended()) return answer(2, "The order can no longer be changed");
        JsonArray addresses = addresses(call);
        if (!located(addresses)) return answer(5, "Choose where the taxi should come");
        double acceleration = num(call.param("acceleration"));
        double cost = price(addresses, order.crewTypeId) + acceleration;
        if (cost != order.cost && !Boolean.parseBoolean(call.param("confirmed"))) {
            return answer(1, String.format("The price changes from %.0f to %.0f", order.cost, cost));
        }
        order.addresses = addresses;
        order.cost = cost;
        return answer(0, null);
    }

    /** The steps due by now, each stepMillis after the last. */
    private void tick(Order order) {
        long now = System.currentTimeMillis();
        while (stepMillis > 0 && !order.ended() && now - order.since >= stepMillis) {
            step(order, order.since + stepMillis);
        }
    }

    private void step(Order order, long time) {
        int at = STATES.indexOf(order.state);
        if (at < 0 || at == STATES.size() - 1) return;
        if (at == 0) {
            JsonObject crew = order.chosenCrew != 0 && !busy(order.chosenCrew) ? find(order.chosenCrew)
                    : free(order.crewTypeId).findFirst().orElseGet(() -> addCrew(order.crewTypeId));
            order.crew = crew.deepCopy();
        }
        order.state = STATES.get(at + 1);
        order.since = time;
        // The crew comes closer to the pickup, waits there, then carries the client to the last stop.
        JsonObject point = at + 1 >= LOCKED ? last(order.addresses) : order.addresses.get(0).getAsJsonObject();
        double off = at + 1 == 1 ? 0.01 : at + 1 == 2 ? 0.005 : 0;
        order.crew.addProperty("lat", num(point, "lat") + off);
        order.crew.addProperty("lon", num(point, "lon") + off);
    }

    private JsonObject json(Order order) {
        JsonObject json = new JsonObject();
        json.addProperty("id", order.id);
        // An order sent to the crew that the client chose waits for that crew to confirm it.
        json.addProperty("state", order.chosenCrew != 0 && "new".equals(order.state) ? "waiting_confirm" : order.state);
        if (order.crew != null) json.add("crew", order.crew.deepCopy());
        json.addProperty("crew_type_id", order.crewTypeId);
        json.addProperty("crew_count", "new".equals(order.state) ? free(order.crewTypeId).count() : 0);
        json.add("addresses", order.addresses.deepCopy());
        json.addProperty("cost", order.cost);
        // Once the crew waits at the pickup, cancelling costs its base fare.
        json.addProperty("penalty", "crew_at_place".equals(order.state) ? 50 + 50 * order.crewTypeId : 0);
        if (order.abortReason != null) json.addProperty("abort_reason", order.abortReason);
        json.addProperty("chat_enabled", order.crew != null && !order.ended());
        return json;
    }

    private void message(Order order, String author, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("id", ++lastId);
        message.addProperty("author", author);
        message.addProperty("text", text == null ? "" : text);
        order.chat.add(message);
    }

    /** The free crews, placed around the point. */
    private synchronized String nearby(double lat, double lon) {
        JsonArray list = new JsonArray();
        for (JsonObject crew : crews) {
            int id = crew.get("id").getAsInt();
            if (busy(id)) continue;
            crew.addProperty("lat", lat + 0.004 * Math.cos(id));
            crew.addProperty("lon", lon + 0.006 * Math.sin(id));
            list.add(crew.deepCopy());
        }
        JsonObject answer = new JsonObject();
        answer.add("crews", list);
        return answer.toString();
    }

    private JsonObject addCrew(int type) {
        int id = crews.size() + 1;
        JsonObject crew = new JsonObject();
        crew.addProperty("id", id);
        crew.addProperty("name", CARS[type - 1] + String.format(" A%03dBC", id));
        crew.addProperty("driver", DRIVERS[id % DRIVERS.length]);
        crew.addProperty("phone", String.format("7900%07d", id));
        crew.addProperty("crew_type_id", type);
        crew.addProperty("lat", 0.0);
        crew.addProperty("lon", 0.0);
        crews.add(crew);
        return crew;
    }

    private JsonObject find(int crewId) {
        return crews.stream().filter(c -> c.get("id").getAsInt() == crewId).findFirst().orElse(null);
    }

    private boolean busy(int crewId) {
        return orders.stream().anyMatch(o -> o.crew != null && !o.ended() && o.crew.get("id").getAsInt() == crewId);
    }

    private Stream<JsonObject> free(int type) {
        return crews.stream().filter(c -> c.get("crew_type_id").getAsInt() == type && !busy(c.get("id").getAsInt()));
    }

    private static JsonArray addresses(BackendServer.Call call) {
        String text = call.param("addresses");
        JsonElement parsed = text == null || text.isEmpty() ? null : JsonParser.parseString(text);
        return parsed != null && parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray();
    }

    /** There is a pickup: a point on the map or a street. */
    private static boolean located(JsonArray addresses) {
        return addresses.size() > 0 && (onMap(addresses.get(0).getAsJsonObject())
                || addresses.get(0).getAsJsonObject().has("street"));
    }

    private static boolean onMap(JsonObject stop) {
        return num(stop, "lat") != 0 || num(stop, "lon") != 0;
    }

    private static JsonObject last(JsonArray addresses) {
        JsonObject last = addresses.get(0).getAsJsonObject();
        for (JsonElement stop : addresses) {
            if (onMap(stop.getAsJsonObject())) last = stop.getAsJsonObject();
        }
        return last;
    }

    /** Base 50 + 50 per type step, and 10 + 10 per type step a km between the stops on the map, whole roubles. */
    private double price(JsonArray addresses, int type) {
        double km = 0;
        JsonObject from = null;
        for (JsonElement element : addresses) {
            JsonObject stop = element.getAsJsonObject();
            if (!onMap(stop)) continue;
            if (from != null) {
                double lat1 = Math.toRadians(num(from, "lat"));
                double lat2 = Math.toRadians(num(stop, "lat"));
                double dLon = Math.toRadians(num(stop, "lon") - num(from, "lon"));
                double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
                km += 2 * 6371 * Math.asin(Math.sqrt(h));
            }
            from = stop;
        }
        return Math.round(50 + 50 * type + (10 + 10 * type) * km);
    }

    private static double num(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsDouble() : 0;
    }

    private static double num(String value) {
        return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    private static JsonObject answer(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        if (message != null) answer.addProperty("message", message);
        return answer;
    }
}
