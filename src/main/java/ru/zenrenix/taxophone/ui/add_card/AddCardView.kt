/*
 * Implements the add-card screen's view contract as a bottom view. It inflates its layout and
 * creates two card-entry views, an app type and a web type, which are added to
 * `add_card_container` only when the presenter first asks for them. Each entry view keeps the
 * first listener it receives, so later binds never replace it. One Snackbar is created lazily and
 * reused for every message, and a white overlay with a progress bar marks loading. The presenter
 * drives everything through contract calls; nothing here calls back except the button, snackbar
 * and top-bar click handlers.
 */
package ru.zenrenix.taxophone.ui.add_card

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import butterknife.BindView
import butterknife.ButterKnife
import com.google.android.material.snackbar.Snackbar
import addcard.AddCardViewContract
import addcard.AddCardAppType
import addcard.AddCardWebType
import ru.zenrenix.taxophone.R
import ru.zenrenix.taxophone.view.view.base.BaseBottomView
import ru.zenrenix.taxophone.view.view.main_menu.TopBarView
import topbar.ActionCallback
import topbar.TopBarBackgroundType

class AddCardView(context: Context) : BaseBottomView(context), AddCardViewContract {

    @BindView(R.id.root_view)
    lateinit var rootView: ConstraintLayout

    @BindView(R.id.white_background)
    lateinit var whiteBackgroundView: View

    @BindView(R.id.wait_progress)
    lateinit var waitProgress: ProgressBar

    @BindView(R.id.add_card_button)
    lateinit var addCardButton: Button

    @BindView(R.id.error_view)
    lateinit var errorTextView: TextView

    private var snackbar: Snackbar? = null

    /**
     * Created in `init` but not attached until `showWebPage` or `bindAppTypeListener` adds it to
     * the container.
     */
    private lateinit var addCardWebType: AddCardWebType

    private lateinit var addCardAppType: AddCardAppType

    init {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_add_card_view, this, true)

        ButterKnife.bind(this)

        addCardAppType = AddCardAppType(context)
        addCardWebType = AddCardWebType(context)

        // The error text is fixed once here; `setErrorVisibility` only toggles whether it is
        // shown.
        showErrorTitle()
    }

    private fun showErrorTitle() {
        errorTextView.text = context.getText(R.string.dialog_about_unable_to_cancel_order_title)
    }

    override fun setErrorVisibility(visible: Boolean) {
        errorTextView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setAddCardAppState(enabled: Boolean) {
        addCardAppType.setAppState(enabled)
    }

    override fun updateLayoutForDisplayType() {

    }

    override fun hideAddCardButton() {
        addCardButton.visibility = View.GONE
        // Clearing the listener keeps a hidden button from invoking a stale handler from an
        // earlier `showAddCardButton` call.
        addCardButton.setOnClickListener(null)
    }

    override fun bindAppTypeListener(listener: AddCardAppType.AddCardAppTypeListener) {
        // The check keeps repeated binds from adding the same child to the container twice.
        if (!isViewAdded(R.id.add_card_container, addCardAppType)) {
            addViewToContainer(R.id.add_card_container, addCardAppType)
        }

        // Only the first listener is kept; any later one passed here is ignored.
        if (addCardAppType.listener == null) {
            addCardAppType.listener = listener
        }
    }

    override fun dismissSnackbar() {
        if (snackbar?.isShown == true) {
            snackbar?.dismiss()
        }
    }

    override fun showSnackbar(text: String, actionText: String?, actionHandler: Function0<Unit>?) {
        // Any visible message is dismissed before the shared instance is reused. The duration
        // fixed at creation (`LENGTH_SHORT`) applies to every later message.
        if (snackbar?.isShown == true) {
            snackbar?.dismiss()
        }

        if (snackbar == null) {
            snackbar = Snackbar.make(rootView, text, Snackbar.LENGTH_SHORT)
        }

        snackbar?.setText(text)
        // A null `actionText` falls back to the default button label, so the snackbar always shows
        // an action.
        val actionString = actionText ?: context.getString(R.string.app_error_dialog_btn)

        // The action dismisses the snackbar before running the handler, which may be null, in
        // which case the tap only dismisses.
        snackbar?.setAction(actionString) {
            snackbar!!.dismiss()

            actionHandler?.invoke()
        }

        snackbar?.show()
    }

    override fun setActionButtonState(enabled: Boolean) {
        addCardButton.isEnabled = enabled
    }

    override fun setLoading(loading: Boolean) {
        // Overlay and spinner always share one visibility, so content is covered exactly while
        // loading.
        val visibility = if (loading) View.VISIBLE else View.GONE

        whiteBackgroundView.visibility = visibility
        waitProgress.visibility = visibility
    }

    override fun showWebPage(pageUrl: String?, listener: AddCardWebType.AddCardWebTypeListener) {
        // The URL is set before attaching and `loadPage`, so every call reloads with the newest
        // URL, even though the listener stays the first one set.
        addCardWebType.setUrlString(pageUrl)

        if (!isViewAdded(R.id.add_card_container, addCardWebType)) {
            addViewToContainer(R.id.add_card_container, addCardWebType)
        }

        if (addCardWebType.listener == null) {
            addCardWebType.listener = listener
        }

        addCardWebType.loadPage()
    }

    override fun setupTopBar(topBarView: TopBarView, callback: ActionCallback?, title: String) {
        topBarView.apply {
            setShouldShowTitle(true)
            setButtonsVisible(true, false)

            // State is reset before the new settings are applied, and `invalidateState` at the end
            // applies them together.
            resetState()

            val backgroundType = TopBarBackgroundType.WHITE
            setBackgroundType(backgroundType)
            setBackBackgroundType(backgroundType)

            // A null callback leaves the back button clickable but doing nothing.
            setClickListener(View.OnClickListener { callback?.call() })

            setTitle(title)

            invalidateState()
        }
    }

    override fun showAddCardButton(text: String,
                                   isActionBtnVisible: Boolean,
                                   clickHandler: Function0<Unit>) {
        with (addCardButton) {
            this.text = text
            // When `isActionBtnVisible` is false the button is hidden, yet its text and click
            // handler are still set.
            visibility = if (isActionBtnVisible) View.VISIBLE else View.GONE

            setOnClickListener(View.OnClickListener { clickHandler.invoke() })
        }
    }
}
