// Stand-in for the main API's service data: the crew types and ways to pay the service offers, its news and its clock.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The crew types the operator offers ({@code GET /crew-types}), the ways to pay ({@code GET /payment-services}),
 * the news the operator posts ({@code GET /news}) and the server's time ({@code GET /time}, "time" in ms).
 */
public final class ServiceRoutes implements BackendServer.Routes {

    private final JsonArray crewTypes = new JsonArray();
    private final JsonArray paymentServices = new JsonArray();
    private final JsonArray news = new JsonArray();

    public ServiceRoutes() {
        offer(1, "Economy");
        offer(2, "Comfort");
        offer(3, "Minivan");
        accept("cash", "Cash", "cash");
        accept("card", "Bank card", "cashless");
        accept("account", "Client account", "cashless");
        post("Welcome", "Order a taxi in two taps.");
    }

    private void accept(String id, String name, String group) {
        JsonObject service = new JsonObject();
        service.addProperty("id", id);
        service.addProperty("name", name);
        service.addProperty("group", group);
        paymentServices.add(service);
    }

    private void offer(int id, String name) {
        JsonObject crewType = new JsonObject();
        crewType.addProperty("id", id);
        crewType.addProperty("name", name);
        // The price of each type is fixed when the order is made (an estimate, not the exact fare).
        crewType.addProperty("fixed_price", true);
        crewType.addProperty("price_exact", false);
        crewTypes.add(crewType);
    }

    private void post(String title, String text) {
        JsonObject item = new JsonObject();
        item.addProperty("title", title);
        item.addProperty("text", text);
        item.addProperty("time", System.currentTimeMillis());
        news.add(item);
    }

    @Override
    public void register(BackendServer server) {
        server.route("/crew-types", call -> {
            call.send(200, crewTypes.toString());
        });
        server.route("/payment-services", call -> {
            call.send(200, paymentServices.toString());
        });
        server.route("/news", call -> {
            call.send(200, news.toString());
        });
        server.route("/time", call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("time", System.currentTimeMillis());
            call.send(200, answer.toString());
        });
    }
}
