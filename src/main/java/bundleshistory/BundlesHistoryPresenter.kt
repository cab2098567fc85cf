/*
 * A presenter that is given a view, started, and later released from the view.
 */
package bundleshistory

interface BundlesHistoryPresenter {
    fun attachView(view: BundlesHistoryViewContract)

    fun detachView()

    fun start()
}
