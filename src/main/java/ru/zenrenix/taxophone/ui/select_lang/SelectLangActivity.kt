/*
 * Hosts the language screen. It inflates a layout with a top bar and a container, lets the
 * component fill the presenter and view fields, has the view set up the bar, places the view in
 * the container, then attaches it and starts the presenter.
 */
package ru.zenrenix.taxophone.ui.select_lang

import android.os.Bundle
import android.view.View
import app.di.SelectLangComponent
import app.di.modules.SelectLangModule
import ru.zenrenix.taxophone.R
import ru.zenrenix.taxophone.view.activities.BaseActivity
import ru.zenrenix.taxophone.view.view.main_menu.TopBarView
import selectlang.SelectLangPresenter
import selectlang.SelectLangViewContract
import topbar.ActionCallback

/**
 * The language screen: the list of the app's languages under a top bar with back.
 */
class SelectLangActivity : BaseActivity(), ActionCallback {
    lateinit var presenter: SelectLangPresenter
    lateinit var view: SelectLangViewContract

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because the top bar and the container are looked up in it
        // below.
        setContentView(R.layout.activity_tariffs)
        SelectLangComponent.builder().setModule(SelectLangModule(this)).build().inject(this)
        view.setupTopBar(findViewById<TopBarView>(R.id.top_bar), this)
        placeView(R.id.container, view as View)
        presenter.attachView(view)
        // start runs after attachView, so the presenter already has a view to show the languages
        // in.
        presenter.start()
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    /**
     * The top bar's back tap arrives here through the callback passed to setupTopBar.
     */
    override fun call() {
        onBackPressed()
    }
}
