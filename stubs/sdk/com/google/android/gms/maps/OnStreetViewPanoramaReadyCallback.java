// Stand-in for the Google Maps Android SDK, which no registry here serves: a plain map and
// panorama that keep their state and let the app's code run; nothing is drawn or fetched.
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
