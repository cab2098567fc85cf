package app.di.modules

import profile.ProfilePresenter
import profile.ProfileViewContract

/**
 * A module of the profile screen: each call builds a new presenter or view.
 */
interface ProfileModule {
    fun getProfilePresenter(): ProfilePresenter

    fun getProfileViewContract(): ProfileViewContract
}
