package addcard

import analytics.Analytics
import android.app.Activity
import android.content.Context
import android.os.Bundle
import app.auth.AuthManager
import screens.AppScreens
import com.google.gson.JsonObject
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import ru.zenrenix.taxophone.R
import ru.zenrenix.taxophone.api.payment.PaymentGateService
import ru.zenrenix.taxophone.view.view.main_menu.TopBarView
import topbar.ActionCallback
import java.io.IOException

/**
 * Binds a card at the payment gate: opens a binding for the signed-in client, sends the card typed
 * into the form and reads the binding's status. Nothing is charged.
 */
class AddCardPresenterImpl(
    private val context: Context,
    private val gate: PaymentGateService
) : AddCardPresenter, AddCardAppType.AddCardAppTypeListener {

    private var view: AddCardViewContract? = null
    private var callback: AddCardPresenter.AddCardPresenterCallback? = null
    private val disposables = CompositeDisposable()
    private var bindingId: String? = null
    private var binding: JsonObject? = null
    private var number = ""
    private var expiry = ""
    private var cvc = ""
    private var loading = false

    override fun attachView(view: AddCardViewContract) {
        this.view = view
    }

    override fun attachCallback(callback: AddCardPresenter.AddCardPresenterCallback) {
        this.callback = callback
    }

    override fun bindTopBar(topBarView: TopBarView, actionCallback: ActionCallback) {
        view?.setupTopBar(topBarView, actionCallback, context.getString(R.string.add_card_title))
    }

    override fun start() {
        view?.bindAppTypeListener(this)
        view?.showAddCardButton(context.getString(R.string.add_card_button), true, { sendCard() })
        view?.setActionButtonState(false)
    }

    override fun loadData() {
        setLoading(true)
        view?.setErrorVisibility(false)
        request({ answerOf(gate.startBinding(AuthManager.getInstance().getSavedLogin())) }, { answer ->
            bindingId = answer.get("id").asString
            setLoading(false)
        }, { error ->
            setLoading(false)
            view?.setErrorVisibility(true)
            view?.showSnackbar(error.message.orEmpty(), context.getString(R.string.add_card_retry), { loadData() })
        })
    }

    /**
     * The add button takes taps once the number, the expiry (MM/YY) and the security code are typed in full.
     */
    override fun onCardInput(number: String, expiry: String, cvc: String) {
        this.number = number.filter { it.isDigit() }
        this.expiry = expiry
        this.cvc = cvc
        view?.setActionButtonState(this.number.length in 13..19 && expiry.matches(Regex("\\d\\d/\\d\\d")) && cvc.length == 3)
    }

    private fun sendCard() {
        val id = bindingId ?: return
        setLoading(true)
        request({
            answerOf(gate.sendCard(id, number, expiry, cvc))
            answerOf(gate.bindingStatus(id))
        }, { answer ->
            setLoading(false)
            if (answer.get("status").asString == "bound") {
                view?.dismissSnackbar()
                view?.showSnackbar(context.getString(R.string.add_card_added, answer.get("mask").asString), null, null)
                view?.showAddCardButton(context.getString(R.string.add_card_done), true, { callback?.onFinish() })
            } else {
                view?.showSnackbar(answer.get("reason").asString, null, null)
            }
        }, { error ->
            setLoading(false)
            view?.showSnackbar(error.message.orEmpty(), context.getString(R.string.add_card_retry), { sendCard() })
        })
    }

    /**
     * The form takes no input while a call runs.
     */
    private fun setLoading(loading: Boolean) {
        this.loading = loading
        view?.setLoading(loading)
        view?.setAddCardAppState(!loading && bindingId != null && !isCardAdded())
    }

    /**
     * Runs the gate call off the main thread and hands its answer (the binding) to the screen.
     */
    private fun request(call: () -> JsonObject, onAnswer: (JsonObject) -> Unit, onError: (Throwable) -> Unit) {
        disposables.add(Single.fromCallable { call() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ binding = it; onAnswer(it) }, onError))
    }

    private fun answerOf(call: Call<JsonObject>): JsonObject {
        val response = call.execute()
        val body = response.body()
        if (response.isSuccessful && body != null) {
            return body
        }
        throw IOException(context.getString(R.string.add_card_gate_error, response.code()))
    }

    override fun onScreenResumed(activity: Activity, screenClass: Class<*>) {
        Analytics.getInstance().trackScreen(activity, AppScreens.ADD_CARD, screenClass, Bundle())
    }

    override fun detachView() {
        disposables.clear()
        view = null
    }

    override fun isCardAdded(): Boolean = binding?.get("status")?.asString == "bound"

    override fun isBackAllowed(): Boolean = !loading

    /**
     * Closes the open binding at the gate; the screen is leaving, so the answer is not waited for.
     */
    override fun cancelAdding() {
        val id = bindingId ?: return
        Single.fromCallable { answerOf(gate.cancelBinding(id)) }
            .subscribeOn(Schedulers.io())
            .subscribe({}, {})
    }

    /**
     * The page on which the gate asks to authorise the card, if its last answer named one.
     */
    override fun getCardAuthUrl(): String? = binding?.get("auth_url")?.asString
}
