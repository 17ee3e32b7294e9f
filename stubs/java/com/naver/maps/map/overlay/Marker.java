// Stand-in for the Naver Map SDK, which no registry here serves: keeps the state the app reads
// back (camera, overlays, their map and tag); draws nothing.
package com.naver.maps.map.overlay;

import com.naver.maps.geometry.LatLng;

public class Marker extends Overlay {
    InfoWindow infoWindow;

    public void setPosition(LatLng position) {
    }

    public void setIcon(OverlayImage icon) {
    }

    public void setIconTintColor(int color) {
    }

    public void setWidth(int width) {
    }

    public void setHeight(int height) {
    }

    public void setCaptionColor(int color) {
    }

    public void setHideCollidedCaptions(boolean hide) {
    }

    public void setCaptionText(String captionText) {
    }

    /** The info window open on this marker, or null. */
    public InfoWindow getInfoWindow() {
        return infoWindow;
    }
}
