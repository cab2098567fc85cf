/*
 * Shows the details of one order bundle from history in a sheet over a map: crew info in the top
 * container, bundle info or an attributes list in the middle container, and a bottom bar. The
 * constructor inflates and binds the layout, creates the child views and sets up touch, layout and
 * animator handling; onAttachedToWindow then adds the map fragment, attaches the child views and
 * passes the public bundle fields to bundleInfoView. Touches from the draggable, top and middle
 * containers go to a gesture detector until a slide direction is known, and after that to
 * BundlesDragAnimator. handleDrag is given this view, and the onDragStarted, onCollapsed and
 * onExpanded callbacks finish a drag by rebuilding the middle container. currentAnimationState
 * links it all: NONE lets map touches through, STATE and NONE allow dragging, and ATTRS blocks
 * both while the attributes list is shown.
 */
package ru.zenrenix.taxophone.ui.bundles_history.views

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import animators.BundleSheetAnimatorController

import butterknife.BindView
import butterknife.ButterKnife

import drag.DragParams
import drag.DragParamsFactory

import java.util.concurrent.ConcurrentHashMap

import maps.MapViewFactory as MapViewBuilder

import ru.zenrenix.taxophone.R
import ru.zenrenix.taxophone.provider.special_transport_provider.models.OrderBundle
import ru.zenrenix.taxophone.provider.special_transport_provider.models.SpecialTransportOrder
import ru.zenrenix.taxophone.provider.special_transport_provider.models.WorkType
import ru.zenrenix.taxophone.utils.animation_utils.AnimationUtils
import ru.zenrenix.taxophone.utils.animation_utils.BundlesDragAnimator
import ru.zenrenix.taxophone.view.activities.BundlesStatusActivity
import ru.zenrenix.taxophone.view.view.base.BaseBottomView
import ru.zenrenix.taxophone.view.view.base.DragGesture as DragGestureDetector
import ru.zenrenix.taxophone.view.view.base.InterceptableFrameLayout
import ru.zenrenix.taxophone.view.view.map.maps.MapView
import ru.zenrenix.taxophone.view.view.map.maps.MapViewTouchableLayer

import attrs.AttrsView as MenuSpecTransportAttrsListView

import statusviews.OrderView as SpecialTransportBundleInfoView
import statusviews.StateView as SpecialTransportCrewInfoView

import transitions.StateTransitionController

/**
 * Acts as the listener for the map touch layer, the bottom bar, the bundle info view and the crew
 * info view, so their callbacks all land here and switch currentAnimationState.
 */
class BundlesHistoryDetailView(
    context: Context
) : BaseBottomView(context),
    MapViewTouchableLayer.MapTouchListener,
    SpecialTransportBottomView.Listener,
    SpecialTransportBundleInfoView.Listener,
    SpecialTransportCrewInfoView.Listener,
    selection.SelectionListener {

    /**
     * Called by onCancelRequested when the sheet is not in STATE mode, which means the cancel
     * action leaves the screen instead of collapsing the sheet.
     */
    var backClickHandler: (() -> Unit)? = null
    /**
     * Decides which touches are handled: map touches are forwarded only in NONE, and drag handling
     * runs only in STATE or NONE. It is set at the start of each transition, not at its end, so
     * input is blocked or allowed as soon as a transition begins.
     */
    var currentAnimationState: DisplayMode = DisplayMode.NONE
    /**
     * This field and the three below it are read only by bindBundleInfo, which runs in
     * onAttachedToWindow. Changes made after the view is attached do not reach bundleInfoView
     * until the next attach.
     */
    var currentBundle: OrderBundle? = null
    var workType: WorkType? = null
    var orderBundles: ConcurrentHashMap<OrderBundle, List<SpecialTransportOrder>>? = null
    var workTypes: List<WorkType>? = null
    /**
     * Receives the id of an order chosen in the crew info view, but only when that id matches an
     * entry in orders.
     */
    var orderSelectListener: ((Long) -> Unit)? = null

    @BindView(R.id.map_container)
    lateinit var mapContainer: FrameLayout

    @BindView(R.id.map_view_touchable_layer)
    lateinit var mapViewTouchableLayer: MapViewTouchableLayer

    @BindView(R.id.background_view)
    lateinit var backgroundView: View

    @BindView(R.id.root_view)
    lateinit var rootView: ConstraintLayout

    @BindView(R.id.top_container)
    lateinit var topContainer: InterceptableFrameLayout

    @BindView(R.id.middle_container)
    lateinit var middleContainer: InterceptableFrameLayout

    @BindView(R.id.bottom_container)
    lateinit var bottomContainer: FrameLayout

    @BindView(R.id.draggable_container)
    lateinit var draggableContainer: FrameLayout

    private lateinit var crewInfoView: SpecialTransportCrewInfoView
    private lateinit var bundleInfoView: SpecialTransportBundleInfoView
    private lateinit var attributesListView: MenuSpecTransportAttrsListView
    private lateinit var bottomView: SpecialTransportBottomView
    /**
     * Nullable because releaseMapView drops it. attachMapView then builds a new one on the next
     * attach.
     */
    private var mapView: MapView? = null
    /**
     * This height and bottomViewHeight stay 0 until their one-shot layout listeners measure the
     * views. applyBottomPadding waits until both are non-zero.
     */
    private var crewInfoViewHeight = 0
    private var bottomViewHeight = 0
    /**
     * Null before the first gesture and NOT_DETECTED between gestures. Both values are treated the
     * same: while either is set, events keep going to dragDetector.
     */
    private var dragDirection: DragGestureDetector.SlideDirection? = null
    private var dragDetector: DragGestureDetector? = null
    private var complexAnimatorController: BundleSheetAnimatorController? = null
    private var stateTransitionController: StateTransitionController? = null
    private var dragAnimator: BundlesDragAnimator? = null
    private var orders: List<SpecialTransportOrder>? = null
    /**
     * Set by each DOWN or UP on the draggable container and cleared by onCollapsed or onExpanded.
     * MOVE events reach the drag animator only while it is true.
     */
    private var dragActive = false
    /**
     * Set by onDragStarted. finishCollapse or finishExpand runs only while it is set, and each of
     * them clears it.
     */
    private var middlePending = false

    init {
        // Runs in the constructor, so crewInfoView and the other child views exist before any
        // setter is called. setOrders can therefore be called before the view is attached.
        initViews()
    }

    @Keep
    enum class DisplayMode {
        /**
         * STATE means bundle info is expanded in the middle container, ATTRS means the attributes
         * list is shown there, and NONE means the sheet is collapsed over the map.
         */
        STATE,
        ATTRS,
        NONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The map is attached first. The other views are attached and filled with the current
        // public fields on each attach.
        attachMapView()
        setupBottomAndInfoViews()
        ensureCrewInfoAttached()
        bindBundleInfo()
        ensureBundleInfoAttached()
    }

    override fun onDetachedFromWindow() {
        // Removing the map view here means the indexOfChild check in attachMapView fails on the
        // next attach, so the fragment is added again.
        mapContainer.removeAllViews()
        super.onDetachedFromWindow()
    }

    override fun onMapTouch(event: MotionEvent) {
        // Forwarded only when the sheet is collapsed, so the map cannot be panned under an
        // expanded sheet or the attributes list.
        if (currentAnimationState == DisplayMode.NONE) mapContainer.dispatchTouchEvent(event)
    }

    override fun onCancelRequested() {
        // In STATE the first cancel only collapses the sheet. In NONE or ATTRS it calls
        // backClickHandler directly.
        if (currentAnimationState == DisplayMode.STATE) {
            animateCollapse()
        } else {
            backClickHandler?.invoke()
        }
    }

    override fun simulateTouch(event: MotionEvent) {}

    override fun onMapLongPress(event: MotionEvent) {}

    override fun updateLayoutForDisplayType() {}

    /**
     * The finishing work runs only after onDragStarted armed middlePending, and only once,
     * because finishCollapse clears the flag. dragActive is cleared either way, so later MOVEs are
     * ignored until a new DOWN or UP.
     */
    override fun onCollapsed() {
        if (middlePending) finishCollapse()
        dragActive = false
    }

    /**
     * Mirror of onCollapsed: finishExpand runs only if onDragStarted armed middlePending, and
     * dragActive is cleared either way.
     */
    override fun onExpanded() {
        if (middlePending) finishExpand()
        dragActive = false
    }

    override fun onShowAttrs() {
        // Setting ATTRS first makes isTouchEnabled return false during the transition, so drags
        // cannot start while the views are swapped.
        currentAnimationState = DisplayMode.ATTRS
        val queue = complexAnimatorController!!.hideAnimations()
        // The hide animations run as the queue, and then the ATTRS mode animations fade out the
        // bottom bar and reset the attribute views. When the run ends, onAttrsTransitionEnd puts
        // the list into the middle container.
        stateTransitionController!!.run(
            complexAnimatorController!!.modeAnimations(BundlesStatusActivity.DisplayMode.ATTRS,
                { animateBottomOut() },
                { showAttrsViews() }),
            queue,
            ::onAttrsTransitionEnd
        )
    }

    override fun onCloseAttrsRequested() {
        // Returns to STATE with no exit action for the bottom bar. onStateMiddleShown then puts
        // bundle info back and shows the draggable handle again.
        currentAnimationState = DisplayMode.STATE
        val queue = complexAnimatorController!!.hideAnimations()
        stateTransitionController!!.run(
            complexAnimatorController!!.modeAnimations(
                BundlesStatusActivity.DisplayMode.STATE,
                null
            ) { showStateViews() }, queue, ::onStateMiddleShown
        )
    }

    override fun onOrderSelected(orderId: Long) {
        // Map objects are cleared on every selection, even when the id is not found in orders.
        mapView?.resetMapObjects()
        val list = orders.orEmpty()
        if (list.isNotEmpty()) {
            // An unknown id changes nothing apart from that map reset: the listener is not called
            // and the views are not updated.
            findOrderById(orderId)?.let { selected ->
                orderSelectListener?.invoke(orderId)
                crewInfoView.setStatusText(SpecialTransportOrder.getStatusText(selected.status))
                bundleInfoView.setSpecialTransportOrder(selected)
                bundleInfoView.refresh()
            }
        }
    }

    override fun onDragStarted() {
        // Arms the finishing step for onCollapsed or onExpanded. The middle container is made
        // visible and emptied, so its content is added again by finishExpand, or left out by
        // finishCollapse.
        middlePending = true
        middleContainer.visibility = View.VISIBLE
        dragAnimator!!.release(middleContainer)
        middleContainer.removeAllViews()
    }

    fun closeAttributes() {
        // STATE collapses the sheet, ATTRS goes back to STATE, and NONE has nothing to close.
        when (currentAnimationState) {
            DisplayMode.STATE -> animateCollapse()
            DisplayMode.ATTRS -> onCloseAttrsRequested()
            else -> {}
        }
    }

    /**
     * Освобождает ресурсы MapView.
     */
    fun releaseMapView() {
        mapView?.apply {
            resetMapObjects()
            setListener(null)
            release()
        }
        // Clearing the field makes attachMapView build a new map view through MapViewBuilder the
        // next time this view is attached.
        mapView = null
    }

    fun setOrders(orders: List<SpecialTransportOrder>?) {
        this.orders = orders
        crewInfoView.setOrders(orders)
        // Arrows are shown only when more than one order exists. With 3 orders they are visible
        // and the status text comes from orders[0]; with 1 order they are hidden; with null or an
        // empty list they are hidden and the status text is cleared.
        crewInfoView.setArrowsVisible(orders != null && orders.size > 1)
        if (orders != null && orders.isNotEmpty()) {
            val status = orders[0].status
            crewInfoView.setStatusText(SpecialTransportOrder.getStatusText(status))
        } else {
            crewInfoView.setStatusText(null)
        }
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_bundles_history_detail_view, this, true)
        // Binding must come before every step below, because each of them uses a @BindView field.
        ButterKnife.bind(this)
        // Child views must be created before setupLayoutListeners, which adds observers to
        // bottomView and crewInfoView.
        createChildViews()
        setupBackgroundClick()
        setupLayoutListeners()
        initDragDetector()
        initAnimators()
        setupDraggableTouch()
        setupContainerTouch(topContainer)
        setupContainerTouch(middleContainer)
    }

    private fun setupBackgroundClick() {
        backgroundView.setOnClickListener {
            // The visibility check means a click on a hidden or gone background does nothing.
            if (backgroundView.visibility == View.VISIBLE) closeAttributes()
        }
    }

    private fun setupLayoutListeners() {
        bottomView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Each listener removes itself first, so the height is measured only once.
                bottomView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // A measure spec of 0 is UNSPECIFIED with size 0, so measuredHeight is the height
                // the view wants without limits.
                bottomView.measure(0, 0)
                bottomViewHeight = bottomView.measuredHeight
                // Both listeners call applyBottomPadding, and whichever runs second sets the map
                // padding.
                applyBottomPadding()
            }
        })
        crewInfoView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                crewInfoView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                crewInfoView.measure(0, 0)
                crewInfoViewHeight = crewInfoView.measuredHeight
                applyBottomPadding()
            }
        })
    }

    private fun initDragDetector() {
        dragDetector = object : DragGestureDetector(context) {
            // The detector reports the direction back into dragDirection. Once it is UP or DOWN,
            // the touch handlers stop sending events to the detector.
            override fun onSlideDirection(direction: DragGestureDetector.SlideDirection) { dragDirection = direction }
        }
    }

    private fun initAnimators() {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // The listener is added before the controller is assigned, but it can only fire
                // after layout. By then the three assignments below have run, so the !! finds a
                // controller.
                complexAnimatorController!!.prepare(rootView)
            }
        })
        complexAnimatorController = BundleSheetAnimatorController(rootView)
        stateTransitionController = StateTransitionController()
        dragAnimator = BundlesDragAnimator()
    }

    private fun setupDraggableTouch() {
        draggableContainer.setOnTouchListener { _, event ->
            handleDraggableTouch(event)
        }
    }

    private fun handleDraggableTouch(event: MotionEvent?): Boolean {
        // The method always returns true, so the draggable container takes the whole gesture even
        // when touch is disabled in ATTRS mode.
        if (event != null && isTouchEnabled()) {
            when (event.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> {
                    dragActive = true
                    dragAnimator!!.handleDrag(buildDragParams(event), this)
                    // A gesture begins and ends with no direction, so the next one is detected anew.
                    dragDirection = DragGestureDetector.SlideDirection.NOT_DETECTED
                }
                // A MOVE that arrives while the direction is still unknown falls through to else.
                // It reaches only the detector below, so the drag animator gets MOVE events only
                // after a direction has been reported.
                MotionEvent.ACTION_MOVE -> if (dragActive) {
                    when (dragDirection) {
                        DragGestureDetector.SlideDirection.UP ->
                            dragAnimator!!.handleDrag(buildDragParams(event), this)
                        DragGestureDetector.SlideDirection.DOWN -> {
                            // Вниз тянем, только пока средний контейнер выше свёрнутого состояния
                            if (middleContainer.height > dragAnimator!!.getCollapseThreshold()) {
                                dragAnimator!!.handleDrag(buildDragParams(event), this)
                            }
                        }
                        else -> {}
                    }
                }
            }
            val direction = dragDirection
            // Пока направление свайпа не определено, события идут в детектор жестов
            if (direction == null || direction == DragGestureDetector.SlideDirection.NOT_DETECTED) {
                dragDetector!!.handleTouch(event)
            }
        }
        // Returning true keeps later events of the gesture coming to this listener.
        return true
    }

    private fun setupContainerTouch(container: ViewGroup) {
        container.setOnTouchListener { _, event ->
            handleContainerTouch(container, event)
        }
    }

    private fun handleContainerTouch(container: ViewGroup, event: MotionEvent?): Boolean {
        if (event != null && isTouchEnabled()) {
            when (event.action) {
                // DOWN goes to both targets, so the drag animator and the child view each see the
                // start of the gesture.
                MotionEvent.ACTION_DOWN -> {
                    dispatchToDraggable(event)
                    dispatchToFirstChild(container, event)
                }
                MotionEvent.ACTION_MOVE -> {
                    // After a direction is fixed, MOVE events drive the drag only and stop
                    // reaching the child view. Before that they reach the child view only.
                    if (isDragInProgress()) {
                        dispatchToDraggable(event)
                    } else {
                        dispatchToFirstChild(container, event)
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // The click is performed before forwarding, and then the direction is reset
                    // for the next gesture.
                    container.performClick()
                    dispatchToDraggable(event)
                    dispatchToFirstChild(container, event)
                    dragDirection = DragGestureDetector.SlideDirection.NOT_DETECTED
                }
            }
            val direction = dragDirection
            if (direction == null || direction == DragGestureDetector.SlideDirection.NOT_DETECTED) {
                dragDetector!!.handleTouch(event)
            }
        }
        // Returning false lets the container's own onTouchEvent handle the event after the
        // forwarding.
        return false
    }

    private fun dispatchToFirstChild(group: ViewGroup, event: MotionEvent?) {
        if (event != null && group.childCount > 0) {
            // Only the first child gets events. Each container holds one attached view at a time.
            group.getChildAt(0)?.dispatchTouchEvent(event)
        }
    }

    private fun dispatchToDraggable(event: MotionEvent?) {
        if (event != null) {
            // dispatchTouchEvent on the draggable container goes through its touch listener, so
            // this event also reaches handleDraggableTouch.
            draggableContainer.dispatchTouchEvent(event)
        }
    }

    private fun isTouchEnabled(): Boolean = currentAnimationState == DisplayMode.STATE || currentAnimationState == DisplayMode.NONE

    private fun createChildViews() {
        crewInfoView = SpecialTransportCrewInfoView(context)
        crewInfoView.setListener(this)
        bundleInfoView = SpecialTransportBundleInfoView(context)
        attributesListView = MenuSpecTransportAttrsListView(context)
        bottomView = SpecialTransportBottomView(context)
    }

    private fun attachMapView() {
        if (mapView == null) {
            // The second argument is passed as null.
            mapView = MapViewBuilder().create(context, null)
        }
        val view = mapView ?: return
        // This check stops the fragment from being added again when the map view is already in the
        // container.
        if (mapContainer.indexOfChild(view.view) == -1) {
            (context as FragmentActivity).supportFragmentManager.beginTransaction().replace(R.id.map_container, view).commitNow()
            view.setShouldUseCoordinatesCorrection(true)
            mapViewTouchableLayer.setListener(this)
            mapViewTouchableLayer.setMapUserInteractionEnabled(true)
            view.setMapVisible(true)
        }
    }

    private fun ensureCrewInfoAttached() {
        if (topContainer.indexOfChild(crewInfoView) == -1) {
            attachView(R.id.top_container, crewInfoView)
        }
    }

    private fun setupBottomAndInfoViews() {
        // HISTORY is the bottom bar's layout in the default state. showAttrsViews changes it to
        // ATTRS, and showStateViews sets it back.
        bottomView.setDisplayType(SpecialTransportBottomView.DisplayType.HISTORY)
        bottomView.setListener(this)
        bottomView.updateLayoutForDisplayType()
        bundleInfoView.setListener(this)
    }

    private fun bindBundleInfo() {
        bundleInfoView.setCurrentBundle(currentBundle)
        bundleInfoView.setWorkType(workType)
        bundleInfoView.setWorkTypes(workTypes)
        bundleInfoView.setOrderBundles(orderBundles)
    }

    private fun ensureBundleInfoAttached() {
        if (bottomContainer.indexOfChild(bundleInfoView) == -1) {
            attachView(R.id.bottom_container, bottomView)
        }
    }

    fun refreshMapView() {
        mapView?.refresh()
    }

    fun showCrewInfo() {
        crewInfoView.refresh()
        crewInfoView.visibility = View.VISIBLE
    }

    private fun isDragInProgress(): Boolean {
        val current = dragDirection
        // Only UP or DOWN counts as a drag in progress. Null and NOT_DETECTED do not.
        return current != null && (current == DragGestureDetector.SlideDirection.DOWN || current == DragGestureDetector.SlideDirection.UP)
    }

    private fun showStateViews() {
        attachView(R.id.top_container, crewInfoView)
        bundleInfoView.alpha = 1f
        crewInfoView.alpha = 1f
        bottomView.setDisplayType(SpecialTransportBottomView.DisplayType.HISTORY)
        bottomView.updateLayoutForDisplayType()
        bundleInfoView.refresh()
        crewInfoView.refresh()
        AnimationUtils.fadeIn(topContainer)
    }

    private fun onStateMiddleShown() {
        attachView(R.id.middle_container, bundleInfoView)
        // The draggable handle is shown again, matching setDraggableChildVisible(false) in
        // onAttrsTransitionEnd.
        setDraggableChildVisible(true)
    }

    private fun animateBottomOut() { AnimationUtils.fadeOut(bottomView) }

    private fun showAttrsViews() {
        // Crew info is removed from the top container while the attributes are shown, and
        // showStateViews adds it back.
        topContainer.removeAllViews()
        bottomView.setDisplayType(SpecialTransportBottomView.DisplayType.ATTRS)
        bottomView.updateLayoutForDisplayType()
        attributesListView.alpha = 1f
    }

    private fun onAttrsTransitionEnd() {
        attachView(R.id.middle_container, attributesListView)
        // INVISIBLE rather than GONE keeps the handle's space in the layout while it cannot be
        // seen.
        setDraggableChildVisible(false)
    }

    private fun setDraggableChildVisible(visible: Boolean) {
        draggableContainer.getChildAt(0)?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    private fun buildDragParams(event: MotionEvent): DragParams {
        // The params object comes from DragParamsFactory.obtain and is filled with every container
        // the drag animator moves, plus the current event.
        return DragParamsFactory.obtain().apply {
            this.root = rootView
            this.draggable = draggableContainer
            this.top = topContainer
            this.middle = middleContainer
            this.bottom = bottomContainer
            this.background = backgroundView
            this.event = event
        }
    }

    private fun finishCollapse() {
        // The flag is cleared first, so a second onCollapsed does not run the collapse again.
        middlePending = false
        middleContainer.visibility = View.GONE
        middleContainer.removeAllViews()
        dragAnimator!!.collapse(middleContainer)
        dragAnimator!!.release(middleContainer)
        // Crew info is added back only if it is missing, because showAttrsViews may have removed
        // it.
        if (topContainer.indexOfChild(crewInfoView) == -1) {
            crewInfoView.visibility = View.VISIBLE
            crewInfoView.alpha = 1f
            attachView(R.id.top_container, crewInfoView)
        }
        restoreDragAnimatorAlphaIfNeeded()
        // The background fades to 0 over 150 ms and is only then set to GONE, so the fade stays
        // visible. A background that is already at alpha 0 is left as it is.
        if (backgroundView.alpha > 0f) {
            backgroundView.animate()
                .alpha(0f)
                .setDuration(150L)
                .withEndAction { hideBackgroundAfterAnimation() }
                .start()
        }
        bottomView.updateLayoutForDisplayType()
        bundleInfoView.refresh()
        // NONE lets map touches through in onMapTouch again.
        currentAnimationState = DisplayMode.NONE
    }

    private fun finishExpand() {
        middlePending = false
        middleContainer.visibility = View.VISIBLE

        // onDragStarted emptied the middle container, so bundle info is added back before the
        // container is expanded.
        if (middleContainer.indexOfChild(bundleInfoView) == -1) {
            attachView(R.id.middle_container, bundleInfoView)
        }

        dragAnimator!!.expand(middleContainer)
        dragAnimator!!.release(middleContainer)

        // Проверяем видимость backgroundView
        if (backgroundView.visibility != View.VISIBLE) {
            backgroundView.visibility = View.VISIBLE
        }
        restoreDragAnimatorAlphaIfNeeded()
        if (bundleInfoView.visibility != View.VISIBLE) {
            bundleInfoView.visibility = View.VISIBLE
        }
        if (bundleInfoView.alpha < 1f) {
            // Partly faded views are restored with a 150 ms animation instead of a jump.
            bundleInfoView.animate().alpha(1f).setDuration(150L).start()
        }
        if (backgroundView.alpha < 1f) {
            backgroundView.animate().alpha(1f).setDuration(150L).start()
        }

        bundleInfoView.refresh()
        // STATE makes onCancelRequested and background clicks collapse the sheet instead of
        // calling backClickHandler.
        currentAnimationState = DisplayMode.STATE
    }

    private fun hideBackgroundAfterAnimation() {
        backgroundView.visibility = View.GONE
    }

    private fun applyBottomPadding() {
        // Returns until both heights are known. For example, bottom 120 + crew 80 + inset 24 gives
        // a padding of 224, so the map's visible area ends above both panels.
        if (bottomViewHeight == 0 || crewInfoViewHeight == 0) return
        val total = bottomViewHeight + crewInfoViewHeight + AnimationUtils.bottomInset()
        mapView?.setBottomPadding(total)
    }

    private fun findOrderById(orderId: Long): SpecialTransportOrder? {
        val list = orders
        if (list == null || list.isEmpty()) return null
        // A linear scan that returns the first order with the id, so among duplicate ids only the
        // first is ever selected.
        for (order in list) {
            if (order.id == orderId) {
                return order
            }
        }
        return null
    }

    private fun animateCollapse() {
        // The background animations end by hiding the background, and the NONE mode animations end
        // by emptying the middle container. resetDisplayMode sets NONE once the whole run has
        // finished.
        val queue = complexAnimatorController!!.backgroundAnimations(false, ::hideBackground)
        val map = complexAnimatorController!!.modeAnimations(BundlesStatusActivity.DisplayMode.NONE, null, ::clearMiddleContainer)
        stateTransitionController!!.run(map, queue, ::resetDisplayMode)
    }

    private fun clearMiddleContainer() { middleContainer.removeAllViews() }

    private fun hideBackground() {
        backgroundView.visibility = View.GONE
    }

    private fun resetDisplayMode() { currentAnimationState = DisplayMode.NONE }

    private fun restoreDragAnimatorAlphaIfNeeded() {
        // A drag may leave the dragged view partly transparent. Alpha is set back to 1 only when a
        // dragged view exists and its alpha is below 1.
        if (dragAnimator!!.getDraggedView() != null) {
            if (dragAnimator!!.getDraggedView()!!.alpha < 1f) {
                dragAnimator!!.getDraggedView()!!.alpha = 1f
            }
        }
    }
}
