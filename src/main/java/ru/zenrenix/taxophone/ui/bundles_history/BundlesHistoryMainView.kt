/*
 * Builds one text row per bundle of the snapshot, with its id and order count, and on a tap shows
 * that bundle in a detail view in a container over the list. The orders are gathered into one map
 * keyed by bundle, which every row and detail view shares.
 */
package ru.zenrenix.taxophone.ui.bundles_history

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import bundleshistory.BundlesHistoryViewContract
import java.util.concurrent.ConcurrentHashMap
import ru.zenrenix.taxophone.R
import ru.zenrenix.taxophone.provider.special_transport_provider.models.BundlesSnapshot
import ru.zenrenix.taxophone.provider.special_transport_provider.models.OrderBundle
import ru.zenrenix.taxophone.provider.special_transport_provider.models.SpecialTransportOrder
import ru.zenrenix.taxophone.ui.bundles_history.views.BundlesHistoryDetailView
import ru.zenrenix.taxophone.view.view.base.BaseBottomView

/**
 * The list of ended bundles; a tapped bundle opens in the detail view over the list, whose back
 * button returns to it.
 */
class BundlesHistoryMainView(context: Context) : BaseBottomView(context), BundlesHistoryViewContract {

    private val list: LinearLayout

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_bundles_history_view, this, true)
        list = findViewById(R.id.bundles_history_list)
    }

    override fun updateLayoutForDisplayType() {}

    override fun showBundles(history: BundlesSnapshot) {
        list.removeAllViews()
        // Bundles with equal ids share one key; a bundle with no orders, or a snapshot with no
        // order map, gets an empty list.
        val orders = ConcurrentHashMap<OrderBundle, List<SpecialTransportOrder>>()
        for (bundle in history.bundles.orEmpty()) {
            orders[bundle] = history.orders?.get(bundle.id).orEmpty()
        }
        for (bundle in history.bundles.orEmpty()) {
            val row = LayoutInflater.from(context).inflate(R.layout.list_item_bundle, list, false) as TextView
            // Never null: the loop above put an entry for every bundle of the same list.
            val count = orders[bundle]!!.size
            // Example: bundle 42 with 3 orders gets the item text with 42 and the plural form for
            // 3.
            row.text = context.getString(R.string.bundles_history_item, bundle.id,
                resources.getQuantityString(R.plurals.special_transport_orders, count, count))
            row.setOnClickListener { showDetail(bundle, orders, history) }
            list.addView(row)
        }
    }

    private fun showDetail(bundle: OrderBundle, orders: ConcurrentHashMap<OrderBundle, List<SpecialTransportOrder>>,
                           history: BundlesSnapshot) {
        val detail = BundlesHistoryDetailView(context)
        detail.currentBundle = bundle
        detail.orderBundles = orders
        detail.workTypes = history.workTypes
        detail.setOrders(orders[bundle])
        // The first order, if any, is selected at once; an empty bundle opens with none selected.
        orders[bundle]?.firstOrNull()?.let { detail.onOrderSelected(it.id) }
        val container = findViewById<ViewGroup>(R.id.bundles_history_detail)
        // The map view is released before the detail is removed and the container hidden.
        detail.backClickHandler = {
            detail.releaseMapView()
            container.removeAllViews()
            container.visibility = GONE
        }
        container.visibility = VISIBLE
        attachView(R.id.bundles_history_detail, detail)
    }
}
