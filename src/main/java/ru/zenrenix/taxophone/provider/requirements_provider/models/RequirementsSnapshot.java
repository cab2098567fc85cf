/*
 * Pairs a list of requirements with a network state that Gson maps from the network_state key. The
 * list starts empty, and the getter hands out the stored list itself, so edits to it change the
 * snapshot.
 */
package ru.zenrenix.taxophone.provider.requirements_provider.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import cache.CacheStatus;

/**
 * The requirements the server offers, with the user's choices, and where the list stands.
 */
public class RequirementsSnapshot {

    private List<Requirement> requirements = new ArrayList<>();
    @SerializedName("network_state")
    private CacheStatus.State networkState;

    public List<Requirement> getRequirements() {
        return requirements;
    }

    /**
     * Keeps the given list as is, not a copy; null replaces the empty default.
     */
    public void setRequirements(List<Requirement> requirements) {
        this.requirements = requirements;
    }

    public CacheStatus.State getNetworkState() {
        return networkState;
    }

    public void setNetworkState(CacheStatus.State networkState) {
        this.networkState = networkState;
    }
}
