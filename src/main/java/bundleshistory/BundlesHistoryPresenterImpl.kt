/*
 * Fetches the bundle history through FamilyInviteSettings.loadHistory on an IO thread and delivers
 * it to the attached view on the main thread. The lateinit services must be filled by the inject
 * call in init before start runs, or Kotlin throws on first access. Detaching disposes the pending
 * load and drops the view.
 */
package bundleshistory

import analytics.Analytics
import android.content.Context
import app.trip.TripStore
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging.LoggingProvider
import preferences.AppPreferences
import ru.zenrenix.taxophone.TaxophoneApplication
import transport.FamilyInviteSettings

/**
 * Loads the client's ended bundles from the server and hands them to the view. The app graph fills
 * its services when it is created.
 */
class BundlesHistoryPresenterImpl(private val context: Context) : BundlesHistoryPresenter {

    lateinit var familyInviteSettings: FamilyInviteSettings
    lateinit var analytics: Analytics
    lateinit var loggingProvider: LoggingProvider
    lateinit var appPreferences: AppPreferences
    lateinit var tripStore: TripStore

    private var view: BundlesHistoryViewContract? = null
    private var loading: Disposable? = null

    init {
        TaxophoneApplication.getInstance().getAppComponent().inject(this)
    }

    override fun attachView(view: BundlesHistoryViewContract) {
        this.view = view
    }

    override fun detachView() {
        // The load is disposed before the view is cleared, so a result still in flight is
        // cancelled rather than delivered after detach.
        loading?.dispose()
        view = null
    }

    override fun start() {
        // Errors go to loggingProvider.logError and the view gets nothing; a success reaches the
        // view only if one is attached when it arrives.
        loading = familyInviteSettings.loadHistory()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view?.showBundles(it) }, loggingProvider::logError)
    }
}
