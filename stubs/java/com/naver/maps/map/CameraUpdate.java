// Stand-in for the Naver Map SDK, which no registry here serves: keeps the state the app reads
// back (camera, overlays, their map and tag); draws nothing.
package com.naver.maps.map;

import com.naver.maps.geometry.LatLng;

/** A target, with a zoom or (scrollTo) keeping the current one. */
public class CameraUpdate {
    final LatLng target;
    final Double zoom;

    private CameraUpdate(LatLng target, Double zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraUpdate toCameraPosition(CameraPosition position) {
        return new CameraUpdate(position.target, position.zoom);
    }

    public static CameraUpdate scrollTo(LatLng target) {
        return new CameraUpdate(target, null);
    }
}
