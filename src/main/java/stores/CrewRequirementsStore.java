/*
 * Holds requirement lists in memory: one default list, plus one list per crew type in a hash map
 * keyed by the crew type. Readers get new lists from select, so editing a returned list does not
 * change the store. Writers either replace a type's list with a copy or append to the stored list,
 * which is created on first use. copy rebuilds one type's list from another's, keeping only
 * entries whose id is in an offered list.
 */
package stores;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;
import ru.zenrenix.taxophone.provider.requirements_provider.models.Requirement;

/**
 * The requirements put on the order: a default list (kept under "no crew type") and a list per
 * crew type.
 */
public class CrewRequirementsStore {

    private final List<Requirement> defaults = new ArrayList<>();
    private final Map<CrewType, List<Requirement>> byType = new HashMap<>();

    /**
     * A null or false flag keeps every requirement; only Boolean TRUE keeps just the enabled ones.
     * A null list yields an empty list.
     */
    private static List<Requirement> select(List<Requirement> requirements, Boolean enabledOnly) {
        List<Requirement> result = new ArrayList<>();
        if (requirements != null) {
            for (Requirement requirement : requirements) {
                if (!Boolean.TRUE.equals(enabledOnly) || requirement.isEnabled()) {
                    result.add(requirement);
                }
            }
        }
        return result;
    }

    public List<Requirement> getAll(Boolean enabledOnly) {
        return select(defaults, enabledOnly);
    }

    public void setDefaultRequirements(List<Requirement> requirements) {
        defaults.clear();
        defaults.addAll(requirements);
    }

    public List<Requirement> getRequirementsForType(CrewType crewType, Boolean enabledOnly) {
        return select(byType.get(crewType), enabledOnly);
    }

    public void putForCrewType(CrewType crewType, List<Requirement> requirements) {
        byType.put(crewType, new ArrayList<>(requirements));
    }

    public void addRequirements(CrewType crewType, List<Requirement> requirements) {
        listFor(crewType).addAll(requirements);
    }

    public void addRequirement(CrewType crewType, Requirement requirement) {
        listFor(crewType).add(requirement);
    }

    /**
     * Creates and stores the list on first use, so appends for a new crew type are kept.
     */
    private List<Requirement> listFor(CrewType crewType) {
        List<Requirement> list = byType.get(crewType);
        if (list == null) {
            list = new ArrayList<>();
            byType.put(crewType, list);
        }
        return list;
    }

    /** Carries the requirements put for one crew type over to another, as far as it offers them. */
    public void copy(CrewType fromType, CrewType toType, ArrayList<Requirement> offered) {
        // Keeps the source type's order and drops entries with no matching offered id; example:
        // source ids 1, 2, 3 with offered ids 3, 1 give 1, 3. The target list is replaced even
        // when the result is empty.
        List<Requirement> result = new ArrayList<>();
        for (Requirement requirement : select(byType.get(fromType), false)) {
            for (Requirement offer : offered) {
                if (offer.getId() == requirement.getId()) {
                    result.add(requirement);
                    break;
                }
            }
        }
        byType.put(toType, result);
    }

    /** A null crew type means the default list. */
    public void clearForCrewType(CrewType crewType) {
        if (crewType == null) {
            defaults.clear();
        } else {
            byType.remove(crewType);
        }
    }

    /** Clears the per-type lists; the default list stays. */
    public void clear() {
        byType.clear();
    }
}
