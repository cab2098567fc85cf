package touch;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import ru.zenrenix.taxophone.view.view.base.InterceptableFrameLayout;
import ru.zenrenix.taxophone.view.view.select_crew.OrderContentView;
import ru.zenrenix.taxophone.view.view.select_crew.OrderControlView;

/**
 * What one touch (or one animation) of the order screen works on: its containers and views, and the order's
 * flags at that moment.
 */
public class TouchTarget {
    public ViewGroup mainContainer;
    public ViewGroup draggableContainer;
    public InterceptableFrameLayout interceptLayout;
    public ViewGroup bottomContainer;
    public View overlayView;
    public View activeView;
    public View targetView;
    public MotionEvent event;
    public OrderContentView orderContentView;
    public OrderControlView orderControlView;
    public boolean hasOrder;
    public boolean canShowOrderControl;
    public String orderState;
    public int orderContentHeight;
    public int mapHeight;
    public int orderType;
    public boolean roundedCorners;
    public boolean orderCreationAllowed;
    public boolean futureOrder;
    public boolean chatEnabled;
    public boolean selectable;
}
