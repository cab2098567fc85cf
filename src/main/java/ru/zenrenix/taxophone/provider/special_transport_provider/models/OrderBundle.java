package ru.zenrenix.taxophone.provider.special_transport_provider.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A bundle of special-transport orders that run together. Bundles are one bundle when their ids
 * are equal.
 */
public class OrderBundle {

    public enum State {
        NEW, STARTED, FINISHED, CANCELED
    }

    private long id;
    private State state;
    @SerializedName("work_type")
    private long workType;
    private List<String> attributes;

    public long getId() {
        return id;
    }

    public State getState() {
        return state;
    }

    /**
     * The id of the bundle's kind of work.
     */
    public long getWorkType() {
        return workType;
    }

    /**
     * The bundle's order options by name.
     */
    public List<String> getAttributes() {
        return attributes;
    }

    /**
     * Started once a passenger is on board; a started bundle is no longer canceled as a whole.
     */
    public boolean isStarted() {
        return state == State.STARTED;
    }

    /**
     * Finished or canceled: every order of the bundle has ended, and the bundle no longer runs.
     */
    public boolean isEnded() {
        return state == State.FINISHED || state == State.CANCELED;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof OrderBundle && ((OrderBundle) other).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
