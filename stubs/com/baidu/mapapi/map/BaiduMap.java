package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's map controller. It draws nothing: it keeps what it is given
 * (overlays, info window, status, listeners, my-location data) and hands back the status, whose
 * bounds follow from the centre, the zoom and the map view's size. Status changes and the load
 * notice reach the listeners on the main looper, as the map's own events would.
 */
public class BaiduMap {
    /** Centre and zoom level a new map shows. */
    private static final LatLng DEFAULT_TARGET = new LatLng(39.914935, 116.403119);
    private static final float DEFAULT_ZOOM = 12f;
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 21f;
    /** Metres of one degree of latitude (earth's mean radius). */
    private static final double METRES_PER_DEGREE = 6371008.8 * Math.PI / 180;

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target = DEFAULT_TARGET;
    private float zoom = DEFAULT_ZOOM;
    private boolean loaded;

    /** Overlays in the order they were added. */
    public final List<Overlay> overlays = new ArrayList<Overlay>();
    public InfoWindow infoWindow;
    public boolean myLocationEnabled;
    public MyLocationData myLocationData;
    public OnMapStatusChangeListener onMapStatusChangeListener;
    /**
     * These listeners are only stored and nothing in this class calls them, whereas the SDK calls
     * them when the map or its overlays are tapped.
     */
    public OnMarkerClickListener onMarkerClickListener;
    public OnPolylineClickListener onPolylineClickListener;
    public OnMapClickListener onMapClickListener;
    public OnMapLoadedCallback onMapLoadedCallback;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * At zoom z one screen pixel spans 2^(18 - z) metres; the bounds are the map view's size
     * (the screen's before layout) around the centre.
     */
    public MapStatus getMapStatus() {
        int width = mapView.getWidth();
        int height = mapView.getHeight();
        if (width <= 0 || height <= 0) {
            DisplayMetrics dm = mapView.getResources().getDisplayMetrics();
            width = dm.widthPixels;
            height = dm.heightPixels;
        }
        double metresPerPixel = Math.pow(2, 18 - zoom);
        double halfLat = height / 2.0 * metresPerPixel / METRES_PER_DEGREE;
        double halfLng = width / 2.0 * metresPerPixel / (METRES_PER_DEGREE * Math.cos(Math.toRadians(target.latitude)));
        LatLngBounds bound = new LatLngBounds(new LatLng(target.latitude - halfLat, target.longitude - halfLng),
                new LatLng(target.latitude + halfLat, target.longitude + halfLng));
        return new MapStatus(target, zoom, bound);
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    /**
     * Moves at once (no animation is played); the listener hears start, change and finish.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    private void changeStatus(MapStatusUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener l = onMapStatusChangeListener;
                if (l != null) {
                    MapStatus status = getMapStatus();
                    l.onMapStatusChangeStart(status);
                    l.onMapStatusChange(status);
                    l.onMapStatusChangeFinish(status);
                }
            }
        });
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlays.add(overlay);
        return overlay;
    }

    /**
     * Shows the window's view over the map, in place of the one shown before.
     */
    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        // The view is added as a plain child of the map view, so the window's position and yOffset
        // are ignored; the SDK places it above that point on the map.
        mapView.addView(window.view);
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    /**
     * Removes every overlay and the info window.
     */
    public void clear() {
        overlays.clear();
        hideInfoWindow();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        onMapStatusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        onPolylineClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
    }

    /**
     * The first time the map view is on screen, the map has loaded: the callback hears it once. A
     * view taken off screen before that never loads.
     */
    void onViewAttached() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loaded || !mapView.isAttachedToWindow()) {
                    return;
                }
                loaded = true;
                if (onMapLoadedCallback != null) {
                    onMapLoadedCallback.onMapLoaded();
                }
            }
        });
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        /** @return true when the tap is consumed */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        /** @return true when the tap is consumed */
        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
