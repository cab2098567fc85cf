/*
 * Presenter side of the About screen, working through an attached AboutContract view.
 */
package about

import analytics.Analytics

interface AboutPresenter {
    fun attachView(view: AboutContract)

    fun detachView()

    fun initData()

    fun start()

    fun initMenu()

    fun getAnalytics(): Analytics
}
