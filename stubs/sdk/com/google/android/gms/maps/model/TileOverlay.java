// Stand-in for the Google Maps Android SDK, which no registry here serves: a plain map and
// panorama that keep their state and let the app's code run; nothing is drawn or fetched.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final List<TileOverlay> map;
    private boolean fadeIn = true;

    /** Made by the map, which keeps it in map until it is removed. */
    public TileOverlay(TileOverlayOptions options, List<TileOverlay> map) {
        this.map = map;
    }

    public boolean getFadeIn() {
        return fadeIn;
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    public void remove() {
        map.remove(this);
    }
}
