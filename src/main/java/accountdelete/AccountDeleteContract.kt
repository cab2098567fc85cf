package accountdelete

import android.view.View

/**
 * The account-deletion form: an input for the user's reason, the delete button and an error line.
 */
interface AccountDeleteContract {
    val editView: View

    fun getReason(): String

    fun setOnDeleteClick(action: () -> Unit)

    fun showError(message: String?)
}
