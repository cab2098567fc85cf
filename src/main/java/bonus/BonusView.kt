/*
 * Declares what the profile and bonus menu screen must render, as calls its implementation
 * receives. Four row methods each take a visibility flag, a title, an icon and an amount text. The
 * other methods cover the top bar, the loading and refresh indicators, errors, the profile header
 * and the menu rows.
 */
package bonus

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import ru.zenrenix.taxophone.view.view.main_menu.TopBarView
import topbar.ActionCallback

/**
 * What the profile and bonus menu shows: the profile with its balance, the bonus items and the menu rows.
 */
interface BonusView {
    fun showBonusItem(visible: Boolean, title: String, icon: Drawable, amount: String)

    fun showFriendsBonusItem(visible: Boolean, title: String, icon: Drawable, amount: String)

    fun showInvitesItem(visible: Boolean, title: String, icon: Drawable, amount: String)

    fun showOrdersItem(visible: Boolean, title: String, icon: Drawable, amount: String)

    fun setupTopBar(topBar: TopBarView, actionCallback: ActionCallback?, callback: TopBarView.Callback)

    fun setCommonLoadProgress(visible: Boolean)

    fun setRefreshing(refreshing: Boolean)

    fun showError(message: String)

    /**
     * avatar and userName are nullable, so an implementation must cope with a missing picture or
     * name, while balance is non-null.
     */
    fun showProfile(avatar: Bitmap?, userName: String?, balance: String, onProfileClick: () -> Unit)

    fun showMenu(balanceVisible: Boolean, promotionVisible: Boolean, onBalanceClick: () -> Unit, onPromotionClick: () -> Unit)
}
