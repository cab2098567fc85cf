// Stand-in for the push API: the devices' push tokens registered under each login.
package backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * {@code POST /api/v1/push/register} (login, token) registers a device's token under the login of a current
 * sign-in ({@link AuthRoutes}); {@code /api/v1/push/unregister} removes it. "result" tells whether it was done.
 */
public final class PushRoutes implements BackendServer.Routes {

    private final Map<String, Set<String>> registrations = new HashMap<>();

    @Override
    public void register(BackendServer server) {
        server.route("/api/v1/push/register", call -> {
            String login = call.param("login");
            boolean done = login != null && call.param("token") != null
                    && server.area(AuthRoutes.class).phoneOf(login) != null;
            if (done) {
                synchronized (this) {
                    registrations.computeIfAbsent(login, key -> new LinkedHashSet<>()).add(call.param("token"));
                }
            }
            reply(call, done);
        });
        server.route("/api/v1/push/unregister", call -> {
            String login = call.param("login");
            if (login == null || call.param("token") == null) {
                reply(call, false);
                return;
            }
            synchronized (this) {
                Set<String> tokens = registrations.getOrDefault(login, new LinkedHashSet<>());
                tokens.remove(call.param("token"));
                if (tokens.isEmpty()) {
                    registrations.remove(login);
                }
            }
            reply(call, true);
        });
    }

    /** Every registration under the login goes. */
    public synchronized void forget(String login) {
        registrations.remove(login);
    }

    /** The tokens registered under the login. */
    public synchronized Set<String> tokensOf(String login) {
        return new LinkedHashSet<>(registrations.getOrDefault(login, Set.of()));
    }

    private static void reply(BackendServer.Call call, boolean result) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", result);
        call.send(200, answer.toString());
    }
}
