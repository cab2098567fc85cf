package about

import analytics.Analytics
import android.content.Context
import android.content.Intent
import android.net.Uri
import ru.zenrenix.taxophone.R

/**
 * Fills the About screen: the app's version and the rows that open the documents' pages.
 */
class AboutPresenterImpl(private val context: Context) : AboutPresenter {

    private var view: AboutContract? = null

    override fun attachView(view: AboutContract) {
        this.view = view
    }

    override fun detachView() {
        view = null
    }

    override fun initData() {
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
        view?.setTaxophoneVersion(context.getString(R.string.about_version, version))
    }

    /**
     * The app has no limited mode of its own, so the label stays hidden.
     */
    override fun start() {
        view?.setLimitedMode(null)
    }

    /**
     * The guide row stays hidden: the guide screen is not part of the app yet.
     */
    override fun initMenu() {
        view?.showMenuItems(
            openPage(R.string.privacy_policy_url),
            openPage(R.string.personal_data_request_url),
            {},
            false,
            openPage(R.string.yandex_map_terms_url),
            true
        )
    }

    override fun getAnalytics(): Analytics = Analytics.getInstance()

    private fun openPage(urlRes: Int): Function0<Unit> = {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(urlRes))))
    }
}
