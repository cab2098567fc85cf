package stores;

import java.util.ArrayList;
import java.util.List;

import app.requirements.RequirementsManager;
import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;
import ru.zenrenix.taxophone.provider.requirements_provider.models.Requirement;
import ru.zenrenix.taxophone.provider.requirements_provider.models.RequirementsSnapshot;

/**
 * Keeps the requirements put on an order in line with what the server offers.
 */
public final class RequirementsFilter {

    private RequirementsFilter() {
    }

    public static void removeCrewType(CrewRequirementsStore store, CrewType crewType) {
        if (crewType != null) {
            store.clearForCrewType(crewType);
        }
    }

    /** Drops from the default list what is offered for the crew type. */
    public static void removeDefaultType(CrewRequirementsStore store, CrewType crewType) {
        List<Requirement> kept = new ArrayList<>();
        for (Requirement requirement : store.getAll(false)) {
            if (!requirement.isFor(crewType)) {
                kept.add(requirement);
            }
        }
        store.setDefaultRequirements(kept);
    }

    /** Filtering needs the server's list. */
    public static boolean isEnabled() {
        return RequirementsManager.getInstance().getUserRequirement() != null;
    }

    /** Leaves out what the server no longer offers. */
    public static List<Requirement> filter(List<Requirement> requirements) {
        RequirementsSnapshot snapshot = RequirementsManager.getInstance().getUserRequirement();
        List<Requirement> result = new ArrayList<>();
        for (Requirement requirement : requirements) {
            for (Requirement offered : snapshot.getRequirements()) {
                if (offered.getId() == requirement.getId()) {
                    result.add(requirement);
                    break;
                }
            }
        }
        return result;
    }
}
