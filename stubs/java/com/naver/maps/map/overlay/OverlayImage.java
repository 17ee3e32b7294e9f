// Stand-in for the Naver Map SDK, which no registry here serves: keeps the state the app reads
// back (camera, overlays, their map and tag); draws nothing.
package com.naver.maps.map.overlay;

import android.content.Context;

/** An icon known by its size in dp. */
public class OverlayImage {
    private final int widthDp;
    private final int heightDp;

    public OverlayImage(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public int getIntrinsicWidth(Context context) {
        return (int) (widthDp * context.getResources().getDisplayMetrics().density);
    }

    public int getIntrinsicHeight(Context context) {
        return (int) (heightDp * context.getResources().getDisplayMetrics().density);
    }
}
