// Stand-in for the main API's saved addresses: each user's list, read and replaced.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The login the app sends is the session token of a sign-in ({@link AuthRoutes}); the lists are kept per phone.
 * {@code GET /addresses} gives the user's list, {@code POST /addresses} replaces it with the body's.
 */
public final class AddressRoutes implements BackendServer.Routes {

    private final Map<String, JsonArray> addresses = new HashMap<>();

    @Override
    public void register(BackendServer server) {
        server.route("/addresses", call -> {
            String phone = server.area(AuthRoutes.class).phoneOf(call.param("login"));
            if (phone == null) {
                call.send(401, "{\"error\":\"not signed in\"}");
                return;
            }
            synchronized (this) {
                if ("POST".equals(call.method())) {
                    addresses.put(phone, JsonParser.parseString(call.body()).getAsJsonArray());
                    server.print("saved addresses of " + phone + ": " + addresses.get(phone).size());
                    call.sendJson(true);
                } else {
                    call.send(200, addresses.getOrDefault(phone, new JsonArray()).toString());
                }
            }
        });
    }
}
