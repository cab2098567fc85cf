/*
 * Renders the About screen body as a view inflated into itself, and fills the top bar it is given.
 * Its setters write to views bound in init, so none of them work before construction ends.
 * showMenuItems labels four items from string resources and wires each click to a presenter
 * lambda. The demo and map terms items are hidden or shown together with their dividers, and the
 * limited mode line shows only for non-empty text.
 */
package ru.zenrenix.taxophone.ui.about

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import about.AboutContract
import topbar.ActionCallback
import topbar.TopBarBackgroundType
import ru.zenrenix.taxophone.R
import ru.zenrenix.taxophone.view.view.base.BaseBottomView
import ru.zenrenix.taxophone.view.view.main_menu.TopBarView

class AboutView(context: Context) : BaseBottomView(context), AboutContract {
    @BindView(R.id.about_version)
    lateinit var versionTextView: TextView

    @BindView(R.id.about_limited_mode)
    lateinit var limitedModeTextView: TextView

    @BindView(R.id.about_privacy)
    lateinit var privacyTextView: TextView

    @BindView(R.id.about_user_data)
    lateinit var userDataTextView: TextView

    @BindView(R.id.about_demo)
    lateinit var demoTextView: TextView

    @BindView(R.id.about_demo_divider)
    lateinit var demoTextViewDivider: View

    @BindView(R.id.about_yandex_map_terms)
    lateinit var yandexMapTermsView: TextView

    @BindView(R.id.about_yandex_map_terms_divider)
    lateinit var yandexMapTermsDivider: View

    /**
     * The bound fields below stay uninitialized until this runs, because initView does the
     * inflating and binding.
     */
    init {
        initView()
    }

    override fun setTaxophoneVersion(version: String) {
        versionTextView.text = version
    }

    /**
     * Null and "" both clear the text and hide the line. "Demo" sets that text and makes it
     * visible.
     */
    override fun setLimitedMode(mode: String?) {
        mode?.takeIf { it.isNotEmpty() }?.let {
            limitedModeTextView.text = it
            limitedModeTextView.visibility = View.VISIBLE
        } ?: run {
            limitedModeTextView.text = null
            limitedModeTextView.visibility = View.GONE
        }
    }

    /**
     * setOnClickListener replaces any earlier listener, so calling showMenuItems again leaves only
     * the newest lambda active.
     */
    private fun setPrivacyItem(listener: Function0<Unit>) {
        privacyTextView.text = privacyTextView.resources.getString(R.string.activity_privacy_policy_title)
        privacyTextView.setOnClickListener {
            listener()
        }
    }

    private fun setUserDataChangeItem(listener: Function0<Unit>) {
        userDataTextView.text = userDataTextView.resources.getString(R.string.personal_data_request)
        userDataTextView.setOnClickListener {
            listener()
        }
    }

    /**
     * The item and its divider share one flag, so no divider is left behind when the item is
     * hidden. For example, false sets both to GONE and leaves no gap.
     */
    private fun setDemoItem(listener: Function0<Unit>, isDemoMapVisible: Boolean) {
        demoTextView.text = demoTextView.resources.getString(R.string.menu_bottom_item_guide)
        demoTextView.setOnClickListener {
            listener()
        }
        demoTextView.visibility = if (isDemoMapVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }

        demoTextViewDivider.visibility = if (isDemoMapVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * It mirrors setDemoItem. The item and its divider follow the same visibility flag.
     */
    private fun setYandexMapTermsItem(listener: Function0<Unit>, isYandexMapTermsVisible: Boolean) {
        yandexMapTermsView.text = resources.getString(R.string.yandex_map_terms)
        yandexMapTermsView.setOnClickListener {
            listener()
        }

        yandexMapTermsView.visibility = when (isYandexMapTermsVisible) {
            true -> {
                View.VISIBLE
            }
            false -> {
                View.GONE
            }
        }

        yandexMapTermsDivider.visibility = when (isYandexMapTermsVisible) {
            true -> {
                View.VISIBLE
            }
            false -> {
                View.GONE
            }
        }
    }

    override fun updateLayoutForDisplayType() {}

    private fun initView() {
        // The layout is inflated with attachToRoot false and then added by hand, so it becomes a
        // child of this view. The bind call after it needs that child to find the ids.
        addView(LayoutInflater.from(context).inflate(R.layout.layout_about_view, this, false))
        ButterKnife.bind(this)
    }

    /**
     * The clicked view is ignored. A null callback makes the back click do nothing, and
     * AboutActivity passes itself, which leads to onBackPressed.
     */
    private fun onTopBarBackClick(actionCallback: ActionCallback?, view: View) {
        actionCallback?.call()
    }

    /**
     * Sets the title, resets state, then sets backgrounds and the back listener before turning on
     * the buttons.
     */
    override fun setupTopBar(topBarView: TopBarView, actionCallback: ActionCallback?) {
        topBarView.setShouldShowTitle(true)
        topBarView.setTitle(topBarView.context.getString(R.string.activity_about_company_title))
        topBarView.resetState()
        topBarView.setBackgroundType(TopBarBackgroundType.WHITE)
        topBarView.setBackBackgroundType(TopBarBackgroundType.WHITE)
        topBarView.setClickListener {
            onTopBarBackClick(actionCallback, it)
        }
        topBarView.setButtonsVisible(true, false)
        // invalidateState is called after every top bar setting above has been set.
        topBarView.invalidateState()
    }

    /**
     * Fills the items in a fixed order: privacy, user data, demo, map terms. Only demo and map
     * terms can be hidden, each by its own flag.
     */
    override fun showMenuItems(
        onShowPrivacy: Function0<Unit>,
        onUserDataChange: Function0<Unit>,
        onShowDemo: Function0<Unit>,
        isDemoMapVisible: Boolean,
        onYandexClick: Function0<Unit>,
        isYandexMapTermsVisible: Boolean
    ) {
        setPrivacyItem(onShowPrivacy)
        setUserDataChangeItem(onUserDataChange)
        setDemoItem(onShowDemo, isDemoMapVisible)
        setYandexMapTermsItem(onYandexClick, isYandexMapTermsVisible)
    }
}
