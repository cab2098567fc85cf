/*
 * Pairs an id with a list of CrewType values and compares instances by id and list contents.
 */
package app.drararex;

import java.util.List;

import entity.BaseEntity;
import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;

public class CrewTypeList extends BaseEntity {
    private final long id;
    private List<CrewType> draraRex;

    public List<CrewType> getDraraRex() {
        return draraRex;
    }

    /**
     * A null id fails with NullPointerException on unboxing; a null list is kept.
     */
    public CrewTypeList(Long id, List<CrewType> draraRex) {
        this.id = id;
        this.draraRex = draraRex;
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CrewTypeList crewTypeList = (CrewTypeList) o;

        // Both lists null: equal only if ids match; one null: unequal. Otherwise duplicates are
        // ignored too, so [A, A, B] matches [B, A].
        if (this.draraRex == null && crewTypeList.draraRex == null) return this.id == crewTypeList.id;
        if (this.draraRex == null || crewTypeList.draraRex == null) return false;

        // Lists are compared as sets: same elements regardless of order
        return this.id == crewTypeList.id
                && this.draraRex.containsAll(crewTypeList.draraRex)
                && crewTypeList.draraRex.containsAll(this.draraRex);
    }
}
