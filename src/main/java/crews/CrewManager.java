package crews;

import java.util.List;

import crew.Crew;

/**
 * The cars found around the order.
 */
public class CrewManager {

    private static CrewManager instance;

    /** Null until a search has run. */
    private List<Crew> crews;

    public static synchronized CrewManager getInstance() {
        if (instance == null) {
            instance = new CrewManager();
        }
        return instance;
    }

    public List<Crew> getCrews() {
        return crews;
    }

    public void setCrews(List<Crew> crews) {
        this.crews = crews;
    }

    /** Forgets the cars found, as at a sign-out. */
    public void clear() {
        crews = null;
    }
}
