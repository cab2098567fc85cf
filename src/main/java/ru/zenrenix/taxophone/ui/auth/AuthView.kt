/*
 * Drives a multi-step sign-in screen: a form for name, phone, optional mail and privacy consent, a
 * four-digit code pad, a mail-confirmation panel and a profile editor, all inflated into one
 * layout. The caller sets displayState and then calls renderDisplayState, which hides every widget
 * of the other steps through VisibilityUtils and shows the current step's widgets, often chaining
 * later steps through animation-end callbacks so that one group appears only after another has
 * gone. Digits typed on the on-screen pad build the code field, are drawn into four cells, and a
 * complete four-digit code is pushed to codeSubject. The setup methods fill the inputs and attach
 * text watchers that pass every edit to validators supplied by the caller. Flags such as
 * keyboardOpen, profileButtonVisible and phoneMaskApplied carry state between the global-layout
 * listener, the progress methods and repeated setup calls.
 */
package ru.zenrenix.taxophone.ui.auth

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Animatable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.animation.AccelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import phonemask.DigitMask
import phonemask.MaskWatcher
import phonemask.PresetSlots
import phonemask.SlotParser

import butterknife.BindView
import butterknife.ButterKnife

import topbar.ActionCallback

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import app.authscreen.AuthViewContract as IAuthView

import device.DimensionConverter

import io.reactivex.subjects.PublishSubject

import privacy.PrivacyPolicyFragment

import ru.zenrenix.taxophone.R
import ru.zenrenix.taxophone.provider.auth_provider.internal.PhoneMaskSymbols
import ru.zenrenix.taxophone.utils.BitmapUtils
import ru.zenrenix.taxophone.utils.animation_utils.AnimationCallbacks
import ru.zenrenix.taxophone.utils.animation_utils.VisibilityUtils
import ru.zenrenix.taxophone.view.view.base.BaseBottomView
import ru.zenrenix.taxophone.view.view.main_menu.TopBarView
import ru.zenrenix.taxophone.view.view.select_crew.ChatView

import topbar.TopBarBackgroundType

/**
 * A custom view built on BaseBottomView that implements the auth contract, so every method marked
 * override is called from outside. It also receives the privacy-policy fragment's load callbacks,
 * because showPrivacyFragment registers this view as that fragment's listener.
 */
class AuthView(context: Context) :
    BaseBottomView(context),
    IAuthView,
    PrivacyPolicyFragment.Listener
{
    // Steps of the screen. renderDisplayState maps each value to exactly one show*State method,
    // and several setters read the current value to ignore calls that belong to another step.
    // @Keep prevents shrinking tools from removing or renaming the values.
    @Keep
    enum class DisplayState {
        INPUT_INFO,
        CHECK_MAIL,
        MAIL_CONFIRMED,
        CHECK_CODE,
        PROFILE
    }

    // Tells setProgressAnchor which widget the spinner should sit over. CLIENT_INFO and NONE both
    // centre it on the root layout; each of the other values names a button.
    @Keep
    enum class ProgressBarMode {
        CLIENT_INFO,
        START_AUTH,
        NEXT_REQUEST,
        PROFILE_UPDATE,
        MAIL_CONFIRMED,
        NONE
    }

    // Emits the code each time appendDigit brings it to exactly four digits, including again after
    // a backspace and a retyped digit. Being a PublishSubject, it delivers only to subscribers
    // that are attached when the value is emitted, and it replays nothing to later ones.
    private val codeSubject = PublishSubject.create<String>()
    // Holds the digits typed so far: null or a string of 0 to 4 digits. renderCode treats null and
    // empty alike, clearCode resets the field to null, and the enter button sends this value, or
    // an empty string when it is null.
    var code: String? = null
    // Set by the caller before renderDisplayState. It is also checked by onPrivacyPolicyLoaded,
    // setTimeToNextRequest, showCodeRequestState and updateProfileVisibility, so late callbacks do
    // not change widgets of a step that is no longer shown.
    override var displayState: DisplayState = DisplayState.INPUT_INFO
    // Kept only so that showError can dismiss a snackbar that is still visible before it shows the
    // next one.
    private var snackbar: Snackbar? = null
    // Null until setupTopBar runs. Until then setTopBarTitle does nothing.
    private var topBarView: TopBarView? = null
    // Becomes true after the first setupProfilePhoneInput call. It stops later calls from
    // attaching a second mask watcher and a second validator watcher to the same field.
    private var phoneMaskApplied = false
    // Records whether the update button was enabled when profile-update progress started, so that
    // ending the progress restores that state instead of forcing it on.
    private var updateProfileWasEnabled = false
    // Written by the global-layout listener on every layout pass while the view is shown. The
    // profile mail focus listener reads it to avoid asking for the soft keyboard when it is
    // already up.
    private var keyboardOpen = false
    private var infoChecked = false
    private var startAuthAllowed = false
    // Becomes false while profile-update progress runs. While it is false, updateProfileVisibility
    // leaves the button alone, so keyboard-driven layout changes cannot make the hidden button
    // visible again in the middle of a request.
    private var profileButtonVisible = true
    // The alpha target of the next error blink step. It is flipped after each step ends, so the
    // steps alternate between transparent and opaque.
    private var codeErrorShown = false
    // Counts the finished blink steps. animateCodeError stops once the count passes 4.
    private var errorAttempts = 0

    // Used as the snackbar anchor and as the ConstraintLayout whose constraints setProgressAnchor
    // clones, edits and applies again.
    @BindView(R.id.root)
    lateinit var rootLayout: ConstraintLayout

    // One spinner for every action. setProgressAnchor moves it over the button whose request is
    // running.
    @BindView(R.id.auth_view_user_info_load_progress)
    lateinit var actionInProgress: ProgressBar

    @BindView(R.id.auth_view_name_image_view)
    lateinit var nameImageView: ImageView

    @BindView(R.id.auth_view_name_text_input)
    lateinit var nameTextInput: TextInputEditText

    @BindView(R.id.auth_view_phone_image_view)
    lateinit var phoneImageView: ImageView

    @BindView(R.id.auth_view_phone_text_input)
    lateinit var phoneTextInput: TextInputEditText

    @BindView(R.id.auth_view_mail_image_view)
    lateinit var mailImageView: ImageView

    @BindView(R.id.auth_view_mail_text_input)
    lateinit var mailTextInput: TextInputEditText

    @BindView(R.id.auth_view_start_auth)
    lateinit var startAuthButton: Button

    @BindView(R.id.auth_view_profile_image)
    lateinit var profileImage: ImageView

    @BindView(R.id.auth_view_rating_view)
    lateinit var ratingView: TextView

    @BindView(R.id.auth_view_shadow_view)
    lateinit var shadowView: View

    @BindView(R.id.auth_view_accept_check_box)
    lateinit var acceptCheckBox: AppCompatCheckBox

    @BindView(R.id.auth_view_end_auth)
    lateinit var nextRequestButton: Button

    @BindView(R.id.auth_view_code_next_request)
    lateinit var codeNextRequest: TextView

    @BindView(R.id.auth_view_profile_name_text_input)
    lateinit var profileNameTextInput: TextInputEditText

    @BindView(R.id.auth_view_profile_phone_text_input)
    lateinit var profilePhoneTextInput: TextInputEditText

    @BindView(R.id.auth_view_profile_mail_text_input)
    lateinit var profileMailTextInput: TextInputEditText

    @BindView(R.id.auth_view_profile_bday_text_input)
    lateinit var profileBDayTextInput: TextInputEditText

    @BindView(R.id.auth_view_update_profile)
    lateinit var updateProfile: Button

    @BindView(R.id.auth_view_b_day_image_view)
    lateinit var bDayImageView: ImageView

    // The container whose id showPrivacyFragment uses as the fragment target, so the
    // privacy-policy fragment is drawn inside this frame.
    @BindView(R.id.auth_view_privacy_content)
    lateinit var webViewFrame: FrameLayout

    // codeInput0 to codeInput3 are the four one-character cells that renderCode fills in order.
    // The matching underlines are hidden and shown with them as one group.
    @BindView(R.id.auth_view_code_input_0)
    lateinit var codeInput0: TextView

    @BindView(R.id.auth_view_code_input_underline_0)
    lateinit var codeInputUnderline0: View

    @BindView(R.id.auth_view_code_input_1)
    lateinit var codeInput1: TextView

    @BindView(R.id.auth_view_code_input_underline_1)
    lateinit var codeInputUnderline1: View

    @BindView(R.id.auth_view_code_input_2)
    lateinit var codeInput2: TextView

    @BindView(R.id.auth_view_code_input_underline_2)
    lateinit var codeInputUnderline2: View

    @BindView(R.id.auth_view_code_input_3)
    lateinit var codeInput3: TextView

    @BindView(R.id.auth_view_code_input_underline_3)
    lateinit var codeInputUnderline3: View

    @BindView(R.id.auth_view_code_input_error)
    lateinit var codeInputError: TextView

    @BindView(R.id.auth_view_code_input_header)
    lateinit var codeInputHeader: TextView

    // The ten digit buttons get their click handlers in bindKeypadListeners and their enabled
    // state in setCodeInputButtonsState.
    @BindView(R.id.auth_view_button_0)
    lateinit var button0: Button

    @BindView(R.id.auth_view_button_1)
    lateinit var button1: Button

    @BindView(R.id.auth_view_button_2)
    lateinit var button2: Button

    @BindView(R.id.auth_view_button_3)
    lateinit var button3: Button

    @BindView(R.id.auth_view_button_4)
    lateinit var button4: Button

    @BindView(R.id.auth_view_button_5)
    lateinit var button5: Button

    @BindView(R.id.auth_view_button_6)
    lateinit var button6: Button

    @BindView(R.id.auth_view_button_7)
    lateinit var button7: Button

    @BindView(R.id.auth_view_button_8)
    lateinit var button8: Button

    @BindView(R.id.auth_view_button_9)
    lateinit var button9: Button

    @BindView(R.id.auth_view_button_back_space)
    lateinit var buttonBackSpace: ImageButton

    @BindView(R.id.auth_view_button_enter)
    lateinit var buttonEnter: ImageButton

    @BindView(R.id.auth_view_mail_confirmed)
    lateinit var mailConfirmed: ImageView

    @BindView(R.id.auth_view_mail_confirmed_title)
    lateinit var mailConfirmedTitle: TextView

    @BindView(R.id.auth_view_mail_confirmed_button)
    lateinit var mailConfirmedButton: Button

    @BindView(R.id.auth_view_keyboard_shadow_view)
    lateinit var keyboardShadowView: View

    // A getter, so every read builds a new selector drawable from the icon and two colours; no
    // instance is cached.
    private val actionIcon: Drawable
        get() = BitmapUtils.getSelectorDrawable(
            R.drawable.ic_remove_user_data,
            R.color.order_history_header_text_color,
            R.color.order_history_text_color
        )

    // Runs during construction, so the bound views exist before any contract method can touch
    // them.
    init {
        initView()
    }

    // Inflates without attaching and then adds the root by hand. ButterKnife.bind has to come
    // after addView, because the @BindView fields are looked up in this view's hierarchy. Binding
    // the listeners before that point would meet uninitialized lateinit fields and throw.
    private fun initView() {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_auth_view, this, false)
            .also {
                addView(it)
            }

        ButterKnife.bind(this)
        bindKeypadListeners()
        observeGlobalLayout()
        setupCodeError()
    }

    // Each digit button appends its own digit and backspace removes the last one. Length limits
    // and enter-button state are handled in appendDigit and deleteLastDigit, not here.
    private fun bindKeypadListeners() {
        button0.setOnClickListener { appendDigit("0") }
        button1.setOnClickListener { appendDigit("1") }
        button2.setOnClickListener { appendDigit("2") }
        button3.setOnClickListener { appendDigit("3") }
        button4.setOnClickListener { appendDigit("4") }
        button5.setOnClickListener { appendDigit("5") }
        button6.setOnClickListener { appendDigit("6") }
        button7.setOnClickListener { appendDigit("7") }
        button8.setOnClickListener { appendDigit("8") }
        button9.setOnClickListener { appendDigit("9") }
        buttonBackSpace.setOnClickListener { deleteLastDigit() }
    }

    // Sets the error text once at start-up and also installs the focus listener of the profile
    // mail field.
    private fun setupCodeError() {
        codeInputError.text = context.getString(R.string.auth_view_code_input_error)
        setupMailFocus()
    }

    // Deliberately empty. All redrawing goes through renderDisplayState and the setters.
    override fun refresh() {}

    // The only dispatcher from displayState to the show*State methods. The caller must set
    // displayState before calling it, or the previous step is drawn again.
    override fun renderDisplayState() {
        when (displayState) {
            DisplayState.INPUT_INFO -> showInputInfoState()
            DisplayState.CHECK_MAIL -> showCheckMailState()
            DisplayState.CHECK_CODE -> showCheckCodeState()
            DisplayState.MAIL_CONFIRMED -> showMailConfirmedState()
            DisplayState.PROFILE -> showProfileState()
        }
    }

    override fun setDefaultProfileImage() {
        val icon = BitmapUtils.getTintedDrawable(
            R.drawable.ic_user_profile,
            R.color.auth_view_user_profile_icon_color
        )
        profileImage.setImageDrawable(icon)
    }

    // The hint goes on the TextInputLayout two parents up, because the edit text sits inside that
    // layout's inner container; the cast throws if the layout file nests it differently. The text
    // is set before the watcher is added, so on the first call the initial name does not reach the
    // validator.
    override fun setupNameInput(name: String?, validator: (String) -> Unit) {
        @Suppress("Deprecation")
        (nameTextInput.parent.parent as TextInputLayout)
            .setHint(context.getString(R.string.auth_view_name_hint))

        nameTextInput.setText(name)
        observeText(nameTextInput, validator)
    }

    // The order matters: the mask is attached before setText so the initial phone is formatted,
    // and the validator watcher is added afterwards so that on the first call it sees only user
    // edits. When the empty field gains focus, the focus listener puts the prefix in so the user
    // starts typing after it.
    override fun setupPhoneInput(
        phone: String?,
        imeOption: Int,
        maskTemplate: String,
        validator: (String) -> Unit,
        prefix: String
    ) {
        @Suppress("Deprecation")
        (phoneTextInput.parent.parent as TextInputLayout)
            .setHint(context.getString(R.string.auth_view_phone_hint))

        phoneTextInput.imeOptions = imeOption
        phoneTextInput.setOnFocusChangeListener { _, hasFocus ->
            val text = phoneTextInput.text
            if (text != null && text.isEmpty() && hasFocus) {
                phoneTextInput.setText(prefix)
            }
        }

        applyPhoneMask(phoneTextInput, maskTemplate)
        phoneTextInput.setText(phone)
        observeText(phoneTextInput, validator)
    }

    // The visibility goes on the edit text itself, not on its container. showInputInfoState later
    // reads this flag to decide whether the mail container should appear.
    override fun setupMailInput(email: String?, active: Boolean, validator: (String) -> Unit) {
        @Suppress("Deprecation")
        (mailTextInput.parent.parent as TextInputLayout).setHint(context.getString(R.string.auth_view_email_hint))
        mailTextInput.setText(email)
        mailTextInput.visibility = if (active) VISIBLE else GONE
        observeText(mailTextInput, validator)
    }

    // Same pattern as setupNameInput, but for the name field of the profile step.
    override fun setupProfileNameInput(name: String?, validator: (String) -> Unit) {
        @Suppress("Deprecation")
        (profileNameTextInput.parent.parent as TextInputLayout)
            .setHint(context.getString(R.string.auth_view_name_hint))

        profileNameTextInput.setText(name)
        observeText(profileNameTextInput, validator)
    }

    // On the first call the mask is attached, the phone is set, and then the flag is raised and
    // the validator watcher added, so the initial value is not validated. On later calls only the
    // hint, the IME option and the text are updated, and the existing watcher does validate the
    // new text.
    override fun setupProfilePhoneInput(
        phone: String?,
        imeOption: Int,
        maskTemplate: String,
        validator: (String) -> Unit
    ) {
        @Suppress("Deprecation")
        (profilePhoneTextInput.parent.parent as TextInputLayout)
            .setHint(context.getString(R.string.auth_view_phone_hint))

        profilePhoneTextInput.imeOptions = imeOption
        if (!phoneMaskApplied) {
            applyPhoneMask(profilePhoneTextInput, maskTemplate)
        }
        profilePhoneTextInput.setText(phone)

        if (!phoneMaskApplied) {
            phoneMaskApplied = true
            observeText(profilePhoneTextInput, validator)
        }
    }

    override fun setMailConfirmedText(text: String?) {
        mailConfirmedTitle.text = text
    }

    // As in setupMailInput, the flag is the edit text's own visibility. showProfileState reads it
    // to decide whether the mail row and its icon are shown.
    override fun setupProfileMailInput(email: String?, active: Boolean, validator: (String) -> Unit) {
        @Suppress("Deprecation")
        (profileMailTextInput.parent.parent as TextInputLayout)
            .setHint(context.getString(R.string.auth_view_email_hint))

        profileMailTextInput.setText(email)
        profileMailTextInput.visibility = if (active) VISIBLE else GONE
        observeText(profileMailTextInput, validator)
    }

    // Makes the birthday field act as a tap target instead of a text field: the soft keyboard is
    // suppressed and ACTION_DOWN calls clickHandler. Every touch event hides the keyboard and
    // returns the result of performClick. The chosen dimension goes into the bottom padding slot,
    // while the top padding is replaced by compoundPaddingTop.
    override fun setupProfileBDayInput(
        bDay: String?,
        active: Boolean,
        clickHandler: () -> Unit
    ) {
        profileBDayTextInput.visibility = if (active) VISIBLE else GONE

        @Suppress("Deprecation")
        (profileBDayTextInput.parent.parent as TextInputLayout)
            .hint = context.getString(R.string.auth_view_b_day_hint)

        profileBDayTextInput.setText(bDay)
        profileBDayTextInput.showSoftInputOnFocus = false
        profileBDayTextInput.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                clickHandler()
            }
            hideSoftKeyboard(profileBDayTextInput)
            v.performClick()
        }

        // A filled birthday gets the smaller smallest_margin and an empty one gets normal_margin.
        val topPadding = if (!bDay.isNullOrEmpty()) {
            resources.getDimension(R.dimen.smallest_margin)
        } else {
            resources.getDimension(R.dimen.normal_margin)
        }

        profileBDayTextInput.setPadding(
            profileBDayTextInput.paddingLeft,
            profileBDayTextInput.compoundPaddingTop,
            profileBDayTextInput.paddingRight,
            topPadding.toInt()
        )
    }

    // The spinner is re-anchored before its visibility changes, so it appears over the right
    // widget; the anchor is moved even when show is false.
    override fun setProgressVisible(show: Boolean, mode: ProgressBarMode) {
        setProgressAnchor(mode)
        actionInProgress.visibility = if (show) VISIBLE else GONE
    }

    // observeParentLayout registers a new layout listener on every call, and nothing shown here
    // removes the earlier ones.
    override fun setProfileBitmap(
        image: Bitmap?,
        clickHandler: () -> Unit
    ) {
        profileImage.setImageBitmap(image)
        profileImage.setOnClickListener { clickHandler() }
        observeParentLayout()
    }

    // An empty or null rating clears both the text and the leading icon, so no orphan icon is left
    // behind.
    override fun setRating(rating: String?) {
        if (!rating.isNullOrEmpty()) {
            ratingView.text = rating
            ratingView.setCompoundDrawablesWithIntrinsicBounds(
                BitmapUtils.getDrawable(R.drawable.icon_rating_empty),
                null,
                null,
                null
            )
        } else {
            ratingView.text = null
            ratingView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }

    // The button is always left INVISIBLE here. Only showCodeRequestState, on an error in the code
    // step, makes it visible.
    override fun setupNextRequestButton(
        text: Int,
        enabled: Boolean,
        clickHandler: () -> Unit
    ) {
        nextRequestButton.setText(text)
        nextRequestButton.visibility = INVISIBLE
        nextRequestButton.isEnabled = enabled
        nextRequestButton.setOnClickListener { clickHandler() }
    }

    // Shows the checkbox unchecked and disabled and disables the start button, so sign-in cannot
    // start while the policy text failed to load.
    override fun onPrivacyPolicyLoadError() {
        Toast.makeText(
            context,
            R.string.auth_view_privacy_policy_load_error,
            Toast.LENGTH_SHORT
        ).show()
        acceptCheckBox.visibility = VISIBLE
        acceptCheckBox.isChecked = false
        acceptCheckBox.isEnabled = false
        startAuthButton.isEnabled = false
    }

    override fun setStartAuthButtonEnabled(enabled: Boolean) {
        startAuthButton.isEnabled = enabled
    }

    override fun markInfoChecked() {
        infoChecked = true
    }

    override fun allowStartAuth() {
        startAuthAllowed = true
    }

    override fun setupUpdateProfileButton(
        text: Int,
        enabled: Boolean,
        clickHandler: () -> Unit
    ) {
        // The text argument is a string resource id, resolved here through getText.
        updateProfile.text = context.getText(text)
        updateProfile.isEnabled = enabled
        updateProfile.setOnClickListener { clickHandler() }
    }

    override fun setupMailConfirmedButton(
        text: Int,
        enabled: Boolean,
        clickHandler: () -> Unit
    ) {
        mailConfirmedButton.setText(text)
        mailConfirmedButton.isEnabled = enabled
        mailConfirmedButton.setOnClickListener { clickHandler() }
    }

    // Works only when the view's context is an AppCompatActivity; for any other context nothing is
    // shown. The fragment replaces whatever occupies the privacy container, and its load result
    // comes back through onPrivacyPolicyLoaded or onPrivacyPolicyLoadError.
    override fun showPrivacyFragment() {
        val fragment = PrivacyPolicyFragment()
        fragment.setListener(this)

        val activity = context
        if (activity is AppCompatActivity) {
            activity.supportFragmentManager
                .beginTransaction()
                .replace(R.id.auth_view_privacy_content, fragment)
                .commit()
        }
    }

    // The validator gets every checked-state change, including the programmatic uncheck in
    // onPrivacyPolicyLoadError.
    override fun setupPrivacyCheckbox(validator: (Boolean) -> Unit) {
        acceptCheckBox.text = context.getText(R.string.privacy_policy_title)
        acceptCheckBox.setOnCheckedChangeListener { _, isChecked ->
            validator(isChecked)
        }
    }

    // A late load result is ignored once the screen has left the input step, so the checkbox does
    // not pop up over the code or profile widgets.
    override fun onPrivacyPolicyLoaded() {
        if (displayState != DisplayState.INPUT_INFO) return
        acceptCheckBox.visibility = VISIBLE
        acceptCheckBox.isEnabled = true
    }

    // Unlike setProfileBitmap, this also sets the row icons of the profile fields. Each call adds
    // another layout listener through observeParentLayout.
    override fun showProfileDrawable(
        drawable: Drawable?,
        clickHandler: () -> Unit
    ) {
        profileImage.setImageDrawable(drawable)
        profileImage.setOnClickListener { clickHandler() }
        setPlaceholderIcons()
        observeParentLayout()
    }

    override fun observeCode(): PublishSubject<String> = codeSubject

    // Passing true does not enable enter. Enter is enabled only by appendDigit or deleteLastDigit
    // when the code has four digits, so it always matches the code length. Backspace and enter are
    // dimmed to alpha 0.65 when disabled.
    override fun setCodeInputButtonsState(enabled: Boolean) {
        button0.isEnabled = enabled
        button1.isEnabled = enabled
        button2.isEnabled = enabled
        button3.isEnabled = enabled
        button4.isEnabled = enabled
        button5.isEnabled = enabled
        button6.isEnabled = enabled
        button7.isEnabled = enabled
        button8.isEnabled = enabled
        button9.isEnabled = enabled
        buttonBackSpace.isEnabled = enabled
        if (!enabled) buttonEnter.isEnabled = false
        buttonBackSpace.alpha = if (enabled) 1f else 0.65f
        buttonEnter.alpha = if (!enabled) 0.65f else 1f
    }

    // Enter starts disabled, and the handler reads code at click time. A null code is sent as an
    // empty string.
    override fun showEnterButton(clickHandler: (String) -> Unit, image: Drawable) {
        buttonEnter.setImageDrawable(image)
        buttonEnter.isEnabled = false
        buttonEnter.setOnClickListener { clickHandler(code ?: "") }
    }

    // Expects to be called with true and later with false. A call with false that was not preceded
    // by true restores enabled from the default false. The flag change keeps
    // updateProfileVisibility from showing the button while the request runs.
    override fun setProfileUpdateProgressState(active: Boolean) {
        hideKeyboard()
        updateProfile.apply {
            if (active) {
                profileButtonVisible = false
                visibility = INVISIBLE
                updateProfileWasEnabled = isEnabled
                isEnabled = false
            } else {
                profileButtonVisible = true
                visibility = VISIBLE
                isEnabled = updateProfileWasEnabled
            }
        }
    }

    // When progress ends the button always comes back enabled, whatever its state was before the
    // progress began.
    override fun setStartAuthProgressState(active: Boolean) {
        hideKeyboard()
        startAuthButton.apply {
            if (active) {
                visibility = INVISIBLE
                isEnabled = false
            } else {
                visibility = VISIBLE
                isEnabled = true
            }
        }
    }

    // A null text hides the header but keeps its space in the layout by using INVISIBLE.
    override fun setCodeSendMessage(text: String?) {
        codeInputHeader.text = text
        codeInputHeader.visibility = if (text != null) VISIBLE else INVISIBLE
    }

    // Outside the code step the countdown label is removed with GONE. Inside it, an empty or null
    // text makes the label INVISIBLE so the layout does not shift.
    override fun setTimeToNextRequest(text: String?) {
        if (displayState != DisplayState.CHECK_CODE) {
            codeNextRequest.visibility = GONE
            return
        }
        codeNextRequest.text = text
        codeNextRequest.visibility = if (!text.isNullOrEmpty()) VISIBLE else INVISIBLE
    }

    override fun setNextRequestProgressState(active: Boolean) {
        nextRequestButton.isEnabled = !active
    }

    // Applies only in the code step. An error resets the blink counters and starts the error text
    // at alpha 0 before animateCodeError runs. The resend button then takes this view's own
    // visibility and the given enabled state. A call without an error hides only the error text,
    // and outside the code step the resend button is removed.
    override fun showCodeRequestState(
        isError: Boolean,
        isEnabled: Boolean
    ) {
        if (displayState == DisplayState.CHECK_CODE) {
            if (isError) {
                codeErrorShown = false
                errorAttempts = 0
                codeInputError.alpha = 0f
                codeInputError.visibility = VISIBLE
                animateCodeError()
                nextRequestButton.visibility = visibility
                nextRequestButton.isEnabled = isEnabled
            } else {
                codeInputError.visibility = INVISIBLE
            }
        } else {
            nextRequestButton.visibility = GONE
        }
    }

    // Assumes the image holds a BitmapDrawable. If it holds another drawable type, such as one set
    // through setDefaultProfileImage or showProfileDrawable, or no drawable at all, the cast
    // throws.
    override fun getProfileImage(): Bitmap {
        profileImage.invalidate()
        val drawable = profileImage.drawable as BitmapDrawable
        return drawable.bitmap
    }

    // Only replaces the code and redraws the cells. It neither emits on codeSubject nor changes
    // the enter button.
    override fun setConfirmationCode(text: String?) {
        code = text
        renderCode()
    }

    override fun setMailConfirmedButtonState(enabled: Boolean) {
        mailConfirmedButton.isEnabled = enabled
    }

    override fun setTopBarTitle(title: String) {
        topBarView?.let { view ->
            view.setTitle(title)
            view.invalidateState()
        }
    }

    override fun setUpdateProfileButtonState(enabled: Boolean) {
        updateProfile.isEnabled = enabled
    }

    // An iconId of 0 leaves the title untouched; any other value is read as a string resource id
    // for the title. resetState runs before the new configuration and invalidateState runs last,
    // so the bar redraws with the final settings. onBack may be null, and then the back click does
    // nothing.
    override fun setupTopBar(
        topBarView: TopBarView,
        iconId: Int,
        onBack: ActionCallback?
    ) {
        this.topBarView = topBarView
        topBarView.setShouldShowTitle(true)
        if (iconId != 0) {
            topBarView.setTitle(topBarView.context.getString(iconId))
        }
        topBarView.resetState()
        topBarView.setBackgroundType(TopBarBackgroundType.WHITE)
        topBarView.setBackBackgroundType(TopBarBackgroundType.WHITE)
        topBarView.setClickListener {
            onBack?.call()
        }
        topBarView.setButtonsVisible(true, false)
        topBarView.invalidateState()
    }

    override fun showStartAuthButton(text: Int, clickHandler: () -> Unit) {
        startAuthButton.setText(text)
        startAuthButton.setOnClickListener { clickHandler() }
    }

    // A snackbar that is still visible is dismissed first, so errors replace each other instead of
    // queueing. The action button dismisses the snackbar it belongs to.
    override fun showError(text: String) {
        snackbar?.let {
            if (it.isShown) {
                it.dismiss()
            }
        }
        snackbar = Snackbar.make(rootLayout, text, Snackbar.LENGTH_SHORT)
        snackbar!!.setAction(R.string.app_error_dialog_btn) {
            snackbar!!.dismiss()
        }
        snackbar!!.show()
    }

    // Uses the container two parents above the name field and returns quietly if that is not a
    // View. Every call registers one more listener, and none are removed here.
    private fun observeParentLayout() {
        if (nameTextInput.parent.parent !is View) return
        (nameTextInput.parent.parent as View).let {
            val listener = GlobalLayoutListener(it, this)
            it.viewTreeObserver.addOnGlobalLayoutListener(listener)
        }
    }

    // A template is turned into a slot template by replacing every template symbol with the slot
    // symbol and then parsing it. A null template falls back to the preset Russian phone slots.
    // The resulting watcher is attached to the field, and repeated calls stack more watchers.
    private fun applyPhoneMask(et: TextInputEditText, template: String?) {
        val mask = if (template != null) {
            val placeholder = PhoneMaskSymbols.templateSymbol.toString()
            val replacement = PhoneMaskSymbols.slotSymbol.toString()
            val slotTemplate = template.replace(placeholder, replacement)
            SlotParser()
                .parse(slotTemplate)
        } else {
            PresetSlots.RUSSIAN_PHONE_NUMBER
        }

        val listener = DigitMask.of(mask)
        val formatTextWatcher = MaskWatcher(listener)
        formatTextWatcher.attachTo(et)
    }

    // Chooses one of three paths by what is visible now. If the mail-confirmed title is visible,
    // the form appears only after that title's hide animation ends. If the code underlines are
    // visible, it appears only after the last underline has hidden. Otherwise it is shown at once.
    // In every path the mail container follows the mail field's own visibility set by
    // setupMailInput.
    private fun showInputInfoState() {
        clearCode()
        VisibilityUtils.setVisible(mailConfirmedButton, false, null)
        VisibilityUtils.setVisible(codeInputHeader, false, null)
        VisibilityUtils.setVisible(actionInProgress, false, null)
        VisibilityUtils.setVisible(button0, false, null)
        VisibilityUtils.setVisible(button1, false, null)
        VisibilityUtils.setVisible(button2, false, null)
        VisibilityUtils.setVisible(button3, false, null)
        VisibilityUtils.setVisible(button4, false, null)
        VisibilityUtils.setVisible(button5, false, null)
        VisibilityUtils.setVisible(button6, false, null)
        VisibilityUtils.setVisible(button7, false, null)
        VisibilityUtils.setVisible(button8, false, null)
        VisibilityUtils.setVisible(button9, false, null)
        VisibilityUtils.setVisible(buttonEnter, false, null)
        VisibilityUtils.setVisible(buttonBackSpace, false, null)
        VisibilityUtils.setVisible(codeInput0, false, null)
        VisibilityUtils.setVisible(codeInput1, false, null)
        VisibilityUtils.setVisible(codeInput2, false, null)
        VisibilityUtils.setVisible(codeInput3, false, null)
        VisibilityUtils.setVisible(codeInputError, false, null)
        VisibilityUtils.setVisible(nextRequestButton, false, null)
        VisibilityUtils.setVisible(codeNextRequest, false)
        VisibilityUtils.setVisible(profileImage, false, null)
        VisibilityUtils.setVisible(ratingView, false, null)
        VisibilityUtils.setVisible(shadowView, false, null)
        VisibilityUtils.setVisible(nameImageView, false, null)
        VisibilityUtils.setVisible(phoneImageView, false, null)
        VisibilityUtils.setVisible(mailImageView, false, null)
        VisibilityUtils.setVisible(bDayImageView, false, null)
        VisibilityUtils.setVisible(profileNameTextInput.parent.parent as View, false, null)
        VisibilityUtils.setVisible(profilePhoneTextInput.parent.parent as View, false, null)
        VisibilityUtils.setVisible(profileMailTextInput.parent.parent as View, false, null)
        VisibilityUtils.setVisible(profileBDayTextInput.parent.parent as View, false, null)
        VisibilityUtils.setVisible(updateProfile, false, null)

        if (mailConfirmedTitle.visibility == VISIBLE) {
            VisibilityUtils.setVisible(codeInputUnderline0, false, null)
            VisibilityUtils.setVisible(codeInputUnderline1, false, null)
            VisibilityUtils.setVisible(codeInputUnderline2, false, null)
            VisibilityUtils.setVisible(codeInputUnderline3, false, null)
            VisibilityUtils.setVisible(mailConfirmed, false, null)
            VisibilityUtils.setVisible(
                mailConfirmedTitle,
                false,
                object : AnimationCallbacks.AnimationCallback {
                    override fun onEnd() {
                        VisibilityUtils.setVisible(nameTextInput.parent.parent as View, true, null)
                        VisibilityUtils.setVisible(phoneTextInput.parent.parent as View, true, null)
                        if (mailTextInput.visibility == VISIBLE) {
                            VisibilityUtils.setVisible(mailTextInput.parent.parent as View, true, null)
                        } else {
                            VisibilityUtils.setVisible(mailTextInput.parent.parent as View, false, null)
                        }
                        VisibilityUtils.setVisible(startAuthButton, true, null)
                        VisibilityUtils.setVisible(acceptCheckBox, true, null)
                        VisibilityUtils.setVisible(webViewFrame, true, null)
                    }
                }
            )
        } else if (codeInputUnderline0.visibility == VISIBLE) {
            VisibilityUtils.setVisible(codeInputUnderline0, false, null)
            VisibilityUtils.setVisible(codeInputUnderline1, false, null)
            VisibilityUtils.setVisible(codeInputUnderline2, false, null)
            VisibilityUtils.setVisible(
                codeInputUnderline3,
                false,
                object : AnimationCallbacks.AnimationCallback {
                    override fun onEnd() {
                        VisibilityUtils.setVisible(nameTextInput.parent.parent as View, true, null)
                        VisibilityUtils.setVisible(phoneTextInput.parent.parent as View, true, null)
                        if (mailTextInput.visibility == VISIBLE) {
                            VisibilityUtils.setVisible(mailTextInput.parent.parent as View, true, null)
                        } else {
                            VisibilityUtils.setVisible(mailTextInput.parent.parent as View, false, null)
                        }
                        VisibilityUtils.setVisible(startAuthButton, true, null)
                        VisibilityUtils.setVisible(acceptCheckBox, true, null)
                        VisibilityUtils.setVisible(webViewFrame, true, null)
                    }
                }
            )
        } else {
            VisibilityUtils.setVisible(nameTextInput.parent.parent as View, true, null)
            VisibilityUtils.setVisible(phoneTextInput.parent.parent as View, true, null)
            if (mailTextInput.visibility == VISIBLE) {
                VisibilityUtils.setVisible(mailTextInput.parent.parent as View, true, null)
            } else {
                VisibilityUtils.setVisible(mailTextInput.parent.parent as View, false, null)
            }
            VisibilityUtils.setVisible(startAuthButton, true, null)
            VisibilityUtils.setVisible(acceptCheckBox, true, null)
            VisibilityUtils.setVisible(webViewFrame, true, null)
            VisibilityUtils.setVisible(codeInputUnderline0, false, null)
            VisibilityUtils.setVisible(codeInputUnderline1, false, null)
            VisibilityUtils.setVisible(codeInputUnderline2, false, null)
            VisibilityUtils.setVisible(codeInputUnderline3, false, null)
        }
    }

    // Clears the code and the keyboard, hides every other group, and shows the title and confirm
    // button only after the mail icon has finished hiding.
    private fun showCheckMailState() {
        clearCode()
        hideKeyboard()
        VisibilityUtils.setVisible(actionInProgress, false, null)
        VisibilityUtils.setVisible(profileImage, false, null)
        VisibilityUtils.setVisible(ratingView, false, null)
        VisibilityUtils.setVisible(shadowView, false, null)
        VisibilityUtils.setVisible(nameImageView, false, null)
        VisibilityUtils.setVisible(phoneImageView, false, null)
        VisibilityUtils.setVisible(mailImageView, false, null)
        VisibilityUtils.setVisible(bDayImageView, false, null)
        VisibilityUtils.setVisible(profileNameTextInput.parent.parent as View, false, null)
        VisibilityUtils.setVisible(profilePhoneTextInput.parent.parent as View, false, null)
        VisibilityUtils.setVisible(profileMailTextInput.parent.parent as View, false, null)
        VisibilityUtils.setVisible(profileBDayTextInput.parent.parent as View, false, null)
        VisibilityUtils.setVisible(nameTextInput.parent.parent as View, false, null)
        VisibilityUtils.setVisible(phoneTextInput.parent.parent as View, false, null)
        VisibilityUtils.setVisible(mailTextInput.parent.parent as View, false, null)
        VisibilityUtils.setVisible(startAuthButton, false, null)
        VisibilityUtils.setVisible(acceptCheckBox, false, null)
        VisibilityUtils.setVisible(webViewFrame, false, null)
        VisibilityUtils.setVisible(button0, false, null)
        VisibilityUtils.setVisible(button1, false, null)
        VisibilityUtils.setVisible(button2, false, null)
        VisibilityUtils.setVisible(button3, false, null)
        VisibilityUtils.setVisible(button4, false, null)
        VisibilityUtils.setVisible(button5, false, null)
        VisibilityUtils.setVisible(button6, false, null)
        VisibilityUtils.setVisible(button7, false, null)
        VisibilityUtils.setVisible(button8, false, null)
        VisibilityUtils.setVisible(button9, false, null)
        VisibilityUtils.setVisible(buttonEnter, false, null)
        VisibilityUtils.setVisible(buttonBackSpace, false, null)
        VisibilityUtils.setVisible(codeInput0, false, null)
        VisibilityUtils.setVisible(codeInput1, false, null)
        VisibilityUtils.setVisible(codeInput2, false, null)
        VisibilityUtils.setVisible(codeInput3, false, null)
        VisibilityUtils.setVisible(codeInputError, false, null)
        VisibilityUtils.setVisible(nextRequestButton, false, null)
        VisibilityUtils.setVisible(codeNextRequest, false, null)
        VisibilityUtils.setVisible(updateProfile, false, null)
        VisibilityUtils.setVisible(codeInputUnderline0, false, null)
        VisibilityUtils.setVisible(codeInputUnderline1, false, null)
        VisibilityUtils.setVisible(codeInputUnderline2, false, null)
        VisibilityUtils.setVisible(codeInputUnderline3, false, null)
        VisibilityUtils.setVisible(
            mailConfirmed,
            false,
            object : AnimationCallbacks.AnimationCallback {
                override fun onEnd() {
                    VisibilityUtils.setVisible(mailConfirmedTitle, true, null)
                    VisibilityUtils.setVisible(mailConfirmedButton, true, null)
                }
            }
        )
    }

    // Unlike the other steps, this does not clear the code. The code widgets appear only after the
    // mail icon has hidden, and the small-device text sizes are applied after backspace, the last
    // button, has been shown, so the resizing acts on widgets that are already visible.
    private fun showCheckCodeState() {
        VisibilityUtils.setVisible(actionInProgress, false, null)
        VisibilityUtils.setVisible(profileImage, false, null)
        VisibilityUtils.setVisible(ratingView, false, null)
        VisibilityUtils.setVisible(shadowView, false, null)
        VisibilityUtils.setVisible(mailConfirmedTitle, false, null)
        VisibilityUtils.setVisible(nameImageView, false, null)
        VisibilityUtils.setVisible(phoneImageView, false, null)
        VisibilityUtils.setVisible(mailImageView, false, null)
        VisibilityUtils.setVisible(bDayImageView, false, null)
        VisibilityUtils.setVisible(profileNameTextInput.parent.parent as View, false, null)
        VisibilityUtils.setVisible(profilePhoneTextInput.parent.parent as View, false, null)
        VisibilityUtils.setVisible(profileMailTextInput.parent.parent as View, false, null)
        VisibilityUtils.setVisible(profileBDayTextInput.parent.parent as View, false, null)
        VisibilityUtils.setVisible(nameTextInput.parent.parent as View, false, null)
        VisibilityUtils.setVisible(phoneTextInput.parent.parent as View, false, null)
        VisibilityUtils.setVisible(mailTextInput.parent.parent as View, false, null)
        VisibilityUtils.setVisible(updateProfile, false, null)
        VisibilityUtils.setVisible(webViewFrame, false, null)
        VisibilityUtils.setVisible(mailConfirmedButton, false, null)
        VisibilityUtils.setVisible(startAuthButton, false, null)
        VisibilityUtils.setVisible(acceptCheckBox, false, null)

        VisibilityUtils.setVisible(
            mailConfirmed,
            false,
            object : AnimationCallbacks.AnimationCallback {
                override fun onEnd() {
                    VisibilityUtils.setVisible(codeInputHeader, true, null)
                    VisibilityUtils.setVisible(codeInput0, true, null)
                    VisibilityUtils.setVisible(codeInput1, true, null)
                    VisibilityUtils.setVisible(codeInput2, true, null)
                    VisibilityUtils.setVisible(codeInput3, true, null)
                    VisibilityUtils.setVisible(codeInputError, false)
                    VisibilityUtils.setVisible(codeInputUnderline0, true, null)
                    VisibilityUtils.setVisible(codeInputUnderline1, true, null)
                    VisibilityUtils.setVisible(codeInputUnderline2, true, null)
                    VisibilityUtils.setVisible(codeInputUnderline3, true, null)
                    VisibilityUtils.setVisible(nextRequestButton, false)
                    VisibilityUtils.setVisible(codeNextRequest, false)
                    VisibilityUtils.setVisible(keyboardShadowView, true, null)
                    VisibilityUtils.setVisible(button0, true, null)
                    VisibilityUtils.setVisible(button1, true, null)
                    VisibilityUtils.setVisible(button2, true, null)
                    VisibilityUtils.setVisible(button3, true, null)
                    VisibilityUtils.setVisible(button4, true, null)
                    VisibilityUtils.setVisible(button5, true, null)
                    VisibilityUtils.setVisible(button6, true, null)
                    VisibilityUtils.setVisible(button7, true, null)
                    VisibilityUtils.setVisible(button8, true, null)
                    VisibilityUtils.setVisible(button9, true, null)
                    VisibilityUtils.setVisible(buttonEnter, true, null)
                    VisibilityUtils.setVisible(
                        buttonBackSpace,
                        true,
                        object : AnimationCallbacks.AnimationCallback {
                            override fun onEnd() {
                                applySmallDeviceTextSizes()
                            }
                        }
                    )
                }
            }
        )
    }

    // Runs as a chain: after the last underline hides, the title and button appear, then the mail
    // icon; once the icon is shown, its drawable is started if it is Animatable, so the animation
    // plays only when it can be seen.
    private fun showMailConfirmedState() {
        clearCode()
        hideKeyboard()
        VisibilityUtils.setVisible(actionInProgress, false, null)
        VisibilityUtils.setVisible(profileImage, false, null)
        VisibilityUtils.setVisible(ratingView, false, null)
        VisibilityUtils.setVisible(shadowView, false, null)
        VisibilityUtils.setVisible(nameImageView, false, null)
        VisibilityUtils.setVisible(phoneImageView, false, null)
        VisibilityUtils.setVisible(mailImageView, false, null)
        VisibilityUtils.setVisible(bDayImageView, false, null)
        VisibilityUtils.setVisible(profileNameTextInput.parent.parent as View, false, null)
        VisibilityUtils.setVisible(profilePhoneTextInput.parent.parent as View, false, null)
        VisibilityUtils.setVisible(profileMailTextInput.parent.parent as View, false, null)
        VisibilityUtils.setVisible(profileBDayTextInput.parent.parent as View, false, null)
        VisibilityUtils.setVisible(nameTextInput.parent.parent as View, false, null)
        VisibilityUtils.setVisible(phoneTextInput.parent.parent as View, false, null)
        VisibilityUtils.setVisible(mailTextInput.parent.parent as View, false, null)
        VisibilityUtils.setVisible(startAuthButton, false, null)
        VisibilityUtils.setVisible(acceptCheckBox, false, null)
        VisibilityUtils.setVisible(webViewFrame, false, null)
        VisibilityUtils.setVisible(button0, false, null)
        VisibilityUtils.setVisible(button1, false, null)
        VisibilityUtils.setVisible(button2, false, null)
        VisibilityUtils.setVisible(button3, false, null)
        VisibilityUtils.setVisible(button4, false, null)
        VisibilityUtils.setVisible(button5, false, null)
        VisibilityUtils.setVisible(button6, false, null)
        VisibilityUtils.setVisible(button7, false, null)
        VisibilityUtils.setVisible(button8, false, null)
        VisibilityUtils.setVisible(button9, false, null)
        VisibilityUtils.setVisible(buttonEnter, false, null)
        VisibilityUtils.setVisible(buttonBackSpace, false, null)
        VisibilityUtils.setVisible(codeInput0, false, null)
        VisibilityUtils.setVisible(codeInput1, false, null)
        VisibilityUtils.setVisible(codeInput2, false, null)
        VisibilityUtils.setVisible(codeInput3, false, null)
        VisibilityUtils.setVisible(codeInputError, false, null)
        VisibilityUtils.setVisible(nextRequestButton, false, null)
        VisibilityUtils.setVisible(codeNextRequest, false, null)
        VisibilityUtils.setVisible(updateProfile, false, null)
        VisibilityUtils.setVisible(codeInputUnderline0, false, null)
        VisibilityUtils.setVisible(codeInputUnderline1, false, null)
        VisibilityUtils.setVisible(codeInputUnderline2, false, null)
        VisibilityUtils.setVisible(
            codeInputUnderline3,
            false,
            object : AnimationCallbacks.AnimationCallback {
                override fun onEnd() {
                    VisibilityUtils.setVisible(mailConfirmedTitle, true, null)
                    VisibilityUtils.setVisible(mailConfirmedButton, true, null)
                    VisibilityUtils.setVisible(
                        mailConfirmed,
                        true,
                        object : AnimationCallbacks.AnimationCallback {
                            override fun onEnd() {
                                val drawable = mailConfirmed.drawable
                                if (drawable is Animatable) {
                                    val anim = mailConfirmed.drawable as Animatable
                                    anim.start()
                                }
                            }
                        }
                    )
                }
            }
        )
    }

    // A visible code header means the screen is coming from the code step. In that case the code
    // widgets are hidden, and the profile rows appear only after the keyboard shadow has hidden.
    // Otherwise the rows are shown directly. In both paths the mail and birthday rows depend on
    // the visibility of their own edit texts, and the name margin is reset only after the birthday
    // row has been shown, when there is one.
    private fun showProfileState() {
        clearCode()
        if (codeInputHeader.visibility == VISIBLE) {
            VisibilityUtils.setVisible(codeInputHeader, false, null)
            VisibilityUtils.setVisible(codeInputUnderline0, false, null)
            VisibilityUtils.setVisible(codeInputUnderline1, false, null)
            VisibilityUtils.setVisible(codeInputUnderline2, false, null)
            VisibilityUtils.setVisible(codeInputUnderline3, false, null)
            VisibilityUtils.setVisible(codeInput0, false, null)
            VisibilityUtils.setVisible(codeInput1, false, null)
            VisibilityUtils.setVisible(codeInput2, false, null)
            VisibilityUtils.setVisible(codeInput3, false, null)
            VisibilityUtils.setVisible(button0, false, null)
            VisibilityUtils.setVisible(button1, false, null)
            VisibilityUtils.setVisible(button2, false, null)
            VisibilityUtils.setVisible(button3, false, null)
            VisibilityUtils.setVisible(button4, false, null)
            VisibilityUtils.setVisible(button5, false, null)
            VisibilityUtils.setVisible(button6, false, null)
            VisibilityUtils.setVisible(button7, false, null)
            VisibilityUtils.setVisible(button8, false, null)
            VisibilityUtils.setVisible(button9, false, null)
            VisibilityUtils.setVisible(buttonEnter, false, null)
            VisibilityUtils.setVisible(buttonBackSpace, false, null)
            VisibilityUtils.setVisible(codeNextRequest, false, null)
            VisibilityUtils.setVisible(nextRequestButton, false, null)
            VisibilityUtils.setVisible(mailConfirmed, false, null)
            VisibilityUtils.setVisible(mailConfirmedTitle, false, null)
            VisibilityUtils.setVisible(mailConfirmedButton, false, null)
            VisibilityUtils.setVisible(
                keyboardShadowView,
                false,
                object : AnimationCallbacks.AnimationCallback {
                    override fun onEnd() {
                        VisibilityUtils.setVisible(actionInProgress, false, null)
                        VisibilityUtils.setVisible(profileImage, true, null)
                        VisibilityUtils.setVisible(ratingView, true, null)
                        VisibilityUtils.setVisible(shadowView, true, null)
                        VisibilityUtils.setVisible(nameImageView, true, null)
                        VisibilityUtils.setVisible(phoneImageView, true, null)
                        if (profileMailTextInput.visibility != GONE) {
                            VisibilityUtils.setVisible(mailImageView, true, null)
                        }
                        if (profileBDayTextInput.visibility != GONE) {
                            VisibilityUtils.setVisible(bDayImageView, true, null)
                        }
                        VisibilityUtils.setVisible(profileNameTextInput.parent.parent as View, true, null)
                        VisibilityUtils.setVisible(profilePhoneTextInput.parent.parent as View, true, null)
                        if (profileMailTextInput.visibility != GONE) {
                            VisibilityUtils.setVisible(profileMailTextInput.parent.parent as View, true, null)
                        }
                        if (profileBDayTextInput.visibility != GONE) {
                            VisibilityUtils.setVisible(
                                profileBDayTextInput.parent.parent as View,
                                true,
                                object : AnimationCallbacks.AnimationCallback {
                                    override fun onEnd() {
                                        resetProfileNameMargin()
                                    }
                                }
                            )
                        } else {
                            resetProfileNameMargin()
                        }
                    }
                }
            )
        } else {
            VisibilityUtils.setVisible(actionInProgress, false, null)
            VisibilityUtils.setVisible(profileImage, true, null)
            VisibilityUtils.setVisible(ratingView, true, null)
            VisibilityUtils.setVisible(shadowView, true, null)
            VisibilityUtils.setVisible(nameImageView, true, null)
            VisibilityUtils.setVisible(phoneImageView, true, null)
            if (profileMailTextInput.visibility != GONE) {
                VisibilityUtils.setVisible(mailImageView, true, null)
                VisibilityUtils.setVisible(profileMailTextInput.parent.parent as View, true, null)
            } else {
                VisibilityUtils.setVisible(mailImageView, false, null)
                VisibilityUtils.setVisible(profileMailTextInput.parent.parent as View, false, null)
            }

            if (profileBDayTextInput.visibility != GONE) {
                VisibilityUtils.setVisible(bDayImageView, true, null)
                VisibilityUtils.setVisible(profileBDayTextInput.parent.parent as View, true, null)
            } else {
                VisibilityUtils.setVisible(bDayImageView, false, null)
                VisibilityUtils.setVisible(profileBDayTextInput.parent.parent as View, false, null)
            }
            VisibilityUtils.setVisible(profileNameTextInput.parent.parent as View, true, null)
            VisibilityUtils.setVisible(profilePhoneTextInput.parent.parent as View, true, null)
            if (profileBDayTextInput.visibility != GONE) {
                VisibilityUtils.setVisible(
                    profileBDayTextInput.parent.parent as View,
                    true,
                    object : AnimationCallbacks.AnimationCallback {
                        override fun onEnd() {
                            resetProfileNameMargin()
                        }
                    }
                )
            } else {
                resetProfileNameMargin()
            }
            VisibilityUtils.setVisible(mailConfirmed, false, null)
            VisibilityUtils.setVisible(mailConfirmedTitle, false, null)
            VisibilityUtils.setVisible(mailConfirmedButton, false, null)
        }
    }

    // Drops the last digit and redraws. For example, "1234" becomes "123", and enter is disabled
    // because the length is no longer 4. A null or empty code only disables enter.
    private fun deleteLastDigit() {
        if (!code.isNullOrEmpty()) {
            code = code?.substring(0, code!!.length - 1)
            buttonEnter.isEnabled = code?.length == 4
            renderCode()
        } else {
            buttonEnter.isEnabled = false
        }
    }

    // Joins all four sides of the spinner to the same sides of the target with zero margin. This
    // centres the spinner over the target's bounds whenever the spinner is smaller than the
    // target.
    private fun applyProgressConstraints(constraints: ConstraintSet, target: Int) {
        constraints.connect(
            R.id.auth_view_user_info_load_progress,
            ConstraintSet.START,
            target,
            ConstraintSet.START,
            0
        )
        constraints.connect(
            R.id.auth_view_user_info_load_progress,
            ConstraintSet.TOP,
            target,
            ConstraintSet.TOP,
            0
        )
        constraints.connect(
            R.id.auth_view_user_info_load_progress,
            ConstraintSet.END,
            target,
            ConstraintSet.END,
            0
        )
        constraints.connect(
            R.id.auth_view_user_info_load_progress,
            ConstraintSet.BOTTOM,
            target,
            ConstraintSet.BOTTOM,
            0
        )
    }

    // Clones the current constraints of the root layout, so all other constraints are kept, then
    // edits only the spinner's sides, applies the result and asks for a new layout.
    private fun setProgressAnchor(mode: ProgressBarMode) {
        val constraints = ConstraintSet()
        constraints.clone(rootLayout)

        when (mode) {
            ProgressBarMode.CLIENT_INFO,
            ProgressBarMode.NONE -> {
                applyProgressConstraints(constraints, R.id.root)
            }

            ProgressBarMode.START_AUTH -> {
                applyProgressConstraints(constraints, R.id.auth_view_start_auth)
            }

            ProgressBarMode.NEXT_REQUEST -> {
                applyProgressConstraints(constraints, R.id.auth_view_end_auth)
            }

            ProgressBarMode.PROFILE_UPDATE -> {
                applyProgressConstraints(constraints, R.id.auth_view_update_profile)
            }

            ProgressBarMode.MAIL_CONFIRMED -> {
                applyProgressConstraints(constraints, R.id.auth_view_mail_confirmed_button)
            }
        }

        constraints.applyTo(rootLayout)
        rootLayout.requestLayout()
    }

    // Digits beyond the fourth are ignored. For example, "12" plus "3" gives "123" with enter
    // disabled; adding "4" gives "1234", enables enter and emits "1234" on codeSubject; a fifth
    // digit changes nothing until backspace is used.
    private fun appendDigit(digit: String) {
        if (code == null) code = ""
        if (code!!.length < 4) {
            code += digit
            buttonEnter.isEnabled = code?.length == 4
            renderCode()

            if (code!!.length == 4) {
                codeSubject.onNext(code ?: "")
            }
        }
    }

    // The code's characters are spread over the four cells in order. For example, "12" is padded
    // to "1", "2", " ", " ", so stale digits left in the last two cells are replaced by blanks.
    private fun renderCode() {
        if (code.isNullOrEmpty()) {
            codeInput0.text = null
            codeInput1.text = null
            codeInput2.text = null
            codeInput3.text = null
        } else {
            val chars = code!!.toCharArray().toMutableList()
            // Pad with spaces so every one of the four cells gets a value
            while (chars.size < 4) {
                chars.add(' ')
            }
            for ((index, c) in chars.iterator().withIndex()) {
                when (index) {
                    0 -> codeInput0.text = c.toString()
                    1 -> codeInput1.text = c.toString()
                    2 -> codeInput2.text = c.toString()
                    3 -> codeInput3.text = c.toString()
                }
            }
        }
    }

    // Resets both the value and the cells. It does not change the enter button.
    private fun clearCode() {
        code = null
        codeInput0.text = null
        codeInput1.text = null
        codeInput2.text = null
        codeInput3.text = null
    }

    // Starting with codeErrorShown false and the counter at 0, steps 0 to 4 animate the alpha to
    // 0, 1, 0, 1, 0, each over 150 ms. The error text therefore blinks twice in about 750 ms. When
    // the counter reaches 5, the text is made INVISIBLE. Each step starts the next one from the
    // end callback of the view's shared animator.
    private fun animateCodeError() {
        if (errorAttempts <= 4) {
            codeInputError.animate()
                .alpha(if (codeErrorShown) 1f else 0f)
                .setDuration(150)
                .setInterpolator(AccelerateInterpolator())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        codeErrorShown = !codeErrorShown
                        errorAttempts++
                        animateCodeError()
                    }
                })
                .start()
        } else {
            codeInputError.visibility = INVISIBLE
        }
    }

    // Every call adds a new watcher and none are ever removed, so calling the same setup method
    // again on a field adds another validator call per edit.
    private fun observeText(
        textInput: TextInputEditText,
        validator: (String) -> Unit
    ) {
        textInput.addTextChangedListener(TextWatcherAdapter(validator))
    }

    // Treats the keyboard as open when ChatView.windowHeight minus this view's height is greater
    // than ChatView.keyboardThreshold. While the view is not shown, the lambda returns early, so
    // neither keyboardOpen nor the update button changes. The listener stays registered for the
    // life of the view.
    private fun observeGlobalLayout() {
        val listener = OnGlobalLayoutListener {
            val keyboardOpenState = when {
                ChatView.windowHeight - height > ChatView.keyboardThreshold -> {
                    if (!isShown) return@OnGlobalLayoutListener
                    true
                }

                else -> {
                    if (!isShown) return@OnGlobalLayoutListener
                    false
                }
            }
            updateProfileVisibility(keyboardOpenState)
            keyboardOpen = keyboardOpenState
        }
        viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    // Runs only on small devices. getDimension returns pixels, so the size is applied with
    // COMPLEX_UNIT_PX to avoid scaling it a second time.
    private fun applySmallDeviceTextSizes() {
        if (!DimensionConverter.isSmallDevice()) return
        val size =
            resources.getDimension(R.dimen.auth_code_keyboard_text_size_for_small_dev)
        button0.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        button3.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        button4.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        button5.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        button6.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        button7.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        button8.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        button9.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)

        applySmallUnderlineWidth(codeInputUnderline0)
        applySmallUnderlineWidth(codeInputUnderline1)
        applySmallUnderlineWidth(codeInputUnderline2)
        applySmallUnderlineWidth(codeInputUnderline3)
        applySmallMargin(codeInput0)
        applySmallMargin(codeInput1)
        applySmallMargin(codeInput2)
        applySmallMargin(codeInput3)
        applyNextRequestMargin()
    }

    // Narrows an underline to the small-device width. Views that have no layout params yet are
    // skipped.
    private fun applySmallUnderlineWidth(view: View) {
        if (!DimensionConverter.isSmallDevice()) return
        val width =
            resources.getDimension(R.dimen.auth_code_input_underline_width_small_dev).toInt()
        view.layoutParams?.let {
            it.width = width
            view.layoutParams = it
            view.requestLayout()
        }
    }

    // Sets the top margin to small_margin on small devices. The cast throws if the view's layout
    // params are not MarginLayoutParams.
    private fun applySmallMargin(view: View) {
        if (!DimensionConverter.isSmallDevice()) return
        val margin = resources.getDimension(R.dimen.small_margin).toInt()
        view.layoutParams?.let {
            (it as ViewGroup.MarginLayoutParams).topMargin = margin
            view.layoutParams = it
            view.requestLayout()
        }
    }

    // Runs after the profile rows are shown. On small devices it removes the top margin of the
    // profile name field.
    private fun resetProfileNameMargin() {
        if (!DimensionConverter.isSmallDevice()) return
        profileNameTextInput.layoutParams?.let {
            (it as ViewGroup.MarginLayoutParams).topMargin = 0
            profileNameTextInput.layoutParams = it
            profileNameTextInput.requestLayout()
        }
    }

    // Removes the top margin of the resend button on small devices and then asks the whole root
    // layout for a new layout.
    private fun applyNextRequestMargin() {
        if (!DimensionConverter.isSmallDevice()) return
        nextRequestButton.layoutParams?.let {
            (it as ViewGroup.MarginLayoutParams).topMargin = 0
            nextRequestButton.layoutParams = it
        }
        rootLayout.requestLayout()
    }

    // Acts only in the profile step. An open keyboard removes the update button with GONE and a
    // closed keyboard shows it. While profileButtonVisible is false the current visibility is
    // kept, so the INVISIBLE state set during progress survives keyboard changes.
    private fun updateProfileVisibility(state: Boolean) {
        if (displayState != DisplayState.PROFILE) return
        updateProfile.visibility = if (state) {
            if (profileButtonVisible) GONE else updateProfile.visibility
        } else {
            if (profileButtonVisible) VISIBLE else updateProfile.visibility
        }
    }

    // Loads the fixed icons of the four profile rows. Whether they are visible is decided by
    // showProfileState.
    private fun setPlaceholderIcons() {
        nameImageView.setImageResource(R.drawable.ic_auth_view_user_name)
        phoneImageView.setImageResource(R.drawable.ic_auth_view_user_phone)
        mailImageView.setImageResource(R.drawable.ic_auth_view_user_mail)
        bDayImageView.setImageResource(R.drawable.ic_auth_view_user_b_day)
    }

    // When focus is lost, an empty mail field gets small_margin as its bottom padding and a filled
    // one gets smallest_margin. When focus is gained, the padding is always smallest_margin. Both
    // branches ask for the soft keyboard unless the layout listener already reports it open.
    private fun setupMailFocus() {
        profileMailTextInput.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                if (profileMailTextInput.text.toString() == "") {
                    profileMailTextInput.setPadding(
                        profileMailTextInput.paddingLeft,
                        profileMailTextInput.paddingTop,
                        profileMailTextInput.paddingRight,
                        context.resources.getDimension(R.dimen.small_margin).toInt()
                    )
                } else {
                    profileMailTextInput.setPadding(
                        profileMailTextInput.paddingLeft,
                        profileMailTextInput.paddingTop,
                        profileMailTextInput.paddingRight,
                        context.resources.getDimension(R.dimen.smallest_margin).toInt()
                    )
                }
                if (!keyboardOpen) {
                    showSoftKeyboard(profileMailTextInput)
                }
            } else {
                profileMailTextInput.setPadding(
                    profileMailTextInput.paddingLeft,
                    profileMailTextInput.paddingTop,
                    profileMailTextInput.paddingRight,
                    context.resources.getDimension(R.dimen.smallest_margin).toInt()
                )
                if (!keyboardOpen) {
                    showSoftKeyboard(profileMailTextInput)
                }
            }
        }
    }

    // Hides the keyboard through whichever of the three form inputs has focus. Otherwise,
    // including when a profile field has focus, it hides it through this view itself.
    override fun hideKeyboard() {
        val editText = when {
            nameTextInput.hasFocus() -> nameTextInput
            phoneTextInput.hasFocus() -> phoneTextInput
            mailTextInput.hasFocus() -> mailTextInput
            else -> {
                hideSoftKeyboard(this)
                return
            }
        }
        hideSoftKeyboard(editText)
    }

    companion object
}
