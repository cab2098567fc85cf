/*
 * Builds the bundles history presenter and its main view from the stored context, returning a
 * fresh object on each call rather than a cached one.
 */
package app.di.modules

import android.content.Context
import ru.zenrenix.taxophone.ui.bundles_history.BundlesHistoryMainView
import bundleshistory.BundlesHistoryPresenter
import bundleshistory.BundlesHistoryPresenterImpl
import bundleshistory.BundlesHistoryViewContract

class BundlesHistoryModule(private val context: Context) {
    fun createPresenter(): BundlesHistoryPresenter = BundlesHistoryPresenterImpl(context)

    fun createView(): BundlesHistoryViewContract = BundlesHistoryMainView(context)
}
