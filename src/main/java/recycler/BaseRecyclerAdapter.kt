package recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * An adapter whose rows report taps by position to the item-click listener. The row's own view
 * is the one that takes the taps.
 */
abstract class BaseRecyclerAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    var itemClickListener: ((Int) -> Unit)? = null

    /**
     * A bound row takes taps only if its binding calls onItemClick again, so a reused row drops
     * the taps of the row it showed before.
     */
    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        holder.itemView.setOnClickListener(null)
        holder.itemView.isClickable = false
        super.onBindViewHolder(holder, position, payloads)
    }

    /**
     * Makes the view report a tap as the given position.
     */
    protected fun onItemClick(view: View, position: Int) {
        view.setOnClickListener { itemClickListener?.invoke(position) }
    }
}
