// Stand-in for the Naver Map SDK, which no registry here serves: keeps the state the app reads
// back (camera, overlays, their map and tag); draws nothing.
package com.naver.maps.map.overlay;

import com.naver.maps.geometry.LatLng;

public class CircleOverlay extends Overlay {
    private LatLng center;
    private double radius;

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setColor(int color) {
    }

    public void setOutlineColor(int color) {
    }

    public void setOutlineWidth(int width) {
    }
}
