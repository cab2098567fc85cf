package topbar;

/**
 * The background a top bar and its back button are drawn on.
 */
public enum TopBarBackgroundType {
    WHITE
}
