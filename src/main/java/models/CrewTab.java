package models;

/**
 * The tab of the crew list: the crews nearest the departure first.
 */
public enum CrewTab {
    NEAREST
}
