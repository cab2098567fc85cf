package mediaviewer;

import ru.zenrenix.taxophone.ui.media_viewer.MediaViewerActivity;

/**
 * Sets the media viewer screen's presenter and view, which its component provides.
 */
public final class MediaViewerActivityFieldSetter {
    private MediaViewerActivityFieldSetter() {
    }

    public static void setFirstDependency(MediaViewerActivity activity, MediaViewerPresenter presenter) {
        activity.presenter = presenter;
    }

    public static void setSecondDependency(MediaViewerActivity activity, MediaViewerViewContract view) {
        activity.view = view;
    }
}
