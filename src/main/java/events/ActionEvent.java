package events;

/**
 * What the app suggests to a user whose order waits for a crew: to wait, or to pay more to find one sooner.
 */
public enum ActionEvent {
    WAIT,
    ACCELERATE
}
