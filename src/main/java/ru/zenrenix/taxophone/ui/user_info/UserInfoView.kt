/*
 * Builds the profile and bonus menu from one inflated layout whose children ButterKnife binds to
 * the lateinit fields. The four bonus-style items share showItem, which sets their text, start
 * icon and visibility. The loading, refreshing and error views are switched on their own by the
 * presenter-facing setters. Click handlers are passed in on each show call and replace the earlier
 * ones.
 */
package ru.zenrenix.taxophone.ui.user_info

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import bonus.BonusView
import butterknife.BindView
import butterknife.ButterKnife
import ru.zenrenix.taxophone.R
import ru.zenrenix.taxophone.view.view.base.BaseBottomView
import ru.zenrenix.taxophone.view.view.main_menu.TopBarView
import topbar.ActionCallback
import topbar.TopBarBackgroundType

/**
 * The profile and bonus menu: the profile header (avatar, name, balance), the orders and bonus items, the
 * balance and promotion rows, and the log-out and delete-account rows that the host wires to the presenter.
 */
class UserInfoView(context: Context) : BaseBottomView(context), BonusView {
    /**
     * The fields from here on are null-free only after ButterKnife.bind in init; touching one
     * earlier throws.
     */
    @BindView(R.id.user_info_profile)
    lateinit var profileView: View

    @BindView(R.id.user_info_avatar)
    lateinit var avatarView: ImageView

    @BindView(R.id.user_info_name)
    lateinit var nameView: TextView

    @BindView(R.id.user_info_balance)
    lateinit var balanceView: TextView

    @BindView(R.id.user_info_refreshing)
    lateinit var refreshingView: ProgressBar

    @BindView(R.id.user_info_progress)
    lateinit var progressView: ProgressBar

    @BindView(R.id.user_info_error)
    lateinit var errorView: TextView

    @BindView(R.id.user_info_orders)
    lateinit var ordersView: TextView

    @BindView(R.id.user_info_bonus)
    lateinit var bonusView: TextView

    @BindView(R.id.user_info_invites)
    lateinit var invitesView: TextView

    @BindView(R.id.user_info_friends_bonus)
    lateinit var friendsBonusView: TextView

    @BindView(R.id.user_info_balance_item)
    lateinit var balanceItemView: TextView

    @BindView(R.id.user_info_promotion_item)
    lateinit var promotionItemView: TextView

    init {
        // Inflating with attachToRoot false and then adding the result keeps the layout's root as
        // this view's only child.
        addView(LayoutInflater.from(context).inflate(R.layout.layout_user_info_view, this, false))
        // Binding must follow inflation, because it looks the ids up among the children just
        // added.
        ButterKnife.bind(this)
    }

    override fun showBonusItem(visible: Boolean, title: String, icon: Drawable, amount: String) =
        showItem(bonusView, visible, title, icon, amount)

    override fun showFriendsBonusItem(visible: Boolean, title: String, icon: Drawable, amount: String) =
        showItem(friendsBonusView, visible, title, icon, amount)

    override fun showInvitesItem(visible: Boolean, title: String, icon: Drawable, amount: String) =
        showItem(invitesView, visible, title, icon, amount)

    override fun showOrdersItem(visible: Boolean, title: String, icon: Drawable, amount: String) =
        showItem(ordersView, visible, title, icon, amount)

    /** An item reads "title: amount" after its icon. */
    private fun showItem(item: TextView, visible: Boolean, title: String, icon: Drawable, amount: String) {
        // Formats title and amount through the string resource, so the layout of the text follows
        // the locale.
        item.text = context.getString(R.string.user_info_item, title, amount)
        // A relative drawable goes at the start: left in left-to-right text, right in
        // right-to-left text.
        item.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
        // GONE also frees the item's space, so hidden items leave no gap.
        item.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** The title is the login text: a tap on it goes to the callback. */
    override fun setupTopBar(topBar: TopBarView, actionCallback: ActionCallback?, callback: TopBarView.Callback) {
        topBar.setShouldShowTitle(true)
        topBar.setTitle(context.getString(R.string.user_info_title))
        // resetState runs before the colours and listeners are set, so the settings below are not
        // reset by it.
        topBar.resetState()
        topBar.setBackgroundType(TopBarBackgroundType.WHITE)
        topBar.setBackBackgroundType(TopBarBackgroundType.WHITE)
        topBar.setClickListener { actionCallback?.call() }
        // The title's own listener handles taps on the title, apart from the bar's click listener
        // set just above.
        topBar.findViewById<View>(R.id.top_bar_title).setOnClickListener { callback.onLoginTextClick() }
        // The first flag depends on whether a callback was given, so the bar's click listener has
        // something to call.
        topBar.setButtonsVisible(actionCallback != null, false)
        topBar.invalidateState()
    }

    override fun setCommonLoadProgress(visible: Boolean) {
        progressView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setRefreshing(refreshing: Boolean) {
        // Example: refreshing true shows the spinner and hides any earlier error, while false only
        // hides the spinner and leaves an error visible.
        refreshingView.visibility = if (refreshing) View.VISIBLE else View.GONE
        if (refreshing) {
            errorView.visibility = View.GONE
        }
    }

    override fun showError(message: String) {
        // The progress views are left as they are, so the caller turns them off.
        errorView.text = message
        errorView.visibility = View.VISIBLE
    }

    /** An empty balance text hides the balance. */
    override fun showProfile(avatar: Bitmap?, userName: String?, balance: String, onProfileClick: () -> Unit) {
        if (avatar != null) {
            avatarView.setImageBitmap(avatar)
        } else {
            avatarView.setImageResource(R.drawable.ic_user_profile)
        }
        // A null name leaves the TextView empty.
        nameView.text = userName
        balanceView.text = balance
        // Example: a balance of "" hides the row, and any other text shows it.
        balanceView.visibility = if (balance.isEmpty()) View.GONE else View.VISIBLE
        profileView.setOnClickListener { onProfileClick() }
    }

    override fun showMenu(balanceVisible: Boolean, promotionVisible: Boolean, onBalanceClick: () -> Unit, onPromotionClick: () -> Unit) {
        balanceItemView.visibility = if (balanceVisible) View.VISIBLE else View.GONE
        // Listeners are set even on hidden rows, so shown-later rows already respond.
        balanceItemView.setOnClickListener { onBalanceClick() }
        promotionItemView.visibility = if (promotionVisible) View.VISIBLE else View.GONE
        promotionItemView.setOnClickListener { onPromotionClick() }
    }
}
