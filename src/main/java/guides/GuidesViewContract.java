package guides;

/**
 * The view of the guides screen, as its presenter sees it.
 */
public interface GuidesViewContract {
}
