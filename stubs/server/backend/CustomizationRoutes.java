// Stand-in for the main API's customization: the service's settings, which the operator edits.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * The operator's settings of the service (the referral programme, ...), served on {@code GET /customization}.
 */
public final class CustomizationRoutes implements BackendServer.Routes {

    private final JsonObject settings = new JsonObject();

    public CustomizationRoutes() {
        settings.addProperty("use_referral_system", true);
        settings.addProperty("referral_bonus_sum", 150.0);
        settings.addProperty("float_format", "%.2f");
        settings.addProperty("referal_code_instuctions", "Invite a friend and you both get %bonus");
        settings.addProperty("referral_code_format", "Ride with my code %code and get %bonus off");
        settings.addProperty("use_links_sharing", true);
        settings.addProperty("shared_links_url", "http://127.0.0.1:" + BackendServer.PORT + "/r");
        settings.addProperty("referrer_level1_bonus_sum", 100.0);
        settings.addProperty("referrer_level1_bonus_percent", 5.0);
        settings.addProperty("referrer_level2_bonus_sum", 50.0);
        settings.addProperty("referrer_level2_bonus_percent", 3.0);
        settings.addProperty("referrer_level3_bonus_sum", 20.0);
        settings.addProperty("referrer_level3_bonus_percent", 1.0);
        settings.addProperty("link_to_referral_system_terms", "");
        settings.addProperty("notice_referral_code_of_day", 3);
        settings.addProperty("notice_referral_code_of_order", 5);
        settings.addProperty("notice_referral_code_after_share_of_day", 7);
        settings.addProperty("disable_app_rating_in_markets", false);
        settings.addProperty("show_link_to_driver_frame", false);
        settings.addProperty("link_to_driver_frame", "");
        settings.addProperty("entity_only_mode", false);
        settings.addProperty("use_cash_payment", true);
    }

    @Override
    public void register(BackendServer server) {
        server.route("/customization", call -> {
            synchronized (this) {
                call.send(200, settings.toString());
            }
        });
    }

    /** The operator changes a setting; null takes it away. */
    public synchronized void set(String key, Object value) {
        settings.remove(key);
        if (value != null) {
            settings.add(key, new Gson().toJsonTree(value));
        }
    }
}
