/*
 * Keeps the camera as a latitude, longitude and zoom, where NaN coordinates mean nothing has
 * placed it yet: refresh seeds it from the first marker it builds, getOrderInfoAt falls back to
 * (0, 0), and pans and centre reports wait until something sets it. Screen and map points convert
 * with one flat scale taken from the zoom, centred on the part of the surface above bottomPadding.
 * The markersType set by the screen decides which addresses and crews refresh turns into markers,
 * so it must be set before refresh for the new type to show. Two flags gate the reports:
 * canGeocodeFromMapPosition for a finished drag, canGeocodeFromCurrentPosition for moveCameraTo.
 */
package ru.zenrenix.taxophone.view.view.map.maps;

import addresses.Address;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import crew.Crew;

import crews.CrewManager;

import groups.EventMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mapobjects.RoadEventInfo;

import models.CrewTab;
import models.OrderEvent;
import models.OrderInfo;

import orders.CurrentOrder;
import orders.OrderWorkCopy;

import preferences.AppPreferences;

import roadevents.RoadEvent;

import ru.zenrenix.taxophone.R;

import settings.GpsSettings;

import states.AddressType;
import states.MarkersType;

/**
 * The map of the order screens. No map is drawn here: a plain surface stands in for it, keeping the markers
 * (built from the order, the crews and the road events), the route and the camera the screens set. Dragging
 * the surface moves the camera; a tap near a marker reports the marker; when the camera stops, its centre is
 * reported, and while an address is picked on the map it is written into the order's work copy.
 */
public class MapView extends Fragment {

    /** What the map reports to its screen. */
    public interface MapViewListener {
        /**
         * Called right after onOrderInfoReceived when a drag ends while geocoding from the map
         * position is on.
         */
        default void onGeocodeComplete() {
        }

        /**
         * Called on a tap within TAP_SLOP of a marker, with that marker's id and road event id.
         */
        void selectOrderFromEvent(OrderEvent event);

        /**
         * Gets the camera centre when a drag ends, or the point given to moveCameraTo while
         * canGeocodeFromCurrentPosition is on; only latitude and longitude are set by this class.
         */
        void onOrderInfoReceived(OrderInfo orderInfo);

        void onEventReceived(EventMessage eventMessage);

        default void refreshMapSafely() {
        }

        default void onMapReady() {
        }

        default void onMapMoveStarted() {
        }

        default void onMapMoveFinished() {
        }

        default void onRoadEventInfo(RoadEventInfo roadEventInfo) {
        }

        default void onOrderInfoClosed() {
        }
    }

    /** A marker: what it stands for (a crew id, OrderEvent.ROAD_EVENT, or 0 for an address) and where. */
    private static final class Marker {
        final int id;
        /**
         * The road event's id for road event markers; -1 for crews and addresses.
         */
        final int roadEventId;
        final double lat;
        final double lon;

        Marker(int id, int roadEventId, double lat, double lon) {
            this.id = id;
            this.roadEventId = roadEventId;
            this.lat = lat;
            this.lon = lon;
        }
    }

    private static final float DEFAULT_ZOOM = 15f;
    /**
     * In pixels; serves both as the distance a finger must move before a touch becomes a drag and
     * as the hit box half-size around a marker, so a tap counts within a 60-by-60 square.
     */
    private static final int TAP_SLOP = 30;

    /**
     * Rebuilt by refresh in a fixed order (addresses, crews, the ordered crew, road events); that
     * order decides which marker wins a tap and which one seeds the camera.
     */
    private final List<Marker> markers = new ArrayList<>();
    /**
     * Only zoomToRoute reads it; nothing is drawn from it.
     */
    private final List<Address> route = new ArrayList<>();
    private MapViewListener listener;
    private View surface;
    private MarkersType markersType;
    private AddressType addressTypeToSelectByMoving;
    private OrderWorkCopy workCopy;
    /**
     * NaN until placed; drags do not pan and finished drags report nothing while it is NaN.
     */
    private double latitude = Double.NaN;
    private double longitude = Double.NaN;
    private float zoom = DEFAULT_ZOOM;
    /**
     * Stays NaN until saveCameraPosition, so resetPosition does nothing before then.
     */
    private double savedLatitude = Double.NaN;
    private double savedLongitude = Double.NaN;
    private float savedZoom = DEFAULT_ZOOM;
    /**
     * Lifts the vertical centre by half its value, e.g. height 1000 and padding 400 put the centre
     * at 300.
     */
    private int bottomPadding;
    private boolean canGeocodeFromCurrentPosition;
    private boolean canGeocodeFromMapPosition;
    /**
     * The down point decides whether the touch became a drag; the last point gives the step for
     * each pan.
     */
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean moved;

    public void setListener(MapViewListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        surface = new View(inflater.getContext());
        surface.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.map_surface));
        // Returning true always keeps the whole gesture on the surface, so ACTION_UP arrives here.
        surface.setOnTouchListener((view, event) -> onSurfaceTouch(event));
        // Builds the markers now so the camera can be seeded from the first one before any touch.
        refresh();
        return surface;
    }

    private boolean onSurfaceTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once either axis passes the slop from the down point, the touch stays a drag
                // until the next ACTION_DOWN, even if the finger comes back.
                if (Math.abs(event.getX() - downX) > TAP_SLOP || Math.abs(event.getY() - downY) > TAP_SLOP) {
                    moved = true;
                }
                // Pans by the step since the previous event; movement made inside the slop is
                // never applied, because lastX and lastY follow every move. Dragging down raises
                // latitude and dragging right lowers longitude: at zoom 15 a 100-pixel drag moves
                // the camera about 0.0043 degrees.
                if (moved && !Double.isNaN(latitude)) {
                    latitude += (event.getY() - lastY) * degreesPerPixel();
                    longitude -= (event.getX() - lastX) * degreesPerPixel();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            // ACTION_CANCEL falls to default, so a cancelled gesture neither reports a marker nor
            // a centre.
            case MotionEvent.ACTION_UP:
                if (moved) {
                    onCameraIdle();
                } else {
                    reportMarkerAt(event.getX(), event.getY());
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Only the first matching marker in list order is reported; with no listener nothing is.
     */
    private void reportMarkerAt(float x, float y) {
        for (Marker marker : markers) {
            if (Math.abs(screenX(marker.lon) - x) < TAP_SLOP && Math.abs(screenY(marker.lat) - y) < TAP_SLOP
                    && listener != null) {
                listener.selectOrderFromEvent(new OrderEvent(marker.id, marker.roadEventId));
                return;
            }
        }
    }

    private void onCameraIdle() {
        // Without the flag, or with an unplaced camera, a finished drag moves the camera silently.
        if (!canGeocodeFromMapPosition || Double.isNaN(latitude)) {
            return;
        }
        if (addressTypeToSelectByMoving != null && workCopy != null) {
            // The address text is the coordinates to five decimals with a dot, whatever the device
            // locale, e.g. "55.75580, 37.61730"; the address type only switches this on and is not
            // passed along.
            workCopy.setAddress(new Address(String.format(Locale.US, "%.5f, %.5f", latitude, longitude), null, null,
                    latitude, longitude));
        }
        if (listener != null) {
            OrderInfo centre = new OrderInfo();
            centre.setLatitude(latitude);
            centre.setLongitude(longitude);
            listener.onOrderInfoReceived(centre);
            listener.onGeocodeComplete();
        }
    }

    private double degreesPerPixel() {
        // Treats the world as 256·2^zoom pixels across 360 degrees and uses the same scale for
        // latitude, so the projection is flat: zoom 15 gives 360 / 8388608, about 4.29e-5 degrees
        // per pixel.
        return 360.0 / (256 * Math.pow(2, zoom));
    }

    private float centreY() {
        // Before onCreateView there is no surface and the centre is 0.
        return surface != null ? (surface.getHeight() - bottomPadding) / 2f : 0;
    }

    private float screenX(double lon) {
        return (float) ((surface != null ? surface.getWidth() / 2f : 0) + (lon - longitude) / degreesPerPixel());
    }

    private float screenY(double lat) {
        // Subtracts because screen y grows downward while latitude grows upward.
        return (float) (centreY() - (lat - latitude) / degreesPerPixel());
    }

    /** The point of the map under a place on the screen. A camera that nothing has placed yet is where maps open, at (0, 0). */
    public OrderInfo getOrderInfoAt(float x, float y) {
        OrderInfo point = new OrderInfo();
        if (Double.isNaN(latitude)) {
            // Placing the camera here also stops later refresh calls from seeding it from a
            // marker.
            latitude = 0;
            longitude = 0;
        }
        // Without a surface the returned point has no coordinates set.
        if (surface != null) {
            // Inverts screenY and screenX: at zoom 15, a point 100 pixels below the centre is
            // about 0.0043 degrees south of the camera.
            point.setLatitude(latitude - (y - centreY()) * degreesPerPixel());
            point.setLongitude(longitude + (x - surface.getWidth() / 2f) * degreesPerPixel());
        }
        return point;
    }

    public void setMarkersDisplayingType(MarkersType markersType) {
        this.markersType = markersType;
    }

    public MarkersType getMarkersDisplayingType() {
        return markersType;
    }

    /** Builds the markers of the current display type from the order, the crews and the road events. */
    public void refresh() {
        markers.clear();
        AppPreferences preferences = AppPreferences.getInstance();
        CurrentOrder current = preferences.getCurrentOrder();
        List<Address> addresses = orderAddresses();
        Crew crew = current != null ? current.getCrew() : null;
        // ORDER_EDIT without a work copy falls to the last branch and shows the departure only.
        if (markersType == MarkersType.ORDER_EDIT && workCopy != null) {
            addAddresses(workCopy.getAddresses());
        } else if (markersType == MarkersType.DEPARTURE_ADDRESS_WITH_AVAILABLE_CREWS) {
            // The departure is the first address; every crew from CrewManager follows it.
            addAddresses(addresses.isEmpty() ? addresses : addresses.subList(0, 1));
            List<Crew> crews = CrewManager.getInstance().getCrews();
            if (crews != null) {
                for (Crew nearby : crews) {
                    markers.add(new Marker(nearby.getId(), -1, nearby.getLat(), nearby.getLon()));
                }
            }
        } else if (markersType == MarkersType.ORDERED_CREW_AND_ARRIVAL_ADDRESS && !addresses.isEmpty()) {
            // The arrival is the last address; with no addresses no later branch matches either,
            // so no address marker is added.
            addAddresses(addresses.subList(addresses.size() - 1, addresses.size()));
        } else if (markersType != MarkersType.DRIVER_LOCATION && markersType != MarkersType.CHAT
                && !addresses.isEmpty()) {
            addAddresses(addresses.subList(0, 1));
        }
        // The ordered crew is left out where the available crews are listed and in
        // RIPPLE_ANIMATION.
        if (crew != null && markersType != MarkersType.DEPARTURE_ADDRESS_WITH_AVAILABLE_CREWS
                && markersType != MarkersType.RIPPLE_ANIMATION) {
            markers.add(new Marker(crew.getId(), -1, crew.getLat(), crew.getLon()));
        }
        if (GpsSettings.getInstance().isEnabled()) {
            for (RoadEvent event : GpsSettings.getInstance().getRoadEvents()) {
                markers.add(new Marker(OrderEvent.ROAD_EVENT, event.getId(), event.getLat(), event.getLon()));
            }
        }
        // Seeds only an unplaced camera, so later refreshes never move it.
        if (Double.isNaN(latitude) && !markers.isEmpty()) {
            latitude = markers.get(0).lat;
            longitude = markers.get(0).lon;
        }
    }

    private void addAddresses(List<Address> addresses) {
        for (Address address : addresses) {
            // Empty addresses get no marker; address markers carry id 0.
            if (!address.isEmpty()) {
                markers.add(new Marker(0, -1, address.getLat(), address.getLon()));
            }
        }
    }

    /**
     * Returns the current order's own list when it has one, otherwise a copy of the stored address
     * list, or an empty list; never null.
     */
    private List<Address> orderAddresses() {
        AppPreferences preferences = AppPreferences.getInstance();
        CurrentOrder current = preferences.getCurrentOrder();
        if (current != null && current.getAddresses() != null) {
            return current.getAddresses();
        }
        List<Address> addresses = new ArrayList<>();
        if (preferences.getAddressList() != null) {
            addresses.addAll(preferences.getAddressList());
        }
        return addresses;
    }

    public void refreshMarkers() {
        refresh();
    }

    public void showMarkers() {
        refresh();
    }

    public void resetMarkers() {
        markers.clear();
        refresh();
    }

    /**
     * Unlike resetMarkers, leaves the markers empty until the next refresh.
     */
    public void resetMapObjects() {
        markers.clear();
        route.clear();
    }

    public void updateCrews() {
        refresh();
    }

    public void setNeedToUpdateCrews(boolean needToUpdateCrews) {
        if (needToUpdateCrews) {
            updateCrews();
        }
    }

    /**
     * The tab is not read; the markers are only rebuilt.
     */
    public void setSelectedListTab(CrewTab tab) {
        refresh();
    }

    public void showRoute() {
        route.clear();
        route.addAll(orderAddresses());
    }

    public void refreshRoute() {
        showRoute();
    }

    public void clearOrderRoutes() {
        route.clear();
    }

    /** Puts the camera over the middle of the route. */
    public void zoomToRoute() {
        // Takes the mean of the route's coordinates and leaves the zoom as is: addresses at (55.0,
        // 37.0) and (55.2, 37.4) centre the camera at (55.1, 37.2).
        if (route.isEmpty()) {
            return;
        }
        double lat = 0;
        double lon = 0;
        for (Address address : route) {
            lat += address.getLat();
            lon += address.getLon();
        }
        latitude = lat / route.size();
        longitude = lon / route.size();
    }

    public void moveCameraTo(OrderInfo point, boolean animate) {
        // A null or invalid point leaves the camera unchanged; animate is not read.
        if (point == null || !point.isValid()) {
            return;
        }
        latitude = point.getLatitude();
        longitude = point.getLongitude();
        if (canGeocodeFromCurrentPosition && listener != null) {
            listener.onOrderInfoReceived(point);
        }
    }

    public float getCurrentZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void saveCameraPosition() {
        // Saving an unplaced camera stores NaN, which resetPosition then ignores.
        savedLatitude = latitude;
        savedLongitude = longitude;
        savedZoom = zoom;
    }

    public void resetPosition() {
        if (!Double.isNaN(savedLatitude)) {
            latitude = savedLatitude;
            longitude = savedLongitude;
            zoom = savedZoom;
        }
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    public void setMapVisible(boolean visible) {
        if (surface != null) {
            // INVISIBLE keeps the surface's size, so the screen to map conversions still work
            // while it is hidden.
            surface.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setShouldUseCoordinatesCorrection(boolean correction) {
    }

    public void setCanGeocodeFromCurrentPosition(boolean canGeocode) {
        this.canGeocodeFromCurrentPosition = canGeocode;
    }

    public void setCanGeocodeFromMapPosition(boolean canGeocode) {
        this.canGeocodeFromMapPosition = canGeocode;
    }

    public void setAddressTypeToSelectByMoving(AddressType addressType) {
        this.addressTypeToSelectByMoving = addressType;
    }

    public void setUpdatedOrderWorkCopy(OrderWorkCopy workCopy) {
        this.workCopy = workCopy;
    }

    public void onAddressPickingStarted() {
        // Stays on until setCanGeocodeFromMapPosition(false) is called.
        canGeocodeFromMapPosition = true;
    }

    /** The stand-in follows no device location, so what the user did to the camera changes nothing. */
    public void setUserInteracted(boolean userInteracted) {
    }

    public void startUpdates() {
    }

    public void stopUpdates() {
    }

    public void pauseUpdates() {
    }

    public void release() {
        // The camera, flags and listener are kept.
        markers.clear();
        route.clear();
    }
}
