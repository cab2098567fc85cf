/*
 * Presenter contract for picking the app language, with a view attached and detached around start.
 */
package selectlang

interface SelectLangPresenter {
    fun attachView(view: SelectLangViewContract)

    fun detachView()

    fun start()
}
