package mediaviewer;

/**
 * The view of the media viewer screen, as its presenter sees it.
 */
public interface MediaViewerViewContract {
}
