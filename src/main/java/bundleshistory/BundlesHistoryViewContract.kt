package bundleshistory

import ru.zenrenix.taxophone.provider.special_transport_provider.models.BundlesSnapshot

interface BundlesHistoryViewContract {
    /**
     * Lists the ended bundles; a tap on one shows it in detail.
     */
    fun showBundles(history: BundlesSnapshot)
}
