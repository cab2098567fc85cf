// Stand-in for the main API's card-payment agreement: the operator's agreement, as a link or as its text.
package backend;

import com.google.gson.JsonObject;

/**
 * Keeps the card-payment agreement the operator publishes and serves it on {@code GET /agreement}
 * as {@code {"agreement": ...}}: an http link to the document, or the document's text itself.
 */
public final class AgreementRoutes implements BackendServer.Routes {

    private String agreement = "Card payments: the fare is held on the card when the order is placed"
            + " and charged when the trip ends.";

    /** The operator publishes another agreement (a link or a text). */
    public synchronized void publish(String agreement) {
        this.agreement = agreement;
    }

    @Override
    public void register(BackendServer server) {
        server.route("/agreement", call -> {
            JsonObject answer = new JsonObject();
            synchronized (this) {
                answer.addProperty("agreement", agreement);
            }
            call.sendJson(answer);
        });
    }
}
