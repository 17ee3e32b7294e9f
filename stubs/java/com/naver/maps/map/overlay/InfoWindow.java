// Stand-in for the Naver Map SDK, which no registry here serves: keeps the state the app reads
// back (camera, overlays, their map and tag); draws nothing.
package com.naver.maps.map.overlay;

import android.content.Context;

public class InfoWindow extends Overlay {
    public abstract static class Adapter {
    }

    public abstract static class DefaultTextAdapter extends Adapter {
        protected DefaultTextAdapter(Context context) {
        }

        public abstract CharSequence getText(InfoWindow infoWindow);
    }

    private Marker marker;

    public void setAdapter(Adapter adapter) {
    }

    /** Opens on the marker, leaving the one it was open on. */
    public void open(Marker marker) {
        close();
        this.marker = marker;
        marker.infoWindow = this;
        setMap(marker.getMap());
    }

    public void close() {
        if (marker != null) {
            marker.infoWindow = null;
            marker = null;
        }
        setMap(null);
    }

    public Marker getMarker() {
        return marker;
    }
}
