/*
 * Bottom bar view for special transport orders: it inflates a shared bundle button layout, binds
 * its buttons and shows a different set of them for each display type. Callers set the type with
 * setDisplayType and then call updateLayoutForDisplayType, because setting the type alone changes
 * nothing on screen. In order mode the cancel button's label depends on the orders list, so assign
 * orders before updating. Both the cancel and back-to-history buttons report onCancelRequested to
 * the listener, and the close button reports onCloseAttrsRequested; with no listener set, clicks
 * do nothing.
 */
package ru.zenrenix.taxophone.ui.bundles_history.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout

import butterknife.BindView
import butterknife.ButterKnife

import ru.zenrenix.taxophone.R
import ru.zenrenix.taxophone.provider.special_transport_provider.models.SpecialTransportOrder
import ru.zenrenix.taxophone.utils.BitmapUtils
import ru.zenrenix.taxophone.view.activities.BundlesStatusActivity
import ru.zenrenix.taxophone.view.view.base.BaseBottomView

class SpecialTransportBottomView : BaseBottomView {

    interface Listener {
        fun onCancelRequested()

        fun onCloseAttrsRequested()
    }

    /**
     * Stays null until setDisplayType is called, and while it is null updateLayoutForDisplayType
     * leaves every button's visibility as it was.
     */
    private var displayType: DisplayType? = null
    /**
     * Read only by allOrdersClosed during showOrderLayout, so replacing the list does not refresh
     * the view by itself.
     */
    var orders: List<SpecialTransportOrder?> = emptyList()
    private var listener: Listener? = null

    @BindView(R.id.cancel_button)
    lateinit var cancelButton: ConstraintLayout

    @BindView(R.id.back_history_button)
    lateinit var backHistoryButton: ConstraintLayout

    @BindView(R.id.close_attrs_button)
    lateinit var closeAttrsButton: Button

    @BindView(R.id.driver_call_button)
    lateinit var driverCallButton: ConstraintLayout

    /**
     * Guards enlargeImagePadding so that repeated order layouts do not keep growing the padding,
     * for example from 8 to 10 to 12.
     */
    private var cancelIconPadded = false
    private var cancelRequested = false

    /**
     * Inflation and binding run here, so the lateinit button fields are ready as soon as the
     * constructor returns.
     */
    constructor(context: Context) : super(context) {
        initView()
    }

    private fun bindCancelButton() {
        setCancelAction(cancelButton)
    }

    private fun bindBackHistoryButton() {
        setCancelAction(backHistoryButton)
    }

    private fun showAttrsLayout() {
        closeAttrsButton.visibility = View.VISIBLE
        backHistoryButton.visibility = View.INVISIBLE
        driverCallButton.visibility = View.INVISIBLE
        cancelButton.visibility = View.INVISIBLE
    }

    /**
     * Each show method sets the visibility of all four buttons, so switching modes leaves no
     * button from the previous mode on screen. INVISIBLE keeps each hidden button's space in the
     * layout.
     */
    private fun showHistoryLayout() {
        setButtonText(backHistoryButton, R.string.bundles_history_menu_title)
        setButtonIcon(backHistoryButton, R.drawable.ic_back_to_history)
        backHistoryButton.visibility = View.VISIBLE

        driverCallButton.visibility = View.INVISIBLE
        cancelButton.visibility = View.INVISIBLE

        closeAttrsButton.visibility = View.INVISIBLE
    }

    private fun showOrderLayout() {
        // The close text is chosen only when orders is non-empty and no non-null order returns
        // false from isClosable. An empty list gives the cancel text.
        val textRes = if (allOrdersClosed()) {
            R.string.special_transport_close_bundle
        } else {
            R.string.special_transport_cancel_bundle
        }
        setCancelButtonText(textRes)
        setButtonIcon(cancelButton, R.drawable.ic_order_cancel)

        // The cancel icon padding is enlarged only once
        if (!cancelIconPadded) {
            val cancelImage = cancelButton.findViewById<ImageView>(R.id.order_button_image)
            cancelIconPadded = true
            enlargeImagePadding(cancelImage)
        }

        cancelButton.visibility = View.VISIBLE

        // The driver call button is shown when either CallStateHelper check returns true, and its
        // text and icon are set only in that case.
        val isDriverCallPossible =
            BundlesStatusActivity.CallStateHelper.e() || BundlesStatusActivity.CallStateHelper.d()
        if (isDriverCallPossible) {
            driverCallButton.visibility = View.VISIBLE
            setButtonText(driverCallButton, R.string.call_and_exit_dialog_call_btn)
            setButtonIcon(driverCallButton, R.drawable.ic_phone)
        } else {
            driverCallButton.visibility = View.INVISIBLE
        }

        backHistoryButton.visibility = View.INVISIBLE
        closeAttrsButton.visibility = View.INVISIBLE
    }

    /**
     * The left padding is used for all four sides, so a left padding of 8px and a top padding of
     * 4px both become 10px. The Int cast truncates values, so 10.5 becomes 10. A null image is
     * ignored.
     */
    private fun enlargeImagePadding(imageView: ImageView?) {
        if (imageView == null) {
            return
        }

        imageView.setPadding(
            (imageView.paddingLeft * 1.25f).toInt(),
            (imageView.paddingLeft * 1.25f).toInt(),
            (imageView.paddingLeft * 1.25f).toInt(),
            (imageView.paddingLeft * 1.25f).toInt()
        )
        imageView.requestLayout()
    }

    /**
     * The click handler goes on the inner clickable background view, not on the container. The
     * listener field is read at click time, so a listener set after initView still receives
     * clicks.
     */
    private fun setCancelAction(button: ViewGroup?) {
        setClickableBackListener(button) { view: View? ->
            if (listener != null) {
                listener!!.onCancelRequested()
                cancelRequested = true
            }
        }
    }

    private fun setButtonText(button: ViewGroup?, @StringRes stringRes: Int) {
        button?.findViewById<TextView>(R.id.button_text)?.setText(stringRes)
    }

    private fun setButtonIcon(button: ViewGroup?, @DrawableRes iconRes: Int) {
        button?.findViewById<ImageView>(R.id.order_button_image)?.setImageDrawable(
            BitmapUtils.getDrawable(iconRes)
        )
    }

    fun setCancelButtonText(@StringRes stringRes: Int) {
        setButtonText(cancelButton, stringRes)
    }

    /**
     * This must run before any button field is used, because ButterKnife.bind fills the lateinit
     * fields only after the layout is attached to this view.
     */
    private fun initView() {
        LayoutInflater.from(context).inflate(
            R.layout.layout_bundle_bottom_view, this, true
        )

        ButterKnife.bind(this)

        bindCancelButton()
        setupCloseAttrsButton()
        bindBackHistoryButton()
    }

    private fun setupCloseAttrsButton() {
        closeAttrsButton.setText(R.string.fragment_referral_code_checked_button)
        closeAttrsButton.setOnClickListener { view: View? ->
            if (listener != null) {
                listener!!.onCloseAttrsRequested()
            }
        }
    }

    /**
     * Null entries are skipped, so a list that holds only nulls counts as all closed.
     */
    private fun allOrdersClosed(): Boolean {
        if (orders.isEmpty()) {
            return false
        }
        for (order in orders) {
            if (order != null && !order.isClosable()) {
                return false
            }
        }
        return true
    }

    /**
     * Disabling turns off clicks on the inner background view and dims the icon to 45% opacity.
     * The text is left unchanged.
     */
    private fun setButtonEnabled(button: ViewGroup?, enabled: Boolean) {
        if (button != null) {
            button.findViewById<View>(R.id.order_button_clickable_back)?.let { buttonView ->
                buttonView.isEnabled = enabled
            }
            button.findViewById<ImageView>(R.id.order_button_image)?.let { imageView ->
                imageView.alpha = if (enabled) 1.0f else 0.45f
            }
        }
    }

    /**
     * Does nothing when the button, the listener or the clickable background view is missing, so
     * passing null does not clear a handler that is already set.
     */
    private fun setClickableBackListener(button: ViewGroup?, listener: View.OnClickListener?) {
        if (button != null && listener != null) {
            button.findViewById<View>(R.id.order_button_clickable_back)?.let { buttonView ->
                buttonView.setOnClickListener(listener)
            }
        }
    }

    override fun updateLayoutForDisplayType() {
        when (displayType) {
            null -> {}
            DisplayType.ORDER -> showOrderLayout()
            DisplayType.HISTORY -> showHistoryLayout()
            DisplayType.ATTRS -> showAttrsLayout()
        }
    }

    fun setCallDriverClickHandler(onClickListener: View.OnClickListener?) {
        setClickableBackListener(driverCallButton, onClickListener)
    }

    fun setDisplayType(displayType: DisplayType?) {
        this.displayType = displayType
    }

    fun setDriverCallEnableState(enable: Boolean) {
        setButtonEnabled(driverCallButton, enable)
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * This bar holds no rating of the trip.
     */
    fun isRatingVisible(): Boolean = false

    companion object

    @Keep
    enum class DisplayType {
        ORDER, HISTORY, ATTRS
    }
}
