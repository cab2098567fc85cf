package modules

import android.content.Context
import mediaviewer.MediaViewerPresenter
import mediaviewer.MediaViewerPresenterImpl
import mediaviewer.MediaViewerViewContract
import ru.zenrenix.taxophone.ui.media_viewer.MediaViewerView

/**
 * Every call builds a new presenter or view of the media viewer screen on the stored context.
 */
class MediaViewerModule(private val context: Context) {
    fun createPresenter(): MediaViewerPresenter = MediaViewerPresenterImpl()

    fun createView(): MediaViewerViewContract = MediaViewerView(context)
}
