/*
 * Shows one order of a bundle in three text lines and passes taps on the attributes button to a
 * listener. The setters only store their values. refresh reads all of them together to fill the
 * views, so it must be called after any setter before the change shows. The work type shown is the
 * one set directly, else the one found by the bundle's work type id.
 */
package statusviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.trip.TripStore;

import crew.Crew;

import java.util.List;
import java.util.Map;

import preferences.PreferencesHolder;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.special_transport_provider.models.OrderBundle;
import ru.zenrenix.taxophone.provider.special_transport_provider.models.SpecialTransportOrder;
import ru.zenrenix.taxophone.provider.special_transport_provider.models.WorkType;

/**
 * The middle of the bundle's sheet: the selected order's address and crew, how many orders the
 * bundle holds, and the button to the bundle's attributes.
 */
public class OrderView extends FrameLayout {

    public interface Listener {
        void onShowAttrs();
    }

    /**
     * Filled by the app component's inject call in the constructor, not by this class.
     */
    public TripStore tripStore;
    public PreferencesHolder preferencesHolder;

    private final TextView addressView;
    private final TextView crewView;
    private final TextView bundleView;
    private Listener listener;
    private OrderBundle bundle;
    private SpecialTransportOrder order;
    private WorkType workType;
    private List<WorkType> workTypes;
    private Map<OrderBundle, List<SpecialTransportOrder>> orderBundles;

    public OrderView(Context context) {
        super(context);
        TaxophoneApplication.getInstance().getAppComponent().inject(this);
        LayoutInflater.from(context).inflate(R.layout.view_bundle_order, this, true);
        addressView = findViewById(R.id.bundle_order_address);
        crewView = findViewById(R.id.bundle_order_crew);
        bundleView = findViewById(R.id.bundle_order_bundle);
        findViewById(R.id.bundle_order_attrs_button).setOnClickListener(v -> {
            if (listener != null) {
                listener.onShowAttrs();
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setCurrentBundle(OrderBundle bundle) {
        this.bundle = bundle;
    }

    public void setSpecialTransportOrder(SpecialTransportOrder order) {
        this.order = order;
    }

    public void setWorkType(WorkType workType) {
        this.workType = workType;
    }

    public void setWorkTypes(List<WorkType> workTypes) {
        this.workTypes = workTypes;
    }

    public void setOrderBundles(Map<OrderBundle, List<SpecialTransportOrder>> orderBundles) {
        this.orderBundles = orderBundles;
    }

    public void refresh() {
        // Each value may be null; with no order the address is cleared and the no-crew text is
        // shown.
        addressView.setText(order == null ? null : order.getAddress());
        final Crew crew = order == null ? null : order.getCrew();
        crewView.setText(crew == null ? getContext().getString(R.string.special_transport_no_crew)
                : getContext().getString(R.string.special_transport_crew, crew.getDriver(), crew.getName()));
        // The count text is empty when the map or the bundle is missing, or when the map has no
        // entry for the bundle. Otherwise the plural resource formats the list's size, so an empty
        // list still yields text.
        final List<SpecialTransportOrder> orders = orderBundles == null || bundle == null ? null : orderBundles.get(bundle);
        final String count = orders == null ? "" : getResources().getQuantityString(R.plurals.special_transport_orders, orders.size(), orders.size());
        final WorkType type = workType != null ? workType : typeOfBundle();
        // Example: a type named Cargo with a count text for three orders shows Cargo, a comma,
        // then that text. With no type only the count text is shown, and it may be empty.
        bundleView.setText(type == null ? count : type.getName() + (count.isEmpty() ? "" : ", " + count));
    }

    /**
     * Returns the first work type whose id equals the bundle's work type id. Returns null when the
     * list or the bundle is missing or nothing matches.
     */
    private WorkType typeOfBundle() {
        if (workTypes != null && bundle != null) {
            for (final WorkType type : workTypes) {
                if (type.getId() == bundle.getWorkType()) {
                    return type;
                }
            }
        }
        return null;
    }
}
