/*
 * Runs the account deletion screen and acts as both the top bar's back action and the presenter's
 * AccountDeleteCallback. onCreate binds views, injects the presenter and view, places the view,
 * registers this activity as the callback, then attaches, sets up the top bar, starts and loads
 * data. Through the callback the presenter drives the keyboard, a spinner with a white flap over
 * the content, and the logout that follows a successful deletion.
 */
package ru.zenrenix.taxophone.ui.account_delete

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import butterknife.BindView
import butterknife.ButterKnife
import accountdelete.AccountDeleteContract
import accountdelete.AccountDeletePresenter
import accountdelete.AccountDeletePresenter.AccountDeleteCallback
import topbar.ActionCallback
import ru.zenrenix.taxophone.view.activities.BaseActivity
import ru.zenrenix.taxophone.view.view.main_menu.TopBarView
import app.di.AccountDeleteInjector
import app.di.modules.AccountDeleteModule
import screens.AppScreens

class AccountDeleteActivity : BaseActivity(),  ActionCallback, AccountDeleteCallback {
    @BindView(ru.zenrenix.taxophone.R.id.white_flap)
    lateinit var whiteFlap: View
    @BindView(ru.zenrenix.taxophone.R.id.load_in_progress)
    lateinit var loadInProgress: ProgressBar
    @BindView(ru.zenrenix.taxophone.R.id.container)
    lateinit var container: ViewGroup
    @BindView(ru.zenrenix.taxophone.R.id.top_bar)
    lateinit var topBarView: TopBarView
    lateinit var presenter: AccountDeletePresenter
    lateinit var view: AccountDeleteContract

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ru.zenrenix.taxophone.R.layout.activity_account_delete)
        ButterKnife.bind(this)
        injectDependencies()
        placeView(container.id, view as View)

        // Registered before attachView and start, so any callback fired while they run already
        // reaches this activity.
        presenter.setCallback(this)
        presenter.attachView(view)
        presenter.setupTopBar(topBarView, this)
        presenter.start()

        presenter.initData()
    }
    fun injectDependencies() {
        AccountDeleteInjector.builder().module(AccountDeleteModule(this)).build().inject(this)
    }

    override fun onResume() {
        super.onResume()
        openScreen()
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    override fun onStop() {
        // Called before super.onStop so the keyboard is hidden while the screen goes to the
        // background. It uses the contract's editView as the target.
        onHideKeyboard(view.editView)
        super.onStop()
    }

    /**
     * After deletion the activity leaves through logoutToInitial instead of simply finishing.
     */
    override fun onAccountDeleted() = this.logoutToInitial()

    override fun onHideKeyboard(view: View) {
        hideKeyboard(view)
    }

    // The keyboard is shown after a short delay
    override fun onShowKeyboard(view: View) {
        // Posted to the main looper with a 500 ms delay, and the runnable keeps a reference to
        // this activity until it runs.
        Handler(Looper.getMainLooper()).postDelayed({ showKeyboardLater(this, view) }, 500)
    }

    /**
     * The two flags are independent. For example, (true, false) shows the spinner and hides the
     * flap, and (false, false) hides both.
     */
    override fun setLoadingState(active: Boolean, showWhiteFlap: Boolean) {
        loadInProgress.visibility = if (active) {
            View.VISIBLE
        } else {
            View.GONE
        }
        whiteFlap.visibility = if (showWhiteFlap) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun call() {
        onBackPressed()
    }

    /**
     * Receives the activity explicitly, so the delayed lambda calls showKeyboard on the activity
     * captured when the keyboard was requested.
     */
    private fun showKeyboardLater(activity: AccountDeleteActivity, view: View) {
        activity.showKeyboard(view)
    }

    private fun openScreen() {
        presenter.getAnalytics().trackScreen(this, AppScreens.ACCOUNT_DELETE, AccountDeleteActivity::class.java, Bundle())
    }

    companion object {
        fun start(context: Context?) {
            val intent = Intent(context, AccountDeleteActivity::class.java)
            context?.startActivity(intent)
        }
    }
}
