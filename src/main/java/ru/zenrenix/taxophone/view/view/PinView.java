package ru.zenrenix.taxophone.view.view;

import addresses.Address;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import orders.OrderWorkCopy;

import ru.zenrenix.taxophone.R;

/**
 * The pin in the middle of the map that marks the address being picked by moving the map. It shows the letter
 * of the stop (A for the departure), and a progress while the point under it is being looked up.
 */
public class PinView extends FrameLayout {

    /** What the pin is picking: an address of a taken order. */
    public enum DisplayType {
        UPDATE_ORDER
    }

    private final TextView letterView;
    private final ProgressBar progressView;
    private DisplayType displayType;
    private OrderWorkCopy workCopy;
    private Address address;
    private boolean geocodeInProgress;
    private Runnable pendingAnimation;

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_pin, this);
        letterView = findViewById(R.id.pin_letter);
        progressView = findViewById(R.id.pin_progress);
    }

    public void setDisplayType(DisplayType displayType) {
        this.displayType = displayType;
    }

    public boolean isForUpdatingOrder() {
        return displayType == DisplayType.UPDATE_ORDER;
    }

    public void setInteractive(boolean interactive) {
        setClickable(interactive);
    }

    /** 0 is the departure (A); a higher point is the next stop's letter. */
    public void setPoint(int point) {
        letterView.setText(String.valueOf((char) ('A' + point)));
    }

    public void setUpdatedOrderWorkCopy(OrderWorkCopy workCopy) {
        this.workCopy = workCopy;
    }

    /** The address now under the pin: the work copy's stop being picked. */
    public Address getAddressForUpdatingOrder() {
        if (address != null) {
            return address;
        }
        if (workCopy == null || workCopy.getSelectedAddressIndex() >= workCopy.getAddressCount()) {
            return null;
        }
        return workCopy.getAddresses().get(workCopy.getSelectedAddressIndex());
    }

    public void applyAddress(Address address) {
        this.address = address;
    }

    public boolean isGeocodeInProgress() {
        return geocodeInProgress;
    }

    /** When the look-up ends with the progress shown, hiding it waits for finishAnimation. */
    public void setGeocodeInProgress(boolean geocodeInProgress) {
        this.geocodeInProgress = geocodeInProgress;
        if (!geocodeInProgress && progressView.getVisibility() == View.VISIBLE) {
            pendingAnimation = () -> showProgress(false);
        }
    }

    public void showProgress(boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public boolean hasPendingAnimation() {
        return pendingAnimation != null;
    }

    public void finishAnimation(Runnable then) {
        Runnable animation = pendingAnimation;
        pendingAnimation = null;
        if (animation != null) {
            animation.run();
        }
        if (then != null) {
            then.run();
        }
    }

    public void refresh() {
        Address current = getAddressForUpdatingOrder();
        setContentDescription(current != null ? current.getName() : null);
    }

    public void reset() {
        address = null;
        geocodeInProgress = false;
        showProgress(false);
    }
}
