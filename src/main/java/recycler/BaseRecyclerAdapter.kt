package recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * An adapter whose rows report taps by position to the item-click listener.
 */
abstract class BaseRecyclerAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    var itemClickListener: ((Int) -> Unit)? = null

    /**
     * Makes the view report a tap as the given position.
     */
    protected fun onItemClick(view: View, position: Int) {
        view.setOnClickListener { itemClickListener?.invoke(position) }
    }
}
