// Stand-in for the Naver Map SDK, which no registry here serves: keeps the state the app reads
// back (camera, overlays, their map and tag); draws nothing.
package com.naver.maps.map;

import com.naver.maps.geometry.LatLng;

public class CameraPosition {
    public final LatLng target;
    public final double zoom;

    public CameraPosition(LatLng target, double zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
