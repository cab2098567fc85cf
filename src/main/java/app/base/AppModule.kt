package app.base

import android.content.Context

/**
 * Hands the graph the application context.
 */
class AppModule(val context: Context)
