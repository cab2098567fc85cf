package ru.zenrenix.taxophone.ui.auth

import android.view.View
import android.view.ViewTreeObserver

/**
 * Keeps the profile photo square and as tall as the name field's row beside it, as that row is laid out.
 */
class GlobalLayoutListener(private val wrapper: View, private val authView: AuthView) :
    ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val image = authView.profileImage
        val params = image.layoutParams ?: return
        if (wrapper.height > 0 && params.height != wrapper.height) {
            params.width = wrapper.height
            params.height = wrapper.height
            image.layoutParams = params
        }
    }
}
