package app.di.modules

import app.auth.AuthManager

/**
 * Hands the graph the auth manager.
 */
class ApiModule(override val authManager: AuthManager) : AuthManagerModule
