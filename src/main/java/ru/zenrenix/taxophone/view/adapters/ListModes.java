package ru.zenrenix.taxophone.view.adapters;

/**
 * How a list is used.
 */
public class ListModes {

    public enum Mode {
        /** Shows the items of a running order, without changing them. */
        STATUS
    }
}
