// Stand-in for the Naver Map SDK, which no registry here serves: keeps the state the app reads
// back (camera, overlays, their map and tag); draws nothing.
package com.naver.maps.map.util;

import com.naver.maps.map.overlay.OverlayImage;

public class MarkerIcons {
    public static final OverlayImage BLACK = new OverlayImage(25, 35);
}
