/*
 * Connects the account-deletion form to the delete request. start hooks the delete button.
 * deleteAccount reads the saved login and the typed reason, calls the API on an io thread and
 * passes the boolean outcome to onDeleteResult on the main thread. The callback owns the keyboard,
 * the loading overlay and what happens after deletion; the view owns the form. attachView and
 * setCallback must come first, because start and initData do nothing while the view and callback
 * are null. detachView disposes any running request and drops both references.
 */
package accountdelete

import analytics.Analytics
import android.content.Context
import app.auth.AuthManager
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import ru.zenrenix.taxophone.R
import ru.zenrenix.taxophone.view.view.main_menu.TopBarView
import topbar.ActionCallback
import taxophoneapi.TaxophoneApiProvider
import topbar.TopBarBackgroundType

/**
 * Deletes the signed-in user's account on the main API, with the reason the user gives. The screen shows
 * progress while the request runs and, once the account is gone, signs out to the start.
 */
class AccountDeletePresenter(private val context: Context) {

    /**
     * Hooks on the hosting screen: the presenter drives the keyboard, the loading overlay and the
     * exit after deletion through these.
     */
    interface AccountDeleteCallback {
        fun onAccountDeleted()

        fun onHideKeyboard(view: android.view.View)

        fun onShowKeyboard(view: android.view.View)

        fun setLoadingState(active: Boolean, showWhiteFlap: Boolean)
    }

    private var callback: AccountDeleteCallback? = null
    private var view: AccountDeleteContract? = null
    /**
     * detachView disposes this container, which cancels a running delete; RxJava disposes anything
     * added to it afterwards at once.
     */
    private val disposables = CompositeDisposable()

    fun setCallback(callback: AccountDeleteCallback) {
        this.callback = callback
    }

    fun attachView(view: AccountDeleteContract) {
        this.view = view
    }

    fun detachView() {
        disposables.dispose()
        view = null
        callback = null
    }

    fun setupTopBar(topBarView: TopBarView, actionCallback: ActionCallback) {
        topBarView.setShouldShowTitle(true)
        topBarView.setTitle(context.getString(R.string.account_delete_title))
        topBarView.resetState()
        topBarView.setBackgroundType(TopBarBackgroundType.WHITE)
        topBarView.setBackBackgroundType(TopBarBackgroundType.WHITE)
        topBarView.setClickListener { actionCallback.call() }
        topBarView.setButtonsVisible(true, false)
        topBarView.invalidateState()
    }

    fun start() {
        // Clears any loading overlay left from before, then wires the button.
        callback?.setLoadingState(false, false)
        view?.setOnDeleteClick { deleteAccount() }
    }

    fun initData() {
        // Opens the keyboard on the reason input, but only when both the view and the callback are
        // attached.
        view?.let { callback?.onShowKeyboard(it.editView) }
    }

    fun getAnalytics(): Analytics = Analytics.getInstance()

    private fun deleteAccount() {
        // Without an attached form there is no reason to read, so the tap is ignored.
        val form = view ?: return
        val login = AuthManager.getInstance().getSavedLogin()
        val reason = form.getReason()
        callback?.onHideKeyboard(form.editView)
        form.showError(null)
        callback?.setLoadingState(true, true)
        // The blocking API call runs on an io thread; the answer's boolean result field decides
        // success.
        disposables.add(Single.fromCallable {
            TaxophoneApiProvider.execute(TaxophoneApiProvider().getApiService().deleteAccount(login, reason))
                .get("result").asBoolean
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deleted -> onDeleteResult(deleted) }, { onDeleteResult(false) }))
    }

    /**
     * A thrown network or parsing error reaches here as false through the subscribe error branch,
     * so it shows the same error text as a refused deletion.
     */
    private fun onDeleteResult(deleted: Boolean) {
        if (deleted) {
            callback?.onAccountDeleted()
        } else {
            // Removing the overlay before showing the error lets the user edit the reason and tap
            // delete again.
            callback?.setLoadingState(false, false)
            view?.showError(context.getString(R.string.account_delete_error))
        }
    }
}
