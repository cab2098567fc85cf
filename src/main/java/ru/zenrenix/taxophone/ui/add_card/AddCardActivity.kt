/*
 * Hosts the add-card screen: it blocks screenshots of its window, inflates the layout, injects the
 * screen's view and presenter, then places that view into the container. Setup order matters.
 * Views must be bound before injection and placement, and the presenter gets its view, callback
 * and top bar before `start` and `loadData` run. Top-bar actions, the presenter's `onFinish` and
 * the system back key all go through `onBackPressed`, which asks the presenter whether to finish
 * with `RESULT_OK`, cancel, or ignore the press. Connection monitoring runs only while the screen
 * is resumed.
 */
package ru.zenrenix.taxophone.ui.add_card

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import butterknife.BindView
import butterknife.ButterKnife
import addcard.AddCardPresenter
import addcard.AddCardViewContract
import javax.inject.Inject
import app.dialogs.CardAuthDialog
import ru.zenrenix.taxophone.R
import ru.zenrenix.taxophone.view.view.main_menu.TopBarView
import topbar.ActionCallback
import ru.zenrenix.taxophone.view.activities.BaseActivity
import app.di.AppComponent
import app.di.modules.AddCardModule

class AddCardActivity : BaseActivity(), ActionCallback, AddCardPresenter.AddCardPresenterCallback {

    @BindView(R.id.top_bar)
    lateinit var topBarView: TopBarView

    @BindView(R.id.container)
    lateinit var container: ViewGroup

    @Inject
    lateinit var view: AddCardViewContract

    @Inject
    lateinit var presenter: AddCardPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_SECURE makes the system treat the window content as secure, so it is blocked from
        // screenshots and non-secure displays.
        applySecureFlag()
        setContentView(R.layout.activity_tariffs)
        ButterKnife.bind(this)

        injectDependencies()

        // `container` must already be bound by ButterKnife and `view` injected; the cast requires
        // the injected contract implementation to be an Android `View`, otherwise it throws
        // ClassCastException.
        placeView(container.id, view as View)

        // Attaching the view, callback and top bar comes before `start` and `loadData`, so the
        // presenter has targets for the UI updates those calls make.
        presenter.let {
            it.attachView(view)
            it.attachCallback(this)
            it.bindTopBar(topBarView, this)
            it.start()
            it.loadData()
        }
    }

    override fun onResume() {
        super.onResume()

        presenter.onScreenResumed(this, AddCardActivity::class.java)

        startConnectionMonitoring()
    }

    override fun onPause() {
        // Monitoring is stopped before `super.onPause()`, mirroring `onResume`, where it starts
        // after `super`.
        stopConnectionMonitoring()

        super.onPause()
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    fun injectDependencies() {
        AppComponent.get()
                .plus(AddCardModule(this))
                .build()
                .inject(this)
    }

    private fun applySecureFlag() {
        window?.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE)
    }

    /**
     * Both the top-bar action and the presenter's finish callback reuse the guarded back logic
     * instead of finishing directly.
     */
    override fun call() {
        onBackPressed()
    }

    override fun onFinish() {
        onBackPressed()
    }

    /**
     * If a card is added, the screen closes with `RESULT_OK`. If back is allowed, the presenter
     * cancels and the default back runs without setting a result. Otherwise the press is ignored.
     */
    override fun onBackPressed() {
        if (presenter.isCardAdded()) {
            finishWithSuccess()
        } else if (presenter.isBackAllowed()) {
            presenter.cancelAdding()
            super.onBackPressed()
        }
    }

    override fun showCardAuthDialog() {
        val dialog = CardAuthDialog()
        // Not cancelable, so back or an outside tap cannot close the dialog.
        dialog.isCancelable = false
        dialog.setUrl(presenter.getCardAuthUrl())
        dialog.show(supportFragmentManager, CARD_AUTH_DIALOG_TAG)
    }

    override fun finishWithSuccess() {
        this.setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    companion object {
        /**
         * Passed to `startActivityForResult` by `start`; the calling activity compares it in
         * `onActivityResult` to detect this screen's result.
         */
        const val REQUEST_CODE = 421

        const val CARD_AUTH_DIALOG_TAG = "CARD_AUTH_DIALOG_TAG"

        @JvmStatic
        fun start(activity: Activity) {
            val intent = Intent(activity, AddCardActivity::class.java)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
