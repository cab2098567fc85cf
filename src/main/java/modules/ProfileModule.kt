package modules

import android.content.Context
import profile.ProfilePresenter
import profile.ProfilePresenterImpl
import profile.ProfileView
import profile.ProfileViewContract

/**
 * Every call builds a new presenter or view of the profile screen on the stored context.
 */
class ProfileModule(private val context: Context) : app.di.modules.ProfileModule {
    override fun getProfilePresenter(): ProfilePresenter = ProfilePresenterImpl()

    override fun getProfileViewContract(): ProfileViewContract = ProfileView(context)
}
