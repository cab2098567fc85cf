// Stand-in for the payment gate's card binding: a binding per request, the card checked and recorded per user; nothing is charged.
package backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The "client" the app sends is the session token of a sign-in ({@link AuthRoutes}); bindings and cards are kept per
 * phone, so a user's card stays theirs across sign-ins. {@code GET /payment/api/v1/cards} lists the user's cards.
 * Under {@code /payment/api/v1/bindings}: POST opens a binding for the form's "client"; POST {id}/card checks the card
 * (Luhn, an expiry MM/YY not past, a 3-digit code) and binds it or fails with a reason (the client may send a card again);
 * GET {id} answers the status;
 * POST {id}/cancel cancels an unbound binding.
 */
public final class PaymentRoutes implements BackendServer.Routes {
    private static final String BINDINGS = "/payment/api/v1/bindings";

    private final AtomicInteger lastId = new AtomicInteger();
    private final Map<String, JsonObject> bindings = new ConcurrentHashMap<>();
    private final Map<String, List<String>> cards = new ConcurrentHashMap<>();

    @Override
    public void register(BackendServer server) {
        server.route("/payment/api/v1/cards", call -> {
            String user = server.area(AuthRoutes.class).phoneOf(call.param("client"));
            if (user == null) {
                call.send(401, "{\"error\":\"not signed in\"}");
            } else {
                call.sendJson(Map.of("cards", cards(user)));
            }
        });
        server.route(BINDINGS, call -> {
            String[] path = call.path().substring(BINDINGS.length()).split("/");
            if (path.length <= 1) {
                open(call, server.area(AuthRoutes.class).phoneOf(call.param("client")));
                return;
            }
            JsonObject binding = bindings.get(path[1]);
            if (binding == null) {
                call.send(404, "{\"error\":\"no such binding\"}");
            } else if (path.length == 2) {
                call.send(200, binding.toString());
            } else if (path[2].equals("card") && (status(binding).equals("new") || status(binding).equals("failed"))) {
                bind(server, call, binding);
            } else if (path[2].equals("cancel") && !status(binding).equals("bound")) {
                binding.addProperty("status", "cancelled");
                call.send(200, binding.toString());
            } else {
                call.send(409, binding.toString());
            }
        });
    }

    /** The masks of the cards bound for the user (a phone). */
    public List<String> cards(String client) {
        return new ArrayList<>(cards.getOrDefault(client, List.of()));
    }

    /** The statuses of the user's bindings, in the order they were opened. */
    public List<String> statuses(String client) {
        List<String> statuses = new ArrayList<>();
        for (int id = 1; id <= lastId.get(); id++) {
            JsonObject binding = bindings.get(String.valueOf(id));
            if (binding.get("client").getAsString().equals(client)) {
                statuses.add(status(binding));
            }
        }
        return statuses;
    }

    private static String status(JsonObject binding) {
        return binding.get("status").getAsString();
    }

    private void open(BackendServer.Call call, String client) throws IOException {
        if (client == null) {
            call.send(400, "{\"error\":\"no client\"}");
            return;
        }
        JsonObject binding = new JsonObject();
        binding.addProperty("id", String.valueOf(lastId.incrementAndGet()));
        binding.addProperty("client", client);
        binding.addProperty("status", "new");
        bindings.put(binding.get("id").getAsString(), binding);
        call.send(200, binding.toString());
    }

    private void bind(BackendServer server, BackendServer.Call call, JsonObject binding) throws IOException {
        String number = call.param("number") == null ? "" : call.param("number");
        String reason = !number.matches("\\d{13,19}") || !luhn(number) ? "The card number is not valid"
                : expired(call.param("expiry")) ? "The card has expired"
                : call.param("cvc") == null || !call.param("cvc").matches("\\d{3}") ? "The security code is not valid"
                : null;
        if (reason == null) {
            String mask = "•••• " + number.substring(number.length() - 4);
            binding.addProperty("status", "bound");
            binding.addProperty("mask", mask);
            binding.remove("reason");
            cards.computeIfAbsent(binding.get("client").getAsString(), c -> new ArrayList<>()).add(mask);
            server.print("card " + mask + " bound for " + binding.get("client").getAsString());
        } else {
            binding.addProperty("status", "failed");
            binding.addProperty("reason", reason);
        }
        call.send(200, binding.toString());
    }

    private static boolean expired(String expiry) {
        if (expiry == null || !expiry.matches("(0[1-9]|1[0-2])/\\d\\d")) {
            return true;
        }
        YearMonth month = YearMonth.of(2000 + Integer.parseInt(expiry.substring(3)), Integer.parseInt(expiry.substring(0, 2)));
        return month.isBefore(YearMonth.now());
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
