package maps;

import android.content.Context;

import ru.zenrenix.taxophone.view.view.map.maps.MapView;

/**
 * Makes the map of the map type in use.
 */
public class MapViewFactory {

    public MapView create(Context context, MapView.MapViewListener listener) {
        MapView mapView = new MapView();
        mapView.setListener(listener);
        return mapView;
    }
}
