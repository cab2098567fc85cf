package modules

import android.content.Context
import family.FamilyPresenter
import family.FamilyPresenterImpl
import family.FamilyViewContract
import ru.zenrenix.taxophone.ui.family.FamilyView

/**
 * Every call builds a new presenter or view of the family screen on the stored context.
 */
class FamilyModule(private val context: Context) {
    fun createPresenter(): FamilyPresenter = FamilyPresenterImpl()

    fun createView(): FamilyViewContract = FamilyView(context)
}
