/*
 * Drives a profile and bonus screen by reading client data from the injected repositories, turning
 * it into titles, icons and amount strings, and pushing them to a BonusView. A refresh fetches
 * client infos on an IO thread. On a non-empty result it rebinds the menu, avatar and the four
 * counters on the main thread, and the same sequence reruns after sign-in through the reload
 * callback. Logging out runs from the confirm dialog through push unregistration to clearing
 * stored credentials, caches and payment data, then restarts at the initial screen. attachView
 * must come before any call that reaches the view, and disposeSubscriptions ends all pending
 * requests.
 */
package bonus

import analytics.Analytics
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.ParseException
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.geo.ClientDataLoader
import app.auth.AuthManager
import clientinfo.ClientInfoRepository
import app.dialogs.LogOutConfirmDialog
import com.bumptech.glide.Glide
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import formatting.AmountFormat
import logging.LoggingProvider
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import services.AppServices
import preferences.PreferencesHolder
import promotion.PromotionProvider
import push.PushProvider
import ru.zenrenix.taxophone.R
import ru.zenrenix.taxophone.TaxophoneApplication
import ru.zenrenix.taxophone.provider.client_info_provider.models.ClientInfo
import ru.zenrenix.taxophone.ui.account_delete.AccountDeleteActivity
import ru.zenrenix.taxophone.ui.auth.AuthActivity
import ru.zenrenix.taxophone.ui.balance_detail.BalanceDetailActivity
import ru.zenrenix.taxophone.utils.BitmapUtils
import ru.zenrenix.taxophone.view.activities.base.ActivityBase
import ru.zenrenix.taxophone.view.activities.load.InitialActivity
import ru.zenrenix.taxophone.view.view.main_menu.TopBarView
import topbar.ActionCallback
import vtm.VtmGroupManager
import warning.AccountDeleteDialog
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.io.File
import javax.inject.Inject

/**
 * The dialogs, the restart and the account deletion work only when the given context is an
 * AppCompatActivity; with any other context those calls silently do nothing.
 */
class BonusPresenter(private val context: Context) : BonusContract {

    /**
     * Set only by attachView; every update method reads it, so calling them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var view: BonusView
    private var listener: BonusContract.ActionListener? = null

    @Inject
    lateinit var authProvider: AuthManager
    @Inject
    lateinit var clientProvider: ClientInfoRepository
    @Inject
    lateinit var paymentProvider: AppServices
    @Inject
    lateinit var promotionProvider: PromotionProvider
    @Inject
    lateinit var pushProvider: PushProvider
    @Inject
    lateinit var analyticsProvider: Analytics
    @Inject
    lateinit var loggingProvider: LoggingProvider
    @Inject
    lateinit var vtmGroupProvider: VtmGroupManager
    @Inject
    lateinit var applicationProvider: ClientDataLoader

    /**
     * Read once at construction from the saved login; later sign-ins do not update it, so
     * unregistration uses the value captured here.
     */
    private var pushToken: String? = null

    /**
     * Collects every request started here so disposeSubscriptions can cancel them together.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Injection must run first because loadPushToken reads the lateinit authProvider; swapping the
     * two calls would throw on an uninitialized property.
     */
    init {
        injectDependencies()
        loadPushToken()
    }

    /**
     * Title is lowercased with Kotlin's locale-invariant lowercase(); the !! throws if the
     * drawable cannot be loaded.
     */
    private fun updateBonusItem() {
        val availableBonus = isBonusEnabled()
        val title = context.getString(R.string.select_payment_options_bonus).lowercase()
        val icon = BitmapUtils.getDrawable(R.drawable.ic_bonus)!!
        val amount = getBonusAmountText()
        view.showBonusItem(availableBonus, title, icon, amount)
    }

    private fun updateFriendsBonusItem() {
        val availableFriendsBonus = isFriendsBonusEnabled()
        val title = context.getString(R.string.profile_friends_bonus_title).lowercase()
        val icon = BitmapUtils.getDrawable(R.drawable.ic_bonus_friends)!!
        // Friends bonus is formatted with the cost pattern, unlike the invites and orders counts,
        // which are plain integers.
        val amount = formatAmount(getFriendsBonusAmount())
        view.showFriendsBonusItem(availableFriendsBonus, title, icon, amount)
    }

    private fun updateInvitesItem() {
        val availableInvites = isInvitesEnabled()
        val title = context.getString(R.string.profile_invites_title).lowercase()
        val icon = BitmapUtils.getDrawable(R.drawable.ic_users_invited)!!
        val amount = getInvitesCount()
        view.showInvitesItem(availableInvites, title, icon, amount)
    }

    /**
     * Visibility depends on any bonus feature; because invites already require the bonus program,
     * this currently matches isBonusEnabled.
     */
    private fun updateOrdersItem() {
        val showOrders = isAnyBonusEnabled()
        val title = context.getString(R.string.orders_list_orders_title).lowercase()
        val icon = BitmapUtils.getDrawable(R.drawable.ic_trips)!!
        val amount = getOrdersCount()
        view.showOrdersItem(showOrders, title, icon, amount)
    }

    /**
     * Since isInvitesEnabled already includes isBonusEnabled, this evaluates to the same value as
     * isInvitesEnabled.
     */
    private fun isFriendsBonusEnabled(): Boolean =
        isBonusEnabled() && isInvitesEnabled()

    private fun isBonusEnabled(): Boolean {
        val clientInfo = clientProvider.getSelectedClient()
        return clientInfo?.isBonusProgramEnabled() ?: false
    }

    /**
     * A missing selected client yields false, as do all the checks below.
     */
    private fun isInvitesEnabled(): Boolean {
        val clientInfo = clientProvider.getSelectedClient()
        // Elvis binds tighter than &&, so this reads as (referral flag, or false when there is no
        // client) and bonus enabled; referral on with bonus off gives false.
        return clientInfo?.isReferralEnabled() ?: false && isBonusEnabled()
    }

    private fun isAnyBonusEnabled(): Boolean =
        isBonusEnabled() || isInvitesEnabled()

    override fun provideAuthProvider(): AuthManager {
        return authProvider
    }

    override fun attachView(view: BonusView) {
        this.view = view
    }

    override fun provideAnalytics(): Analytics {
        return analyticsProvider
    }

    override fun setListener(listener: BonusContract.ActionListener) {
        this.listener = listener
    }

    // Without a saved login there is nothing to unregister, so the request succeeds at once
    private fun createUnregisterPushRequest(): Single<Boolean> {
        return if (pushToken.isNullOrEmpty()) {
            Single.just(true)
        } else {
            pushProvider.unregisterPush(pushToken, true)
        }
    }

    private fun unregisterPush() {
        // Runs the request off the main thread and delivers the result on it, because the success
        // handler touches the UI and finishes the activity.
        val subscription = createUnregisterPushRequest()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { pushProvider.clearToken() }
            .subscribe(this::onUnregisterPushSuccess, this::onUnregisterPushFailure)
        compositeDisposable.add(subscription)
    }

    /**
     * Uses String.format with the default locale and the pattern from paymentProvider; for a
     * pattern like "%.2f", 12.5 gives "12.50".
     */
    private fun formatAmount(value: Double) =
        String.format(paymentProvider.getCostFormat(), value)

    private fun loadPushToken() {
        pushToken = authProvider.getSavedLogin()
    }


    /**
     * Returns "0" both when there is no selected client and when its bonus program is off;
     * otherwise it returns the formatted bonus balance.
     */
    private fun getBonusAmountText(): String {
        val clientInfo = clientProvider.getSelectedClient() ?: return "0"
        return if (!clientInfo.isBonusProgramEnabled()) {
            "0"
        } else formatAmount(clientInfo.getBonusBalance())
    }

    private fun getInvitesCount(): String {
        val clientInfo = clientProvider.getSelectedClient() ?: return "0"
        return clientInfo.getInvitedCount().toString()
    }

    private fun getFriendsBonusAmount(): Double {
        val clientInfo = clientProvider.getSelectedClient() ?: return 0.0
        return clientInfo.getFriendsBonus()
    }

    private fun getOrdersCount(): String {
        val clientInfo = clientProvider.getSelectedClient() ?: return "0"
        return clientInfo.getOrdersCount().toString()
    }

    override fun bindTopBar(topBar: TopBarView, actionCallback: ActionCallback?) {
        view.setupTopBar(topBar, actionCallback, createTopBarCallback())
    }

    /**
     * The tag names the dialog in the activity's fragment manager; confirming starts the deletion
     * screen without dismissing the dialog here.
     */
    override fun showAccountDeleteDialog() {
        if (context is AppCompatActivity) {
            val dialog = AccountDeleteDialog()
            dialog.setCallback(object : AccountDeleteDialog.Callback {
                override fun onConfirm() {
                    AccountDeleteActivity.start(context)
                }

                override fun onCancel() {
                    dialog.dismiss()
                }
            })
            dialog.show(context.supportFragmentManager, "ACCOUNT_DELETE_WARNING_DIALOG_TAG")
        }
    }

    /**
     * Handed to AuthActivity so that returning from sign-in repeats the same rebinding as a
     * successful data load.
     */
    private fun createReloadCallback() = object : ActivityBase.ActivityBaseListener {
        override fun reloadInterface() {
            bindMenu()
            loadAvatar()
            updateOrdersItem()
            updateBonusItem()
            updateInvitesItem()
            updateFriendsBonusItem()
        }
    }

    private fun createTopBarCallback() = object : TopBarView.Callback {
        override fun onLoginTextClick() {
            // Profile navigation is offered only to a signed-in user; taps while signed out are
            // ignored.
            if (authProvider.hasStoredLogin()) {
                listener?.onProfileClick()
            }
        }
    }

    private fun isPromotionLinkAvailable(): Boolean {
        val haveActiveBonusClient = hasActiveBonusClient()
        val promotionLink = promotionProvider.getPromotionLink() ?: ""
        val isWebLink = promotionLink.isNotEmpty() &&
            (promotionLink.startsWith("http://") || promotionLink.startsWith("https://"))
        return haveActiveBonusClient && isWebLink
    }


    /**
     * A parse failure is logged and turned into null, so the promotion action silently does
     * nothing for that link.
     */
    private fun parseUriSafe(url: String): Uri? {
        return try {
            Uri.parse(url)
        } catch (e: ParseException) {
            loggingProvider.logError(e)
            null
        }
    }

    /**
     * The selected client is only a gate; the bonus check then scans all client infos, skipping
     * null entries.
     */
    private fun hasActiveBonusClient(): Boolean {
        clientProvider.getSelectedClient() ?: return false
        return clientProvider.getClientInfos().any { it?.isBonusProgramEnabled() == true }
    }

    override fun refresh() {
        loadUserData()
    }

    /**
     * Without a stored login nothing happens, not even the progress indicators. Otherwise both
     * indicators are switched on here and cleared by either result handler.
     */
    private fun loadUserData() {
        if (authProvider.hasStoredLogin()) {
            view.setCommonLoadProgress(true)
            view.setRefreshing(true)
            val requestSubscription = clientProvider.fetchClientInfos()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUserDataLoadSuccess, this::onUserDataLoadFailure)
            compositeDisposable.add(requestSubscription)
        }
    }

    /**
     * True when any client, not necessarily the selected one, is prepaid or postpaid; this decides
     * whether the menu offers the balance action.
     */
    private fun hasPaidClient(): Boolean {
        clientProvider.getSelectedClient() ?: return false
        return clientProvider.getClientInfos().any { it?.isPrepaid() == true || it?.isPostpaid() == true }
    }

    private fun createBalanceAction(): () -> Unit = {
        BalanceDetailActivity.start(context)
    }

    /**
     * The link is read again at click time, so it may differ from the one checked when the menu
     * was bound.
     */
    private fun createPromotionAction(): () -> Unit = {
        val promotionLink = promotionProvider.getPromotionLink() ?: ""
        if (promotionLink.isNotEmpty()) {
            val intent = Intent(Intent.ACTION_VIEW)
            parseUriSafe(promotionLink)?.let {
                intent.data = it
                try {
                    context.startActivity(intent)
                    // Logged only after the browser or other handler was started; a missing
                    // handler shows a toast instead.
                    logBonusDetailOpen()
                } catch (withNoIntent: ActivityNotFoundException) {
                    Toast.makeText(
                        context,
                        R.string.dialog_about_unable_to_cancel_order_title, Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    private fun logBonusDetailOpen() {
        val bundle = Bundle()
        // Uses the Analytics singleton with an empty bundle rather than the injected
        // analyticsProvider.
        val analytics = Analytics.getInstance()
        analytics.logEvent("on_bonus_detail_open", bundle)
    }


    /**
     * Glide decodes asynchronously into a square, circle-cropped bitmap sized from the profile
     * dimension. Both caches are bypassed, so a replaced profile.jpg is read fresh each time. A
     * failed decode calls neither override below, so the profile is not bound on that path. A
     * missing file binds at once with a null avatar.
     */
    private fun loadAvatar() {
        val imageSize =
            context.resources.getDimension(R.dimen.profile_image_size).toInt()
        val avatarFile = File(context.filesDir, "profile.jpg")
        if (avatarFile.exists()) {
            Glide.with(context)
                .asBitmap()
                .load(avatarFile)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .override(imageSize, imageSize)
                .circleCrop()
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        bindProfile(resource)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        } else {
            bindProfile(null)
        }
    }

    /**
     * Negative balances are clamped to zero and only amounts above epsilon are shown. For example,
     * -5 becomes 0 and 0.005 stays hidden with empty text, while 12.3 is formatted with its
     * AmountFormat pattern and the saved locale. With no selected client nothing is shown.
     */
    private fun bindProfile(avatar: Bitmap?) {
        val selectedClientInfo = clientProvider.getSelectedClient() ?: return
        val accountAmount = 0.0.coerceAtLeast(selectedClientInfo.getBalance())
        val pattern = AmountFormat.getPattern(accountAmount)
        val locale = PreferencesHolder.getInstance().getLocale()
        val amountText =
            if (accountAmount > epsilon) String.format(
                locale,
                pattern, accountAmount
            ) else ""
        val userName = authProvider.storedName
        val authCallback = createAuthAction()
        view.showProfile(avatar, userName, amountText, authCallback)
    }

    /**
     * An empty or null list only clears the indicators and leaves the previously bound items as
     * they were.
     */
    private fun onUserDataLoadSuccess(clientData: List<ClientInfo>?) {
        view.let {
            it.setCommonLoadProgress(false)
            it.setRefreshing(false)
            if (!clientData.isNullOrEmpty()) {
                bindMenu()
                loadAvatar()
                updateOrdersItem()
                updateBonusItem()
                updateInvitesItem()
                updateFriendsBonusItem()
            }
        }
    }

    /**
     * Besides clearing both indicators, the error is logged and a fixed load-failure message is
     * shown instead of the error text.
     */
    private fun onUserDataLoadFailure(error: Throwable) {
        view.let {
            it.setCommonLoadProgress(false)
            it.setRefreshing(false)
            loggingProvider.logError(error)
            val message = context.getString(R.string.family_payments_data_load_failure_msg)
            it.showError(message)
        }
    }

    /**
     * Each tap builds a fresh reload callback, so the screen is rebuilt after the auth screen
     * reports back.
     */
    private fun createAuthAction(): () -> Unit = {
        AuthActivity.start(
            context, false,
            true,
            createReloadCallback()
        )
    }


    /**
     * Nothing is cleared on failure; the login, client data and the token all stay in place.
     */
    private fun onUnregisterPushFailure(error: Throwable?) {
        loggingProvider.logError(error)
        Toast
            .makeText(context, R.string.dialog_about_unable_to_cancel_order_title, Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * Clearing proceeds only for true. restartApp finishes the activity without stopping this
     * method, so the payment data below is still cleared after the restart is requested.
     */
    private fun onUnregisterPushSuccess(unregistered: Boolean?) {
        if (unregistered == true) {
            authProvider.clearPhone()
            authProvider.clearPassword()
            authProvider.clearEmail()
            analyticsProvider.resetUser()
            clientProvider.clearClientInfos()
            applicationProvider.clearCachedClientId()
            deleteAvatarFile()
            restartApp()
            paymentProvider.clearPaymentData()
            paymentProvider.clearSelectedPayment()
            paymentProvider.getPaymentOptions()?.reset()
        } else {
            Toast
                .makeText(context, R.string.dialog_about_unable_to_cancel_order_title, Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Group reset and the new start happen before finish, so the initial screen opens as this one
     * closes.
     */
    private fun restartApp() {
        if (context is AppCompatActivity) {
            vtmGroupProvider.resetGroups()
            InitialActivity.start(context)
            context.finish()
        }
    }

    /**
     * The delete result is ignored; a file that cannot be removed would be shown again by
     * loadAvatar.
     */
    private fun deleteAvatarFile() {
        val avatarFile = File(context.filesDir, "profile.jpg")
        if (avatarFile.exists()) {
            avatarFile.delete()
        }
    }

    /**
     * After dispose, RxJava disposes anything later added to this CompositeDisposable at once, so
     * refreshes started afterwards are cancelled immediately.
     */
    override fun disposeSubscriptions() {
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose()
        }
    }

    override fun release() {
    }

    fun injectDependencies() {
        val appComponent = TaxophoneApplication.getInstance().getAppComponent()
        appComponent.getPresenterComponent().inject(this)
    }

    override fun showClearProfileDialog() {
        if (context is AppCompatActivity) {
            val dialog = LogOutConfirmDialog()
            // Confirming starts the whole logout chain: unregistration, then clearing and restart
            // on success.
            dialog.setListener { unregisterPush() }
            dialog.show(context.supportFragmentManager, "CLEAR_USER_PROFILE_DIALOG_DIALOG_TAG")
        }
    }

    /**
     * The flags are evaluated when bindMenu is called, but the two action lambdas run later on
     * click.
     */
    private fun bindMenu() = view.showMenu(
        hasPaidClient(), isPromotionLinkAvailable(),
        createBalanceAction(),
        createPromotionAction()
    )

    companion object {
        // Balances at or below this are not shown in the profile
        const val epsilon = 0.01f
    }
}
