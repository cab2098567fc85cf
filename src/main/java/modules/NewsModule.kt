package modules

import android.content.Context
import news.NewsPresenter
import news.NewsPresenterImpl
import news.NewsViewContract
import ru.zenrenix.taxophone.ui.news.NewsView

/**
 * Every call builds a new presenter or view of the news screen on the stored context.
 */
class NewsModule(private val context: Context) {
    fun createPresenter(): NewsPresenter = NewsPresenterImpl()

    fun createView(): NewsViewContract = NewsView(context)
}
