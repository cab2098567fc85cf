package modules

import android.content.Context
import data.DataView

/**
 * Every call builds a new view of the data screen on the stored context.
 */
class DataModule(private val context: Context) {
    fun createView(): DataView = DataView(context)
}
