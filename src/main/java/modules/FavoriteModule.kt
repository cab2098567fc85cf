package modules

import android.content.Context
import favorite.FavoritePresenter
import favorite.FavoritePresenterImpl
import favorite.FavoriteViewContract
import ru.zenrenix.taxophone.ui.favorite.FavoriteView

/**
 * Every call builds a new presenter or view of the favorites screen on the stored context.
 */
class FavoriteModule(private val context: Context) {
    fun createPresenter(): FavoritePresenter = FavoritePresenterImpl()

    fun createView(): FavoriteViewContract = FavoriteView(context)
}
