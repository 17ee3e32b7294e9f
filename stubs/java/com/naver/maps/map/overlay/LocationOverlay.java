// Stand-in for the Naver Map SDK, which no registry here serves: keeps the state the app reads
// back (camera, overlays, their map and tag); draws nothing.
package com.naver.maps.map.overlay;

import com.naver.maps.geometry.LatLng;

/** Hidden until the app shows it, as in the SDK. */
public class LocationOverlay extends Overlay {
    private LatLng position;

    public LocationOverlay() {
        setVisible(false);
    }

    public void setCircleOutlineWidth(int width) {
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
