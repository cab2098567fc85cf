/*
 * Creates feedback presenters and views on demand, each call constructing a new instance bound to
 * the module's context.
 */
package app.di.modules

import android.content.Context
import feedbacks.FeedbacksPresenter
import feedbacks.FeedbacksPresenterImpl
import feedbacks.FeedbacksViewContract
import ru.zenrenix.taxophone.ui.feedbacks.FeedbacksView

class FeedbacksModule(private val context: Context) {
    fun createPresenter(): FeedbacksPresenter = FeedbacksPresenterImpl(context)

    fun createView(): FeedbacksViewContract = FeedbacksView(context)
}
