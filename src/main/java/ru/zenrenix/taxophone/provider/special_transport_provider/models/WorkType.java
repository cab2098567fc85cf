package ru.zenrenix.taxophone.provider.special_transport_provider.models;

/**
 * A kind of work a bundle does, such as carrying passengers in wheelchairs.
 */
public class WorkType {

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
