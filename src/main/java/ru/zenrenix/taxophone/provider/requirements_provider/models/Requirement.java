package ru.zenrenix.taxophone.provider.requirements_provider.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;

/**
 * An option the user can ask for with an order (a child seat, a pet, ...). It is offered for the
 * crew types listed, or for every type when none is listed (also with no type chosen); enabled is
 * the user's choice.
 */
public class Requirement {

    private int id;
    private int index;
    private String name;
    @SerializedName("crew_type_ids")
    private List<Integer> crewTypeIds = new ArrayList<>();
    private boolean enabled;

    private Requirement() {
    }

    public Requirement(Requirement other) {
        id = other.id;
        index = other.index;
        name = other.name;
        crewTypeIds = new ArrayList<>(other.crewTypeIds);
        enabled = other.enabled;
    }

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isFor(CrewType crewType) {
        return crewTypeIds.isEmpty() || (crewType != null && crewTypeIds.contains(crewType.getId()));
    }
}
