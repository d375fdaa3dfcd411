package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Baidu map SDK's map view: a plain FrameLayout that holds its BaiduMap and shows
 * the map's info window as a child. It draws no map.
 */
public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    public boolean zoomControlsShown = true;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        // Only recorded; the SDK shows or hides its zoom buttons.
        zoomControlsShown = show;
    }

    /**
     * The SDK frees the map's resources here; the stand-in holds none.
     */
    public void onDestroy() {
    }

    /**
     * The map counts as loaded once its view is on screen.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        map.onViewAttached();
    }
}
