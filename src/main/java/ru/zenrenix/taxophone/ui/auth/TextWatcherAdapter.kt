package ru.zenrenix.taxophone.ui.auth

import android.text.Editable
import android.text.TextWatcher

/**
 * Hands each edited text of a field to its validator.
 */
class TextWatcherAdapter(private val validator: (String) -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        validator(s.toString())
    }
}
