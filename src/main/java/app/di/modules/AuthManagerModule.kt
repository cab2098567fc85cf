package app.di.modules

import app.auth.AuthManager

/**
 * What AuthManagerFactory reads the auth manager from.
 */
interface AuthManagerModule {
    val authManager: AuthManager
}
