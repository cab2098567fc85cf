/*
 * Declares what a presenter can call on the auth screen's view: setters for texts, inputs and
 * buttons, switches for enabled and progress state, and screens to open. Input travels back to the
 * caller through the validator and click lambdas passed to the setup methods. The confirmation
 * code comes back through the subject from observeCode. No call order is fixed here; that is left
 * to the implementing view.
 */
package app.authscreen

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import ru.zenrenix.taxophone.ui.auth.AuthView
import ru.zenrenix.taxophone.view.view.main_menu.TopBarView

import io.reactivex.subjects.PublishSubject

import topbar.ActionCallback

/**
 * View side of the auth flow: methods that render display state, inputs, buttons, progress and
 * errors.
 */
interface AuthViewContract {
    var displayState: AuthView.DisplayState

    fun refresh()

    fun renderDisplayState()

    fun setCodeSendMessage(text: String?)

    fun setTimeToNextRequest(text: String?)

    fun getProfileImage(): Bitmap

    fun setRating(rating: String?)

    fun setMailConfirmedText(text: String?)

    /**
     * A PublishSubject replays nothing, so a subscriber sees only codes emitted after it
     * subscribes. It is also an Observer, so any holder can push values into it.
     */
    fun observeCode(): PublishSubject<String>

    fun markInfoChecked()

    fun setConfirmationCode(text: String?)

    /**
     * The button text is an Int here and in the other button setups, while the plain text setters
     * take nullable Strings.
     */
    fun showStartAuthButton(text: Int, clickHandler: () -> Unit)

    fun setupNextRequestButton(text: Int, enabled: Boolean, clickHandler: () -> Unit)

    fun setupMailInput(email: String?, active: Boolean, validator: (String) -> Unit)

    fun setupMailConfirmedButton(text: Int, enabled: Boolean, clickHandler: () -> Unit)

    fun setupNameInput(name: String?, validator: (String) -> Unit)

    /**
     * Only this phone setup takes a prefix; setupProfilePhoneInput has the same other parameters
     * without it.
     */
    fun setupPhoneInput(phone: String?, imeOption: Int, maskTemplate: String, validator: (String) -> Unit, prefix: String)

    // The progress mode defaults to NONE.
    fun setProgressVisible(show: Boolean, mode: AuthView.ProgressBarMode = AuthView.ProgressBarMode.NONE)

    fun showError(text: String)

    fun setupProfilePhoneInput(phone: String?, imeOption: Int, maskTemplate: String, validator: (String) -> Unit)

    fun showCodeRequestState(isError: Boolean, isEnabled: Boolean)

    fun setCodeInputButtonsState(enabled: Boolean)

    fun allowStartAuth()

    fun setMailConfirmedButtonState(enabled: Boolean)

    fun setStartAuthButtonEnabled(enabled: Boolean)

    fun setStartAuthProgressState(active: Boolean)

    fun setNextRequestProgressState(active: Boolean)

    fun setUpdateProfileButtonState(enabled: Boolean)

    fun setProfileUpdateProgressState(active: Boolean)

    fun setupPrivacyCheckbox(validator: (Boolean) -> Unit)

    fun showPrivacyFragment()

    fun setupProfileNameInput(name: String?, validator: (String) -> Unit)

    fun setupProfileMailInput(email: String?, active: Boolean, validator: (String) -> Unit)

    fun setupProfileBDayInput(bDay: String?, active: Boolean, clickHandler: () -> Unit)

    fun setDefaultProfileImage()

    fun setupUpdateProfileButton(text: Int, enabled: Boolean, clickHandler: () -> Unit)

    fun setProfileBitmap(image: Bitmap?, clickHandler: () -> Unit)

    fun showProfileDrawable(drawable: Drawable?, clickHandler: () -> Unit)

    fun setupTopBar(topBarView: TopBarView, iconId: Int, onBack: ActionCallback?)

    /**
     * The click handler here receives a String, unlike the no-argument handlers of the other
     * buttons.
     */
    fun showEnterButton(clickHandler: (String) -> Unit, image: Drawable)

    fun setTopBarTitle(title: String)

    fun hideKeyboard()
}
