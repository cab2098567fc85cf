package mediaviewer;

/**
 * Drives the media viewer view while it is attached.
 */
public class MediaViewerPresenterImpl implements MediaViewerPresenter {
    private MediaViewerViewContract view;

    @Override
    public void attachView(MediaViewerViewContract view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }
}
