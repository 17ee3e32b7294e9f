// Stand-in for the Naver Map SDK, which no registry here serves: keeps the state the app reads
// back (camera, overlays, their map and tag); draws nothing.
package com.naver.maps.map;

import android.graphics.PointF;

import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.overlay.LocationOverlay;

import java.util.ArrayList;

/** Starts over Seoul City Hall at zoom 16, as the SDK does. */
public class NaverMap {
    public interface OnCameraChangeListener {
        void onCameraChange(int reason, boolean animated);
    }

    public interface OnMapClickListener {
        void onMapClick(PointF point, LatLng coord);
    }

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(37.5666102, 126.9783881), 16);
    private final ArrayList<OnCameraChangeListener> cameraChangeListeners = new ArrayList<>();
    private final LocationOverlay locationOverlay = new LocationOverlay();

    NaverMap() {
        locationOverlay.setMap(this);
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target, update.zoom == null ? cameraPosition.zoom : update.zoom);
        for (OnCameraChangeListener listener : new ArrayList<>(cameraChangeListeners)) {
            listener.onCameraChange(0, false);
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void addOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListeners.add(listener);
    }

    public void removeOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListeners.remove(listener);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public LocationOverlay getLocationOverlay() {
        return locationOverlay;
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
    }
}
