package topbar;

/**
 * An action a screen hands to its top bar, such as going back.
 */
public interface ActionCallback {
    void call();
}
