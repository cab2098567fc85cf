package mediaviewer;

import mvp.MvpView;

/**
 * The presenter of the media viewer screen.
 */
public interface MediaViewerPresenter extends MvpView<MediaViewerViewContract> {
}
