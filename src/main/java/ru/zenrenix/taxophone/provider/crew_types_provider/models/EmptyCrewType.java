package ru.zenrenix.taxophone.provider.crew_types_provider.models;

/**
 * Stands for "no crew type chosen" (id 0).
 */
public class EmptyCrewType extends CrewType {

    public EmptyCrewType() {
        super(0);
    }
}
