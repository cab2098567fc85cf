package bundleshistory

import android.content.Context
import i8.b_2
import logging.LoggingProvider
import transport.FamilyInviteSettings

/**
 * Loads the client's ended bundles from the server and hands them to the view.
 */
class BundlesHistoryPresenterImpl(private val context: Context) : BundlesHistoryPresenter {

    private var view: BundlesHistoryViewContract? = null
    private var loading: b_2? = null

    override fun attachView(view: BundlesHistoryViewContract) {
        this.view = view
    }

    override fun detachView() {
        loading?.f()
        view = null
    }

    override fun start() {
        loading = FamilyInviteSettings.getInstance().loadHistory()
            .D(e9.a_2.b())
            .u(h8.a_2.a())
            .B({ view?.showBundles(it) }, LoggingProvider.getInstance()::logError)
    }
}
