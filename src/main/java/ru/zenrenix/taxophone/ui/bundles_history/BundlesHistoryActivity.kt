/*
 * Sets the history layout, has the component inject the presenter and view, places the view in the
 * container, then attaches and starts the presenter; onDestroy detaches it again.
 */
package ru.zenrenix.taxophone.ui.bundles_history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.di.BundlesHistoryComponent
import app.di.modules.BundlesHistoryModule
import bundleshistory.BundlesHistoryPresenter
import bundleshistory.BundlesHistoryViewContract
import ru.zenrenix.taxophone.R
import ru.zenrenix.taxophone.view.activities.BaseActivity

/**
 * The history of the client's special-transport bundles: the list, and one bundle in detail.
 */
class BundlesHistoryActivity : BaseActivity() {
    lateinit var presenter: BundlesHistoryPresenter
    lateinit var view: BundlesHistoryViewContract

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bundles_history)
        // The lateinit presenter and view are only assigned here, so every line reading them must
        // come after it.
        BundlesHistoryComponent.builder().setModule(BundlesHistoryModule(this)).build().inject(this)
        placeView(R.id.container, view as View)
        presenter.attachView(view)
        // Start follows attachView, so the view is already attached when the presenter starts.
        presenter.start()
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, BundlesHistoryActivity::class.java))
        }
    }
}
