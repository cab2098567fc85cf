/*
 * Inflates the deletion layout into a bottom view, binds its reason field, error text and delete
 * button, and serves them to the contract. The reason comes back trimmed, and the given action
 * runs on every tap of the button.
 */
package ru.zenrenix.taxophone.ui.account_delete

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import accountdelete.AccountDeleteContract
import ru.zenrenix.taxophone.R
import ru.zenrenix.taxophone.view.view.base.BaseBottomView

/**
 * Content of the account-deletion screen: what deletion means, the reason input and the delete button.
 */
class AccountDeleteView(context: Context) : BaseBottomView(context), AccountDeleteContract {
    @BindView(R.id.account_delete_reason)
    lateinit var reasonView: EditText

    @BindView(R.id.account_delete_error)
    lateinit var errorView: TextView

    @BindView(R.id.account_delete_button)
    lateinit var deleteButton: Button

    override val editView: View
        get() = reasonView

    /**
     * Binding has to follow inflation: it looks the lateinit fields up among the inflated views,
     * and reading one unset throws.
     */
    init {
        addView(LayoutInflater.from(context).inflate(R.layout.layout_account_delete_view, this, false))
        ButterKnife.bind(this)
    }

    override fun getReason(): String = reasonView.text.toString().trim()

    override fun setOnDeleteClick(action: () -> Unit) {
        deleteButton.setOnClickListener { action() }
    }

    override fun showError(message: String?) {
        errorView.text = message
        // Null and an empty message both hide the error as GONE, so it takes no space.
        errorView.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
