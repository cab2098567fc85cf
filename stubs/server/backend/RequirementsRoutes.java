// Stand-in for the main API's requirements area: the order options the service offers.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the options the operator offers (a child seat, a pet, ...), each for some crew types or for all,
 * and serves them on {@code GET /requirements}.
 */
public final class RequirementsRoutes implements BackendServer.Routes {

    private final List<JsonObject> offered = new ArrayList<>();

    public RequirementsRoutes() {
        offer(1, "Child seat", 2);
        offer(2, "Pet", 1);
        offer(3, "Air conditioning", 3, 2, 3);
    }

    /** The operator offers an option, for the crew types given or for all. */
    public synchronized void offer(int id, String name, int index, int... crewTypeIds) {
        JsonObject requirement = new JsonObject();
        requirement.addProperty("id", id);
        requirement.addProperty("name", name);
        requirement.addProperty("index", index);
        JsonArray types = new JsonArray();
        for (int crewTypeId : crewTypeIds) {
            types.add(crewTypeId);
        }
        requirement.add("crew_type_ids", types);
        requirement.addProperty("enabled", false);
        offered.add(requirement);
    }

    @Override
    public void register(BackendServer server) {
        server.route("/requirements", call -> {
            JsonObject snapshot = new JsonObject();
            JsonArray list = new JsonArray();
            synchronized (this) {
                offered.forEach(list::add);
            }
            snapshot.add("requirements", list);
            call.sendJson(snapshot);
        });
    }
}
