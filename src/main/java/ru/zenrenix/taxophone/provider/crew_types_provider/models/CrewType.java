package ru.zenrenix.taxophone.provider.crew_types_provider.models;

/**
 * A kind of car the service offers (economy, comfort, ...), known by its server id.
 */
public class CrewType {

    private int id;

    public CrewType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CrewType && ((CrewType) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
