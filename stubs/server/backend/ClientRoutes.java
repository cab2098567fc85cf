// Stand-in for the main API's client area: the client accounts of each user, their profile updates,
// family accounts, employees and account history.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The login the app sends is the session token of a sign-in ({@link AuthRoutes}); accounts are kept per phone.
 * A phone gets its own individual account when first seen; a company account lists its admin and its
 * employees. {@code GET /clients} lists the accounts in use, {@code /clients/all} also the deleted ones;
 * profile updates change the user's individual account.
 */
public final class ClientRoutes implements BackendServer.Routes {

    /** The city the service runs in; new accounts are opened there. */
    public static final String CITY = "Moscow";

    private final Map<String, List<JsonObject>> clients = new HashMap<>();
    private final Map<Integer, JsonArray> history = new HashMap<>();
    private final Map<String, Set<String>> family = new HashMap<>();
    private final Map<Integer, String> admins = new HashMap<>();
    private int lastId;

    @Override
    public void register(BackendServer server) {
        server.route("/account/delete", call -> {
            String phone = server.area(AuthRoutes.class).phoneOf(call.param("login"));
            if (phone == null) {
                call.send(401, "{\"error\":\"not signed in\"}");
                return;
            }
            synchronized (this) {
                deleteAccount(server, call, phone);
            }
        });
        server.route("/clients", call -> {
            String phone = server.area(AuthRoutes.class).phoneOf(call.param("login"));
            if (phone == null) {
                call.send(401, "{\"error\":\"not signed in\"}");
                return;
            }
            synchronized (this) {
                switch (call.path()) {
                    case "/clients":
                        call.sendJson(list(phone, false));
                        break;
                    case "/clients/all":
                        call.sendJson(list(phone, true));
                        break;
                    case "/clients/update":
                        server.print("profile of " + phone + " updated (group " + call.param("group") + ")");
                        update(individual(phone), call.json());
                        call.sendJson(true);
                        break;
                    case "/clients/family":
                        changeFamily(call, phone);
                        break;
                    case "/clients/employees":
                        createEmployee(call, phone);
                        break;
                    case "/clients/history":
                        history(call, phone);
                        break;
                    default:
                        call.send(404, "{}");
                }
            }
        });
    }

    /**
     * {@code POST /account/delete}: the user's accounts go, the session ends and the devices stop getting the
     * user's pushes.
     */
    private void deleteAccount(BackendServer server, BackendServer.Call call, String phone) throws IOException {
        clients.remove(phone);
        family.remove(phone);
        server.area(AuthRoutes.class).endSession(phone);
        server.area(PushRoutes.class).forget(call.param("login"));
        server.print("account of " + phone + " deleted: " + call.param("reason"));
        JsonObject answer = new JsonObject();
        answer.addProperty("result", true);
        call.send(200, answer.toString());
    }

    /** The operator opens a company account with the phone as its admin; gives the account's id. */
    public synchronized int addEntity(String phone, String name) {
        individual(phone);
        JsonObject entity = account("ENTITY", name);
        accounts(phone).add(entity);
        admins.put(entity.get("id").getAsInt(), phone);
        return entity.get("id").getAsInt();
    }

    /** The user saved an address in an earlier session: it comes with the user's individual account. */
    public synchronized void saveAddress(String phone, String name, String address, double lat, double lon) {
        JsonObject saved = new JsonObject();
        saved.addProperty("name", name);
        saved.addProperty("address", address);
        saved.addProperty("lat", lat);
        saved.addProperty("lon", lon);
        individual(phone).getAsJsonArray("favourite_addresses").add(saved);
    }

    /** The operator changes the terms of an account (its payment kind, its bonus programme, ...). */
    public synchronized void setTerms(int clientId, String field, Object value) {
        for (List<JsonObject> list : clients.values()) {
            for (JsonObject client : list) {
                if (client.get("id").getAsInt() == clientId) {
                    client.add(field, new Gson().toJsonTree(value));
                }
            }
        }
    }

    /** Money moved on an account (an order paid, funds added): the balance changes and the history keeps it. */
    public synchronized void record(int clientId, String kind, double amount, String comment) {
        for (List<JsonObject> list : clients.values()) {
            for (JsonObject client : list) {
                if (client.get("id").getAsInt() == clientId) {
                    String field = "BONUS".equals(kind) ? "bonus_balance" : "balance";
                    client.addProperty(field, client.get(field).getAsDouble() + amount);
                    JsonObject item = new JsonObject();
                    item.addProperty("kind", kind);
                    item.addProperty("amount", amount);
                    item.addProperty("time", System.currentTimeMillis());
                    item.addProperty("comment", comment);
                    history.computeIfAbsent(clientId, id -> new JsonArray()).add(item);
                    return;
                }
            }
        }
    }

    /**
     * The user pays an amount with the bonuses of the account that the client code names, as far as they go; gives
     * what was paid, which the account's history keeps.
     */
    public synchronized double payWithBonuses(String phone, String clientCode, double amount, String comment) {
        for (JsonObject client : accounts(phone)) {
            if (amount > 0 && client.get("client_code").getAsString().equals(clientCode)) {
                double paid = Math.min(amount, client.get("bonus_balance").getAsDouble());
                record(client.get("id").getAsInt(), "BONUS", -paid, comment);
                return paid;
            }
        }
        return 0;
    }

    public synchronized Set<String> familyOf(String phone) {
        return new LinkedHashSet<>(family.getOrDefault(phone, Set.of()));
    }

    private List<JsonObject> accounts(String phone) {
        return clients.computeIfAbsent(phone, key -> new ArrayList<>());
    }

    private JsonObject account(String type, String name) {
        JsonObject client = new JsonObject();
        client.addProperty("id", ++lastId);
        client.addProperty("client_code", "C" + lastId);
        client.addProperty("type", type);
        client.addProperty("name", name);
        client.addProperty("city", CITY);
        client.addProperty("active", true);
        client.addProperty("registered", true);
        client.addProperty("balance", 0.0);
        client.addProperty("bonus_balance", 0.0);
        client.add("favourite_addresses", new JsonArray());
        return client;
    }

    private JsonObject individual(String phone) {
        for (JsonObject client : accounts(phone)) {
            if ("INDIVIDUAL".equals(client.get("type").getAsString())) {
                return client;
            }
        }
        JsonObject client = account("INDIVIDUAL", "");
        accounts(phone).add(client);
        return client;
    }

    private List<JsonObject> list(String phone, boolean withDeleted) {
        individual(phone);
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject client : accounts(phone)) {
            if (withDeleted || !client.has("deleted") || !client.get("deleted").getAsBoolean()) {
                result.add(client);
            }
        }
        return result;
    }

    private static void update(JsonObject client, JsonObject changes) {
        for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
            client.add(change.getKey(), change.getValue());
        }
        if (changes.has("name")) {
            String[] parts = changes.get("name").getAsString().trim().split("\\s+", 2);
            client.addProperty("first_name", parts[0]);
            client.addProperty("last_name", parts.length > 1 ? parts[1] : "");
        }
    }

    private void changeFamily(BackendServer.Call call, String phone) throws IOException {
        JsonObject body = call.json();
        String member = body.has("phone") ? body.get("phone").getAsString() : "";
        if (member.isEmpty() || member.equals(phone)) {
            call.send(400, "{\"error\":\"no family member phone\"}");
            return;
        }
        Set<String> members = family.computeIfAbsent(phone, key -> new LinkedHashSet<>());
        call.sendJson(body.has("enabled") && body.get("enabled").getAsBoolean() ? members.add(member) : members.remove(member));
    }

    /** Only the company's admin adds employees; the company account then shows in the employee's list. */
    private void createEmployee(BackendServer.Call call, String phone) throws IOException {
        JsonObject body = call.json();
        int clientId = body.has("client_id") ? body.get("client_id").getAsInt() : 0;
        JsonObject entity = null;
        for (JsonObject client : accounts(phone)) {
            if (client.get("id").getAsInt() == clientId && phone.equals(admins.get(clientId))) {
                entity = client;
            }
        }
        if (entity == null) {
            call.send(403, "{\"error\":\"not a company admin\"}");
            return;
        }
        String employee = body.get("phone").getAsString();
        individual(employee);
        if (!accounts(employee).contains(entity)) {
            accounts(employee).add(entity);
        }
        call.sendJson(++lastId);
    }

    private void history(BackendServer.Call call, String phone) throws IOException {
        int clientId = Integer.parseInt(call.param("client_id"));
        boolean own = false;
        for (JsonObject client : accounts(phone)) {
            own |= client.get("id").getAsInt() == clientId;
        }
        if (!own) {
            call.send(403, "{\"error\":\"not your account\"}");
            return;
        }
        List<JsonElement> items = new ArrayList<>();
        for (JsonElement item : history.getOrDefault(clientId, new JsonArray())) {
            if (item.getAsJsonObject().get("kind").getAsString().equals(call.param("kind"))) {
                items.add(0, item);
            }
        }
        int offset = Integer.parseInt(call.param("offset"));
        int limit = Integer.parseInt(call.param("limit"));
        call.sendJson(items.subList(Math.min(offset, items.size()), Math.min(offset + limit, items.size())));
    }
}
