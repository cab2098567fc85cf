package ru.zenrenix.taxophone.view.view.map.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A transparent layer over the map. While map interaction is on it hands every touch to its listener, and a
 * long press too when long presses are allowed; while it is off the touches go to the views beneath.
 */
public class MapViewTouchableLayer extends View {

    /** Receives the touches on the map. */
    public interface MapTouchListener {
        void onMapTouch(MotionEvent event);

        void onMapLongPress(MotionEvent event);

        void simulateTouch(MotionEvent event);
    }

    private final GestureDetector longPressDetector;
    private MapTouchListener listener;
    private boolean longPressable;
    private boolean mapUserInteractionEnabled;

    public MapViewTouchableLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        longPressDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent event) {
                if (longPressable && listener != null) {
                    listener.onMapLongPress(event);
                }
            }
        });
    }

    public void setListener(MapTouchListener listener) {
        this.listener = listener;
    }

    public void setLongPressable(boolean longPressable) {
        this.longPressable = longPressable;
    }

    public void setMapUserInteractionEnabled(boolean enabled) {
        this.mapUserInteractionEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mapUserInteractionEnabled || listener == null) {
            return false;
        }
        longPressDetector.onTouchEvent(event);
        listener.onMapTouch(event);
        return true;
    }
}
