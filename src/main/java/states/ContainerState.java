package states;

/**
 * Where the order sheet of the crew screen stands: collapsed to its header, expanded, showing the crew
 * selection or the order status, or maximized (the chat fills the screen).
 */
public enum ContainerState {
    COLLAPSED,
    EXPANDED,
    SELECTION,
    STATUS,
    MAXIMIZED
}
