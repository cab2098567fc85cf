/*
 * Hosts the About screen: it inflates its layout, binds views, then gets the presenter and the
 * AboutContract view from AboutInjector. In onCreate the view builds the top bar with this
 * activity as its back callback, is placed into the container and is attached to the presenter,
 * which then loads data, starts and builds the menu. Each onResume reports the screen to
 * analytics, and onDestroy detaches the view.
 */
package ru.zenrenix.taxophone.ui.about

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import butterknife.BindView
import butterknife.ButterKnife
import about.AboutContract
import about.AboutPresenter
import topbar.ActionCallback
import ru.zenrenix.taxophone.view.activities.BaseActivity
import ru.zenrenix.taxophone.view.view.main_menu.TopBarView
import app.di.AboutInjector
import app.di.modules.AboutModule
import screens.AppScreens

class AboutActivity : BaseActivity(),   ActionCallback {
    @BindView(ru.zenrenix.taxophone.R.id.container)
    lateinit var container: ViewGroup
    @BindView(ru.zenrenix.taxophone.R.id.top_bar)
    lateinit var topBarView: TopBarView
    /**
     * Neither presenter nor view is assigned in this class, so both must be set inside
     * injectDependencies; reading them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: AboutPresenter
    lateinit var view: AboutContract
    fun injectDependencies() {
        AboutInjector.builder().module(AboutModule(this)).build().inject(this)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(ru.zenrenix.taxophone.R.layout.activity_tariffs)
        ButterKnife.bind(this)
        // Must follow ButterKnife.bind and precede every presenter or view use below.
        injectDependencies()
        view.setupTopBar(topBarView, this)
        // The cast throws ClassCastException unless the injected contract is also an Android View.
        placeView(container.id, view as View)
        presenter.attachView(view)

        presenter.initData()
        presenter.start()
        presenter.initMenu()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from another screen reports ABOUT again.
        openScreen()
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    override fun call() {
        // The top bar's back button reaches here through the view's click listener.
        onBackPressed()
    }

    private fun openScreen() {
        presenter.getAnalytics().trackScreen(this, AppScreens.ABOUT, AboutActivity::class.java, Bundle())
    }

    companion object {
        /**
         * Lets Java callers write AboutActivity.start(context) without going through Companion.
         */
        @JvmStatic
        fun start(context: Context?) {
            val intent = Intent(context, AboutActivity::class.java)
            context?.startActivity(intent)
        }
    }

}
