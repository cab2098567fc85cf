/*
 * Builds an in-app card form from an inflated layout of three text fields. After any field
 * changes, it reports the current text of all three to the listener. setAppState enables or
 * disables them together.
 */
package addcard

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import ru.zenrenix.taxophone.R

/**
 * The card form inside the app: number, expiry and security code. Every change is handed to the
 * listener.
 */
class AddCardAppType(context: Context) : LinearLayout(context) {

    var listener: AddCardAppTypeListener? = null

    /**
     * Kept in the order number, expiry, security code; the watcher reads them by these indexes.
     */
    private val fields: List<EditText>

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.layout_add_card_app_type, this, true)
        // The order of these ids fixes the indexes 0, 1 and 2 used in afterTextChanged.
        fields = listOf(R.id.card_number, R.id.card_expiry, R.id.card_cvc).map { findViewById<EditText>(it) }
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // One shared watcher sends the full text of every field, not just the one that
            // changed, so the listener always sees a complete set.
            override fun afterTextChanged(s: Editable?) {
                listener?.onCardInput(fields[0].text.toString(), fields[1].text.toString(), fields[2].text.toString())
            }
        }
        fields.forEach { it.addTextChangedListener(watcher) }
    }

    fun setAppState(enabled: Boolean) {
        fields.forEach { it.isEnabled = enabled }
    }

    interface AddCardAppTypeListener {
        fun onCardInput(number: String, expiry: String, cvc: String)
    }
}
