// Stand-in for the main API's service-groups config: the taxi services (groups) of each app list and the cities they serve.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps, for each app list key, its groups in order; each city a group serves gets an id of its own.
 * {@code GET /vtm/groups?list=KEY} answers {@code {"groups":[{key,name,phone,driverPhone,specialTransport,services:[{id,name,available}]}],
 * "driverPhone":..,"blacklist":[..]}}: each group's contact and order lines, the list's own order line,
 * and the group phones whose services refuse the client.
 */
public final class VtmRoutes implements BackendServer.Routes {

    private final Map<String, Map<String, Group>> lists = new LinkedHashMap<>();
    private final Map<String, String> driverPhones = new LinkedHashMap<>();
    private final Map<String, List<String>> blacklists = new LinkedHashMap<>();
    private int lastServiceId;
    private volatile boolean down;

    public VtmRoutes() {
        // The operator's catalogue the stand-in starts with: one city served by two groups, and one
        // city for each group alone.
        addGroup("taxophone", "city-taxi", "City Taxi", "Moscow", "Kazan");
        addGroup("taxophone", "north-taxi", "North Taxi", "Moscow", "Murmansk");
        setPhones("taxophone", "city-taxi", "+74950000101", "+74950000102");
        setPhones("taxophone", "north-taxi", "+78150000201", null);
        driverPhones.put("taxophone", "+78000000100");
        setSpecialTransport("taxophone", "city-taxi", true);
    }

    @Override
    public void register(BackendServer server) {
        server.route("/vtm/groups", call -> {
            if (down) {
                call.send(503, "{\"error\":\"service groups unavailable\"}");
                return;
            }
            Map<String, Group> groups;
            synchronized (this) {
                groups = lists.get(call.param("list"));
                if (groups == null) {
                    call.send(404, "{\"error\":\"unknown list " + call.param("list") + "\"}");
                    return;
                }
                server.print("service groups of list " + call.param("list") + ": " + groups.keySet());
                Map<String, Object> config = new LinkedHashMap<>();
                config.put("groups", new ArrayList<>(groups.values()));
                config.put("driverPhone", driverPhones.get(call.param("list")));
                config.put("blacklist", blacklists.getOrDefault(call.param("list"), new ArrayList<>()));
                call.sendJson(config);
            }
        });
        // The card of a taxi company: the group of that key, in whichever list it is.
        server.route("/company", call -> {
            synchronized (this) {
                for (Map<String, Group> groups : lists.values()) {
                    if (groups.containsKey(call.param("key"))) {
                        call.sendJson(groups.get(call.param("key")));
                        return;
                    }
                }
            }
            call.send(404, "{\"error\":\"unknown company " + call.param("key") + "\"}");
        });
    }

    /** Adds a group, or replaces the one under its key, serving the named cities. */
    private synchronized void addGroup(String list, String key, String name, String... cities) {
        Group group = new Group(key, name);
        for (String city : cities) {
            group.services.add(new Service(++lastServiceId, city));
        }
        lists.computeIfAbsent(list, k -> new LinkedHashMap<>()).put(key, group);
    }

    /** Sets a group's contact phone and its order line (either may be null). */
    public synchronized void setPhones(String list, String key, String phone, String driverPhone) {
        Group group = lists.get(list).get(key);
        group.phone = phone;
        group.driverPhone = driverPhone;
    }

    /** Whether the group also carries passengers in special transport (bundles of orders). */
    public synchronized void setSpecialTransport(String list, String key, boolean specialTransport) {
        lists.get(list).get(key).specialTransport = specialTransport;
    }

    /** The service at this group phone refuses the list's client from now on. */
    public synchronized void blacklist(String list, String phone) {
        blacklists.computeIfAbsent(list, k -> new ArrayList<>()).add(phone);
    }

    /** While down, every request is refused with 503. */
    public void setDown(boolean down) {
        this.down = down;
    }

    private static final class Group {
        final String key;
        final String name;
        String phone;
        String driverPhone;
        boolean specialTransport;
        final List<Service> services = new ArrayList<>();

        Group(String key, String name) {
            this.key = key;
            this.name = name;
        }
    }

    private static final class Service {
        final int id;
        final String name;
        final boolean available = true;

        Service(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
