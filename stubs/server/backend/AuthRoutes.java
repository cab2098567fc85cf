// Stand-in for the main API's sign-in and privacy policy: an SMS code per phone (printed to the log), checked on confirm, a password token per sign-in.
package backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Result codes: 0 done; status 100 for a phone with an open session (200 otherwise); for a code 100 a request
 * without a phone, 101 a wrong code (or a number that can't get an SMS), 102 no code sent, 103 refused:
 * the third wrong code voids it, and a silent sign-in with a password that is not the phone's current one.
 */
public final class AuthRoutes implements BackendServer.Routes {
    private static final int TRIES = 3;
    private static final String PRIVACY_POLICY = "<h3>Privacy policy</h3><p>To sign you in and to serve your orders we keep"
            + " your name and phone number. We use them for nothing else and hand them to nobody but the taxi service you"
            + " order from.</p>";

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Integer> wrongTries = new ConcurrentHashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();

    @Override
    public void register(BackendServer server) {
        server.route("/auth/status", call -> reply(call, passwords.containsKey(phone(call)) ? 100 : 200, null));
        server.route("/auth/sign-in", call -> reply(call, signIn(server, call), null));
        server.route("/auth/confirm", this::confirm);
        server.route("/auth/verify", call -> reply(call, check(phone(call), call.param("code")), null));
        server.route("/privacy-policy", call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("html", PRIVACY_POLICY);
            call.send(200, answer.toString());
        });
        server.route("/auth/logout", call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("result", passwords.remove(phone(call), call.param("password")));
            call.send(200, answer.toString());
        });
    }

    /** The phone whose current session the password token opens, or null. */
    public String phoneOf(String password) {
        for (Map.Entry<String, String> session : passwords.entrySet()) {
            if (session.getValue().equals(password)) return session.getKey();
        }
        return null;
    }

    /** The phone's session ends: its password token opens nothing any more. */
    public void endSession(String phone) {
        passwords.remove(phone);
    }

    private static String phone(BackendServer.Call call) {
        String phone = call.param("phone");
        return phone == null ? "" : phone;
    }

    private int signIn(BackendServer server, BackendServer.Call call) {
        String phone = phone(call);
        if (Boolean.parseBoolean(call.param("silent"))) {
            return call.param("password") != null && call.param("password").equals(passwords.get(phone)) ? 0 : 103;
        }
        if (!phone.matches("\\d{11}")) return 101;
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        wrongTries.remove(phone);
        server.print("SMS to " + phone + ": " + code);
        return 0;
    }

    /** The code is used up when it matches; the third wrong one voids it. */
    private int check(String phone, String code) {
        if (phone.isEmpty()) return 100;
        String sent = codes.get(phone);
        if (sent == null) return 102;
        if (sent.equals(code)) {
            codes.remove(phone);
            return 0;
        }
        if (wrongTries.merge(phone, 1, Integer::sum) < TRIES) return 101;
        codes.remove(phone);
        return 103;
    }

    /** A right code opens a new session: a new password token, which ends the phone's earlier one. */
    private void confirm(BackendServer.Call call) throws IOException {
        String phone = phone(call);
        int result = check(phone, call.param("code"));
        String password = result == 0 ? UUID.randomUUID().toString() : null;
        if (password != null) passwords.put(phone, password);
        reply(call, result, password);
    }

    private static void reply(BackendServer.Call call, int code, String token) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        if (token != null) answer.addProperty("token", token);
        call.send(200, answer.toString());
    }
}
